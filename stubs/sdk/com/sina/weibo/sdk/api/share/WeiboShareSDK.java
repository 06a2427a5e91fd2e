// Stand-in for the Weibo SDK's WeiboShareSDK (com.sina.weibo.sdk.api.share). The API it makes
// says the Weibo client is installed when the package manager knows the package com.sina.weibo
// (a test installs it through Robolectric's package manager), keeps the last request where a test
// can read it, and accepts every request; it opens no client.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public class WeiboShareSDK {
    private static SendMultiMessageToWeiboRequest lastRequest;

    public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean isWeiboAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                lastRequest = request;
                return true;
            }
        };
    }

    /** The last request handed to sendRequest, for tests. */
    public static SendMultiMessageToWeiboRequest getLastRequest() {
        return lastRequest;
    }
}
