/*
 * Shows an article resource, possibly split into several pages, with its comments, comment bar,
 * like and share controls and an ad. The base onCreate sets resource from the intent or saved
 * state before the views here read it. onCreate shows loading text and loads every page of the
 * article; setupViews then builds a pager when there are several pages or shows the single page
 * directly. A new comment returns through request code 201 and is added to the list.
 */
package net.privirex.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.net.request.DialogUtils;
import com.net.request.util.TextUtil;

import net.privirex.AdProvider;
import net.privirex.res.R;
import net.privirex.controllers.ResModelController;
import net.privirex.controls.ProviderInfoView;
import net.privirex.controls.ResAdView;
import net.privirex.controls.ResArticlePager;
import net.privirex.controls.ResCommentBar;
import net.privirex.controls.ResCommentList;
import net.privirex.controls.ResLikeAndShare;
import net.privirex.controls.ResWebView;
import net.privirex.controls.TitleBar;
import net.privirex.model.Comment;
import net.privirex.model.RArticle;

/**
 * 文章资源
 */
public class ResArticleDetailActivity extends ResContentActivity {

	private ScrollView scrollView;
	private ProviderInfoView providerInfoView;
	private ResArticlePager articlePager;
	private ResCommentList commentList;
	private ResCommentBar commentBar;
	private ResLikeAndShare likeAndShareView;
	private ResAdView adView;
	private LinearLayout webLayout;

	private View commentFirstView;

	private ResModelController<RArticle> articleController;
	/**
	 * Index into the loaded pages; reset to 0 on load and changed by the pager.
	 */
	private int pageIndex;

	/**
	 * Scrolls to the top and replaces any web view in webLayout with a new one for the selected
	 * page. Height 0 with weight 1 makes the view take the layout's remaining space.
	 */
	private void showArticlePage() {
		scrollView.smoothScrollTo(0, 0);

		webLayout.removeAllViews();
		WebView webView = new ResWebView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		params.weight = 1;
		webLayout.addView(webView, params);
    	webView.loadDataWithBaseURL("", articleController.getItems().get(pageIndex).getContent(), "text/html; charset=utf-8", "utf-8", "");
	}

	private void setupViews() {

		articlePager = (ResArticlePager) findViewById(R.id.articlePager);
		if (articleController.getItems().size() > 1) {
			// A page without a subtitle gets a numbered label; for example, an empty subtitle on
			// the third page (i = 2) becomes "第3页".
			String[] pages = new String[articleController.getItems().size()];
			for (int i = 0; i < articleController.getItems().size(); i++) {
				String subTitle = articleController.getItems().get(i).getSubTitle();
				if (TextUtil.isEmpty(subTitle)) {
					subTitle = "第" + (i + 1) + "页";
				}
				pages[i] = subTitle;
			}
			articlePager.setPages(pages);
			articlePager.setOnPageListener(new ResArticlePager.OnPageListener() {
				@Override
				public void onPageChange(int position) {
					pageIndex = position;
			    	showArticlePage();
				}
			});
			articlePager.setVisibility(View.VISIBLE);
		} else {
			showArticlePage();
		}

		ListView listView = (ListView) findViewById(R.id.commentListView);
		commentList = new ResCommentList(this, resource, listView);
		commentList.loadData();

		commentBar = (ResCommentBar) findViewById(R.id.commentBarView);
		commentBar.setResource(resource);
		commentBar.setOnShowCommentListener(new ResCommentBar.OnShowCommentListener() {
			@Override
			public void onShowComment(int state) {
				// State 0 scrolls to y = 1, near the top. Any other value scrolls to where the
				// comment section starts.
				if (state == 0) {
					scrollView.smoothScrollTo(0, 1);
				} else {
					// The comment anchor's y position is the scroll target.
					int yOffset = (int) commentFirstView.getY();
					scrollView.smoothScrollTo(0, yOffset);
				}
			}
		});

		likeAndShareView = (ResLikeAndShare) findViewById(R.id.likeAndShareView);
		likeAndShareView.setResource(resource);

		adView = (ResAdView) findViewById(R.id.adView);
		// The ad view is made visible only once an ad has loaded.
		adView.setResource(resource, false, new AdProvider.AdUnitListener() {

			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 201 is the request code used by doComment in the base class; the returned comment is
		// shown in the list without reloading.
		if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
			Comment comment = (Comment) data.getExtras().get("comment");
			commentList.showComment(comment);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_res_article_detail);

		TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ResArticleDetailActivity.this.finish();
			}
		});

		TextView resTitleText = (TextView) findViewById(R.id.resTitleText);
		resTitleText.setText(resource.getTitle());

		providerInfoView = (ProviderInfoView) findViewById(R.id.providerInfoView);
		providerInfoView.setProviderInfo(resource.getProviderId(), resource.getProviderName(), providerInfoListener);

		scrollView = (ScrollView) findViewById(R.id.scrollView);

		commentFirstView = findViewById(R.id.commentFirstView);

		webLayout = (LinearLayout) findViewById(R.id.webLayout);

		WebView webView = (WebView) findViewById(R.id.webView);
    	webView.loadDataWithBaseURL("", "读取数据...", "text/html; charset=utf-8", "utf-8", "");

    	articleController = new ResModelController<RArticle>();
    	articleController.loadItems(this, resource.getId(), RArticle.class, new ResModelController.ResModelListener() {
			@Override
			public void onDataLoaded() {
				// A null list is treated as bad data, and the dialog closes the screen.
				if (articleController.getItems() != null) {
					pageIndex = 0;
					setupViews();
				} else {
					DialogUtils.showMessageWithAction(ResArticleDetailActivity.this, "数据错误", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ResArticleDetailActivity.this.finish();
						}
					});
				}
			}

			// A load error is told in a message; the loading text stays behind it.
			@Override
			public void onError(int code, int errCode, String errMsg) {
				DialogUtils.showMessage(ResArticleDetailActivity.this, getString(R.string.text_access_error));
			}
		});

	}

}
