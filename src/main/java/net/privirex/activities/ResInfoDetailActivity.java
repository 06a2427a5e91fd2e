/*
 * Shows an info-type resource: its source line, an HTML body in a WebView, comments, like/share
 * and an ad. onCreate shows a loading placeholder and starts the fetch through a
 * ResModelController. On success, loadInfo fills every section from the loaded RInfo; on an empty
 * result, an error dialog closes the screen; on failure, an error message is shown and the
 * placeholder stays. The comment bar can scroll the page to the top or to the first comment, using
 * the scroll view and marker view captured in onCreate.
 */
package net.privirex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.net.request.DialogUtils;

import net.privirex.AdProvider;
import net.privirex.controllers.ResModelController;
import net.privirex.controls.ResAdView;
import net.privirex.controls.ResCommentBar;
import net.privirex.controls.ResCommentList;
import net.privirex.controls.ResLikeAndShare;
import net.privirex.controls.TitleBar;
import net.privirex.model.Comment;
import net.privirex.model.RInfo;
import net.privirex.res.R;

public class ResInfoDetailActivity extends ResContentActivity {

	private ResCommentList commentList;
	private ResCommentBar commentBar;
	private ResLikeAndShare likeAndShareView;
	private ResAdView adView;

	/**
	 * Both are looked up in onCreate, before the data arrives, because the comment bar's scroll
	 * callback uses them.
	 */
	private ScrollView scrollView;
	private View commentFirstView;

	private ResModelController<RInfo> modelController;

	/**
	 * Runs only after modelController holds a non-null item, and it calls getItem without
	 * checking.
	 */
	private void loadInfo() {
		TextView sourceText = (TextView) this.findViewById(R.id.sourceText);
		sourceText.setText(this.modelController.getItem().getSource());

		WebView webview = (WebView) this.findViewById(R.id.webview);
		// The stylesheet link is prepended to the stored HTML so the content is styled from the
		// app's asset file. The page is then loaded with an empty base URL.
		String headerCSS = "<link href=\"file:///android_asset/main.css\" rel=\"stylesheet\" type=\"text/css\"/>\n";
		String htmlCode = headerCSS + this.modelController.getItem().getContent();
		webview.loadDataWithBaseURL("", htmlCode, "text/html; charset=utf-8",
				"utf-8", "");

		ListView listView = (ListView) this.findViewById(R.id.commentListView);
		this.commentList = new ResCommentList(this, this.resource, listView);
		this.commentList.loadData();
		this.commentBar = (ResCommentBar) this.findViewById(R.id.commentBarView);
		this.commentBar.setResource(this.resource);

		this.commentBar
				.setOnShowCommentListener(new ResCommentBar.OnShowCommentListener() {

					@Override
					public void onShowComment(int state) {
						// State 0 scrolls to y=1, which is effectively the top. Any other state
						// scrolls to the marker view's Y offset within its parent, where the first
						// comment begins.
						if (state == 0) {
							// 没有评论则跳到最顶端
							ResInfoDetailActivity.this.scrollView
									.smoothScrollTo(0, 1);
						} else {
							// 显示评论位置
							int targetY = (int) ResInfoDetailActivity.this.commentFirstView
									.getY();
							ResInfoDetailActivity.this.scrollView
									.smoothScrollTo(0, targetY);
						}
					}
				});

		this.likeAndShareView = (ResLikeAndShare) this.findViewById(R.id.likeAndShareView);
		this.likeAndShareView.setResource(this.resource);

		this.adView = (ResAdView) this.findViewById(R.id.adView);
		// Ads are requested with the bought flag set to false, since this screen keeps no purchase
		// state.
		this.adView.setResource(this.resource, false, new AdProvider.AdUnitListener() {
			@Override
			public void onAdLoaded() {
				ResInfoDetailActivity.this.adView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the comment result is handled. With RESULT_OK, the new comment from the "comment"
		// extra is added to the list.
		if (requestCode == 201) {
			if (resultCode == RESULT_OK) {
				// 如果发表了评论，显示到列表中
				Comment comment = (Comment) data.getExtras().get("comment");
				this.commentList.showComment(comment);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.activity_res_info_detail);

		TitleBar titleBar = (TitleBar) this.findViewById(R.id.titleBar);
		titleBar.setBackListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ResInfoDetailActivity.this.finish();
			}
		});

		((TextView) this.findViewById(R.id.resTitleText)).setText(this.resource
				.getTitle());

		this.scrollView = (ScrollView) this.findViewById(R.id.scrollView);
		this.commentFirstView = this.findViewById(R.id.commentFirstView);

		// A placeholder is loaded right away so the WebView is not blank while the fetch runs;
		// loadInfo replaces it.
		WebView webview = (WebView) this.findViewById(R.id.webview);
		webview.loadDataWithBaseURL("", "读取数据...", "text/html; charset=utf-8",
				"utf-8", "");

		this.modelController = new ResModelController<RInfo>();
		this.modelController.loadItem(this, this.resource.getId(), RInfo.class,
				new ResModelController.ResModelListener() {

					@Override
					public void onDataLoaded() {
						if (ResInfoDetailActivity.this.modelController
								.getItem() != null) {
							ResInfoDetailActivity.this.loadInfo();
						} else {
							// 没有数据时提示错误并关闭
							DialogUtils
									.showMessageWithAction(
											ResInfoDetailActivity.this,
											"数据错误",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													ResInfoDetailActivity.this
															.finish();
												}
											});
						}
					}

					@Override
					public void onError(int code, int errCode,
							String errMsg) {
						// 读取失败时提示错误
						DialogUtils.showMessage(ResInfoDetailActivity.this, getString(R.string.text_access_error));
					}
				});
	}
}
