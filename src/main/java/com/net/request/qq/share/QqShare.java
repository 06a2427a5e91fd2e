/*
 * Shares a link with a title, a summary and local image paths through the Tencent QQ SDK, and
 * reports a completed share to SdkClient. A Tencent instance is created on each call. shareType 0
 * passes only the first image path and any other value passes the whole list; shareType later also
 * picks the channel name in the report.
 */
package com.net.request.qq.share;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.net.request.SdkClient;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QqShare {

    public static void shareToQq(Activity activity, String appId, String appName, final int shareType, String title, String content, String linkUrl, ArrayList<String> imgUrls, final String shareId) {

        Tencent mTencent = Tencent.createInstance(appId, activity);

        final Bundle params = new Bundle();

        if (shareType == 0) {
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("summary", content);
            params.putString("targetUrl", linkUrl);
            // imgUrls must hold at least one entry, or get(0) throws before anything is shared.
            params.putString("imageLocalUrl", imgUrls.get(0));
            params.putString("appName", appName);
        } else {
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("summary", content);
            params.putString("targetUrl", linkUrl);
            params.putStringArrayList("imageLocalUrl", imgUrls);
            params.putString("appName", appName);
        }

        mTencent.shareToQQ(activity, params, new IUiListener() {

            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete(Object obj) {
                // Only completion is reported: the channel is qq for shareType 0 and qzone
                // otherwise, and the SDK result is passed as text. A cancel is ignored and an
                // error is only logged.
                SdkClient.getInstance().reportShare(shareType == 0 ? "qq" : "qzone", shareId, obj + "", 1);
            }

            @Override
            public void onError(UiError uiError) {
                Log.i("share", uiError.errorMessage);
            }
        });
    }
}
