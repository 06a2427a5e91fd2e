/*
 * Shows a web page whose title and URL arrive as intent extras and are saved across recreation.
 * The WebView does not load the start page itself. LoadTask fetches the HTML through
 * ExamDataRepository.getHtml, and the response listener puts it into the WebView with
 * loadDataWithBaseURL. A progress box is shown before the task starts, dismissed on either
 * outcome, and dismissed again in onDestroy. Links tapped in the page load in the same WebView,
 * except mailto links, which go to a send intent.
 */
package net.privirex.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.MailTo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.net.request.ApiRequestTask;
import com.net.request.ApiResponse;

import net.privirex.ExamDataRepository;
import net.privirex.res.AppResources;
import net.privirex.controls.MessageBox;
import net.privirex.controls.ProgressBox;
import net.privirex.controls.TitleBar;
import net.privirex.utils.StringUtil;

public class BrowserActivity extends Activity
{
    private WebView webView;

    private String pageTitle;
    private String pageUrl;

    private ProgressBox progressBox;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(AppResources.Layout.activity_browser);

        TitleBar titlebar = (TitleBar) this.findViewById(AppResources.Id.titleBar);
        titlebar.setBackListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BrowserActivity.this.finish();
            }
        });

        webView = (WebView) this.findViewById(AppResources.Id.webview);
        webView.setWebViewClient(new WebViewClient()
        {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // A mailto link is parsed into recipient, subject, cc and body and sent as a
                // text/plain ACTION_SEND, which lets the user pick a mail app. The current page is
                // then reloaded.
                if (url.startsWith("mailto:"))
                {
                    MailTo mt = MailTo.parse(url);
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                    i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                    i.putExtra(Intent.EXTRA_CC, mt.getCc());
                    i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                    BrowserActivity.this.startActivity(i);
                    view.reload();
                }
                else
                {
                    view.loadUrl(url);
                }
                // Returning true tells the WebView the URL was handled here, so it does not
                // navigate on its own as well.
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient()
        {
        });

        // Restored state takes precedence over the intent, so a recreated screen shows the same
        // page.
        if (savedInstanceState == null)
        {
            this.pageTitle = this.getIntent().getExtras().getString("title");
            this.pageUrl = this.getIntent().getExtras().getString("url");
        }
        else
        {
            this.pageTitle = savedInstanceState.getString("title");
            this.pageUrl = savedInstanceState.getString("url");
        }

        // With no title, the title bar keeps the layout's default text.
        if (!StringUtil.isEmpty(pageTitle))
        {
            titlebar.setTitle(pageTitle);
        }

        LoadTask loadTask = new LoadTask();
        loadTask.setup(this, new ApiRequestTask.ResponseListener<String>()
        {

            @Override
            public void onResponse(ApiResponse<String> response)
            {
                // Error code 0 shows the page and closes the progress box. Any other code closes
                // the box and says the page could not be read.
                if (response.getErrCode() == 0)
                {
                    BrowserActivity.this.webView.loadDataWithBaseURL("", response.getJson(), "text/html; charset=utf-8",
                            "utf-8", "");
                    progressBox.dismiss();
                }
                else
                {
                    progressBox.dismiss();
                    MessageBox.show(BrowserActivity.this, getString(AppResources.StringIds.text_access_error));
                }
            }
        });

        // The box is created before execute, so it is set by the time the listener or onDestroy
        // dismisses it.
        this.progressBox = new ProgressBox(this);
        this.progressBox.show(this.getString(AppResources.StringIds.info_loading));

        loadTask.execute(new String[]{this.pageUrl});
    }

    /**
     * Fetches the HTML for the first given URL and ignores any further parameters.
     */
    private class LoadTask extends ApiRequestTask
    {
        protected ApiResponse<String> fetch(String... params)
        {
            ExamDataRepository repository = new ExamDataRepository();
            return repository.getHtml(params[0]);
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            // The cast holds because onCreate passes a String array to execute. Any other array
            // type would fail here.
            return fetch((String[]) params);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Dismissing here keeps the dialog from outliving the activity if it is closed while the
        // fetch is still running.
        progressBox.dismiss();
        super.onDestroy();
    }

    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("title", pageTitle);
        outState.putString("url", pageUrl);
    }
}
