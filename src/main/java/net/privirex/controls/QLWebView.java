/*
 * Shows question HTML in a WebView and turns each image tap into the opening of a separate image
 * screen. The first call to loadDataWithBaseURL turns on JavaScript, registers a bridge object
 * under the name "jsBridge" and installs a client that blocks navigation. Every load then prepends
 * a stylesheet link from the app assets to the caller's HTML. When a page finishes loading, an
 * injected script gives each img element a click handler that calls the bridge, and the bridge
 * starts the question image activity chosen by the app profile, passing the image's src as the
 * "imageUrl" extra.
 */
package net.privirex.controls;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.privirex.AppConfig;

public class QLWebView extends WebView {

    /**
     * Set on the first loadDataWithBaseURL, so the settings, bridge and client are installed only
     * once per view.
     */
    private boolean loaded;

    public QLWebView(Context context) {
        this(context, null);
    }

    public QLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 加入JS脚本激活图片单击事件
     */
    private void injectImageClickScript() {
        // Runs as a javascript: URL inside the current page; it binds only the img elements
        // present when it runs.
        loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{     objs[i].onclick=function()  " +
                "{         window.jsBridge.showImage(this.src);      }  }})()");
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data,
                                    String mimeType, String encoding, String historyUrl) {
        if (!loaded) {
            //启动js
            WebSettings websettings = this.getSettings();
            websettings.setJavaScriptEnabled(true);

            //加入C/S互通客户端
            addJavascriptInterface(new ImageBridge(), "jsBridge");

            // Returning true from shouldOverrideUrlLoading cancels every navigation, so tapping a
            // link inside the content loads nothing in this view.
            this.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    injectImageClickScript();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return true;
                }
            });

            loaded = true;
        }

        // The link goes ahead of all the caller's markup, including any html or head tags it
        // contains.
        data = "<link href=\"file:///android_asset/question_content.css\" rel=\"stylesheet\" type=\"text/css\"/>\n" + data;

        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    ///////////////////////////////////////////////////////////////////////////
    // ImageBridge
    private class ImageBridge {
        @JavascriptInterface
        public void showImage(String imageUrl) {
            Intent intent = new Intent();
            // The target activity class comes from the app profile. WebView calls this method on
            // its own JavaScript thread, not on the UI thread.
            intent.setClass(getContext(), AppConfig.getInstance().getProfile().qlQuestionImageActivityClass());
            intent.putExtra("imageUrl", imageUrl);
            getContext().startActivity(intent);
        }
    }

}
