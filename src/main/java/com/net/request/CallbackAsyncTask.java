/*
 * AsyncTask that hands its result to an optional listener on the UI thread; progress values are
 * Integers.
 */
package com.net.request;

import android.os.AsyncTask;

public abstract class CallbackAsyncTask<T1, T2> extends AsyncTask<T1, Integer, T2> {

    private ResultListener<T2> listener;

    public void setListener(ResultListener<T2> listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(T2 result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }


    public interface ResultListener<T2> {
        public void onResult(T2 result);
    }

}
