/*
 * Shows an ad resource's HTML in a WebView. The resource comes from the intent or from saved
 * state, and a placeholder page with the stylesheet link and loading text is shown first. The
 * controller then loads the ad by resource id. A loaded item replaces the placeholder with its
 * content; a null item shows a dialog that closes the screen, and a load error is shown in a
 * message.
 */
package net.privirex.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.net.request.DialogUtils;

import net.privirex.res.R;
import net.privirex.controllers.ResModelController;
import net.privirex.controls.TitleBar;
import net.privirex.model.RAd;
import net.privirex.model.Resource;

/**
 * 资源广告
 */
public class ResAdDetailActivity extends Activity {

	/**
	 * Saved in onSaveInstanceState so a recreated screen can load the same ad again.
	 */
	private Resource resource;

	private WebView webView;
	private ResModelController<RAd> adController;

	private void loadAdContent() {
		// Called only after onDataLoaded has checked that getItem() is not null.
		webView.loadDataWithBaseURL("", adController.getItem().getContent(), "text/html; charset=utf-8", "utf-8", "");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_res_ad_detail);

		TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ResAdDetailActivity.this.finish();
			}
		});

		if (savedInstanceState == null) {
			resource = (Resource) getIntent().getExtras().getParcelable("resource");
		} else {
			resource = (Resource) savedInstanceState.getParcelable("resource");
		}

		webView = (WebView) findViewById(R.id.webview);
		StringBuilder stringBuilder = new StringBuilder();
		// The stylesheet link makes the loading text use the bundled asset styles.
		stringBuilder.append("<link href=\"file:///android_asset/main.css\" rel=\"stylesheet\" type=\"text/css\"/>\n");
		stringBuilder.append("读取数据...");
		webView.loadDataWithBaseURL("", stringBuilder.toString(), "text/html; charset=utf-8", "utf-8", "");

		adController = new ResModelController<RAd>();
		adController.loadItem(this, resource.getId(), RAd.class, new ResModelController.ResModelListener() {
			@Override
			public void onDataLoaded() {
				if (adController.getItem() != null) {
					loadAdContent();
				} else {
					// Closing the dialog closes the screen, since there is no content to show.
					DialogUtils.showMessageWithAction(ResAdDetailActivity.this, "数据错误", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ResAdDetailActivity.this.finish();
						}
					});
				}
			}

			@Override
			public void onError(int code, int errCode, String errMsg) {
				// On error the placeholder page stays behind the message.
				DialogUtils.showMessage(ResAdDetailActivity.this, errMsg);
			}
		});

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelable("resource", resource);
	}

}
