/*
 * Base class for background API calls whose work produces an ApiResponse. Callers must call setup
 * with a context and listener before execute. On the UI thread, onPostExecute hands the response
 * to that listener, unless no context was set or the context is an Activity that is finishing.
 */
package com.net.request;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

/**
 * T1 and T2 are AsyncTask's Params and Progress. T3 names what the task answers (its item type or
 * the ApiResponse of it); doInBackground returns an ApiResponse, which goes to the setup listener.
 */
public abstract class ApiRequestTask<T1, T2, T3> extends AsyncTask<T1, T2, Object> {

    private ResponseListener listener;
    private Context context;

    public ApiRequestTask() {
    }

    public void setup(Context context, ResponseListener<?> listener) {
        this.context = context;
        this.listener = listener;
    }

    protected void deliverResult(ApiResponse result) {
        if (context != null) {
            if (!(context instanceof Activity)
                    || !((Activity) context).isFinishing()) {
                if (listener != null) {
                    listener.onResponse(result);
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast means doInBackground must return an ApiResponse or null; any other object
        // throws ClassCastException here.
        deliverResult((ApiResponse) result);
    }

    public interface ResponseListener<T2> {
        public void onResponse(ApiResponse<T2> result);
    }

}
