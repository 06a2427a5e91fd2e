package com.net.request;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

public abstract class ApiRequestTask<T1, T2> extends AsyncTask {

    private ResponseListener<T2> listener;
    private Context context;

    public ApiRequestTask() {
    }

    public void setup(Context context, ResponseListener<T2> listener) {
        this.context = context;
        this.listener = listener;
    }

    protected void deliverResult(ApiResponse<T2> result) {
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
        deliverResult((ApiResponse) result);
    }

    public interface ResponseListener<T2> {
        public void onResponse(ApiResponse<T2> result);
    }

}
