// Stand-in for the Alipay pay wrapper (com.net.request.pay.PayTask) that the client library lacks.
// There is no Alipay here and nothing is paid: pay() keeps the order parameters where a test can
// read them and answers the callback on the main thread with resultStatus 4000 (payment failed).
// Only a test's own call to setNextResultStatus gives another answer, for the next pay() only.
package com.net.request.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String UNPAID = "4000";

    private static String nextResultStatus;
    private static Map<String, String> lastParams;

    private PayCallback callback;

    public interface PayCallback {
        void onResult(PayResult result);
    }

    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }

    public void pay(Map<String, String> params, Activity activity) {
        lastParams = new HashMap<String, String>(params);
        String status = nextResultStatus != null ? nextResultStatus : UNPAID;
        nextResultStatus = null;
        final PayResult result = new PayResult("resultStatus={" + status + "};memo={};result={}");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /** The parameters handed to the last pay(), for tests. */
    public static Map<String, String> getLastParams() {
        return lastParams;
    }

    /** For tests only: the resultStatus the next pay() answers with, instead of 4000. */
    public static void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }
}
