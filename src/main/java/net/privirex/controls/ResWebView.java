/*
 * Shows resource HTML in a WebView and opens tapped images in an image screen. The first call to
 * loadDataWithBaseURL turns on JavaScript, registers a bridge under the name "jsBridge" and
 * installs a client that blocks navigation. Every load prepends a stylesheet link from the assets
 * and a viewport tag to the caller's HTML. When a page finishes, an injected script makes each img
 * call the bridge, which starts the resource image activity named by the app profile with the
 * image src as the "imageUrl" extra.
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

/**
 * 资源内容展示 WebView
 */
public class ResWebView extends WebView {
    /**
     * Set on the first load, so the settings, bridge and client are installed only once per view.
     */
    private boolean loaded;

    public ResWebView(Context context) {
        this(context, null);
    }

    public ResWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 加入JS脚本激活图片单击事件
     */
    private void injectImageClickScript() {
        // Runs again after every page finishes, so the images of each newly loaded page get their
        // handlers.
        loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{     objs[i].onclick=function()  " +
                "{         window.jsBridge.showImage(this.src);      }  }})()");
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data,
                                    String mimeType, String encoding, String historyUrl) {
        if (!loaded) {
            WebSettings websettings = this.getSettings();
            websettings.setJavaScriptEnabled(true);

            //加入C/S互通客户端
            addJavascriptInterface(new ImageBridge(), "jsBridge");

            this.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    injectImageClickScript();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true cancels every navigation in this view, link taps included.
                    return true;
                }
            });

            loaded = true;
        }

        // The viewport tag fixes both the initial and the maximum scale at 1 and turns off user
        // zooming, so the content is laid out at the device width.
        String resCss = "<link href=\"file:///android_asset/res_content.css\" rel=\"stylesheet\" type=\"text/css\"/>\n"
                +"<meta name=\"viewport\" content=\"initial-scale=1, maximum-scale=1, user-scalable=no\">\n";

        data = resCss + data;
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);

    }


    /**
     * 与javascript交互并打开图片详细.
     */
    private class ImageBridge {
        @JavascriptInterface
        public void showImage(String imageUrl) {
            Intent intent = new Intent();
            // WebView calls this on its own JavaScript thread, not the UI thread. The activity
            // class comes from the app profile.
            intent.setClass(getContext(), AppConfig.getInstance().getProfile().resImageActivityClass());
            intent.putExtra("imageUrl", imageUrl);
            getContext().startActivity(intent);
        }
    }

}
