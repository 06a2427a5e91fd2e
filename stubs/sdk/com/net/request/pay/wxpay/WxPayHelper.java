// Stand-in for the WeChat pay helper (com.net.request.pay.wxpay.WxPayHelper) that the client
// library lacks. There is no WeChat client here and nothing is paid: pay() only keeps the order
// parameters where a test can read them. The app then asks the exam server's
// gettradestate for the outcome.
package com.net.request.pay.wxpay;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class WxPayHelper {
    private static Map<String, String> lastParams;

    public void pay(String appId, Map<String, String> params, Activity activity) {
        lastParams = new HashMap<String, String>(params);
    }

    /** The parameters handed to the last pay(), for tests. */
    public static Map<String, String> getLastParams() {
        return lastParams;
    }
}
