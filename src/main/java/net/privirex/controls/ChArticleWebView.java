/*
 * Web view for article HTML that puts a shared stylesheet and a fixed, non-zoomable viewport ahead
 * of every page, and passes image taps from page script to a Java listener. The first load turns
 * on JavaScript, registers the bridge under the name jsBridge, and installs a client that blocks
 * link navigation. Later loads skip that setup.
 */
package net.privirex.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ChArticleWebView extends WebView {

    /**
     * Guards the one-time setup in loadDataWithBaseURL so the bridge and client are installed once
     * per view.
     */
    private boolean pageLoaded;
    private OnImageClickListener imageClickListener;

    public ChArticleWebView(Context context) {
        this(context, null);
    }

    public ChArticleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        if(!pageLoaded){
            getSettings().setJavaScriptEnabled(true);
            addJavascriptInterface(new ImageBridge(), "jsBridge");
            setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true tells WebView the host handled the URL, so tapping a link
                    // leaves the page where it is.
                    return true;  // 禁止跳转
                }
            });
            pageLoaded = true;
        }

        // The CSS link and viewport meta are prepended as raw markup in front of the caller's
        // data, so they come before anything that HTML contains.
        super.loadDataWithBaseURL(baseUrl,
                "<link href=\"file:///android_asset/chapter_article.css\" rel=\"stylesheet\" type=\"text/css\"/>\n" +
                "<meta name=\"viewport\" content=\"initial-scale=1, maximum-scale=1, user-scalable=no\">\n" + data,
                mimeType, encoding, historyUrl);
    }

    public void setOnImageClickListener(OnImageClickListener listener){
        imageClickListener = listener;
    }

    public interface OnImageClickListener{
        void showImage(int position);
    }

    private class ImageBridge{

        @JavascriptInterface
        public void showImage(int position){
            if(imageClickListener != null){
                imageClickListener.showImage(position);
            }
        }
    }
}
