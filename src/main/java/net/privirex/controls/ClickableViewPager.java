/*
 * ViewPager that reports single taps as item clicks carrying the index of the current page. A
 * GestureDetector fed from a touch listener recognises confirmed single taps and passes
 * getCurrentItem to the registered listener.
 */
package net.privirex.controls;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager没有点击事件，辅助实现点击事件
 */
public class ClickableViewPager extends ViewPager {

    private OnItemClickListener itemClickListener;

    public ClickableViewPager(Context context) {
        super(context);

        setupTouchListener();
    }

    public ClickableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupTouchListener();
    }

    /**
     * The detector sees every event, but the listener returns false so the pager still handles the
     * touch and swipes keep paging. Calling setOnTouchListener elsewhere replaces this listener
     * and stops tap detection.
     */
    private void setupTouchListener(){
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new TapListener());
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        itemClickListener = listener;
    }

    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if(itemClickListener != null){
                // The index is the page showing now, not any position inside the page where the
                // tap landed.
                itemClickListener.onItemClick(getCurrentItem());
            }
            return true;
        }
    }

    public interface OnItemClickListener{
        void onItemClick(int index);
    }
}
