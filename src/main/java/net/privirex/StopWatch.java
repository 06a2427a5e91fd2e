/*
 * Counts whole seconds on a 500 ms tick and reports the running total to a listener on the
 * activity's UI thread. offset holds the seconds carried over from earlier runs, and startTime
 * holds the epoch second of the latest start or resume. Each tick reports now + offset -
 * startTime. pause folds the current run into offset so that resume continues from it.
 */
package net.privirex;

import android.app.Activity;
import android.os.Handler;

import java.util.Calendar;

/**
 * 
 * .
 * 计时器
 * 暂停，恢复后要继续上次计时
 *
 */
public class StopWatch {
    /**
     * Bound to the Looper of the constructing thread; each tick reposts itself there until it is
     * removed.
     */
    private Handler handler = new Handler();
    private int interval = 500;
    private long offset = 0; //多次计时后，重新开始时的起始值
    private long startTime;
    
    private long elapsed = 0;
    
    private Activity activity;
    
    public static interface OnTimeListener {
        void onTime(long seconds);
    }
    private OnTimeListener listener;
    
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // With no activity, the chain of ticks ends here instead of reposting.
            if (activity == null) {
                handler.removeCallbacks(tickRunnable);
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long end = Calendar.getInstance().getTimeInMillis()/1000;
                        // For example, offset 30, startTime 1000 and a current time of 1012 give
                        // 42 seconds. The listener is called without a null check, so it must be
                        // set.
                        elapsed = end + offset - startTime;
                        listener.onTime(elapsed);
                    }
                });
                handler.postDelayed(tickRunnable, interval);
            }
        }
    };

    public StopWatch(Activity activity, OnTimeListener listener) {
        this.activity = activity;
        this.listener = listener;
    }
    
    public long getOffset() {
        return offset;
    }
    
    public void setOffset(long value) {
        this.offset = value;
    }
    
    /**
     * Keeps offset, so start after pause or setOffset counts on from that value; call setOffset(0)
     * first to count from zero.
     */
    public void start() {
        startTime = Calendar.getInstance().getTimeInMillis()/1000;
        handler.postDelayed(tickRunnable, interval);
    }
    
    /**
     * Keeps the time elapsed up to now as offset so resume continues from it, whether or not a
     * tick has fired since start, resume or setOffset.
     */
    public void pause() {
        handler.removeCallbacks(tickRunnable);
        offset = Calendar.getInstance().getTimeInMillis()/1000 + offset - startTime;
    }
    
    public void resume() {
        startTime = Calendar.getInstance().getTimeInMillis()/1000;
        handler.postDelayed(tickRunnable, interval);
    }
    
    /**
     * Removes pending ticks but leaves offset unchanged, so a later start still adds the earlier
     * total.
     */
    public void stop() {
        handler.removeCallbacks(tickRunnable);
        startTime = 0;
    }

}
