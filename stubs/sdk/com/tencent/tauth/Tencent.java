// Stand-in for the QQ open SDK's Tencent entry class (com.tencent.tauth). There is no QQ client
// here: shareToQQ accepts the share, keeps the share's Bundle where a test can read
// it, and answers the listener's onComplete on the main thread with a response {"ret":0}.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Collections;

public class Tencent {
    private static Bundle lastShareParams;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        lastShareParams = new Bundle(params);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(new JSONObject(Collections.singletonMap("ret", 0)));
            }
        });
    }

    /** A copy of the Bundle handed to the last share, for tests. */
    public static Bundle getLastShareParams() {
        return lastShareParams;
    }
}
