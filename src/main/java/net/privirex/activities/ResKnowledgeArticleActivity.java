/*
 * Pages through the articles of a knowledge resource one at a time, locking articles past the free
 * count until the resource is bought. The RKnowledge and the current index come from the intent
 * extras on first launch and from saved state afterwards. loadArticle updates the counter and
 * arrow states, swaps in a new web view, and fetches the article body through
 * ResKnowledgeArticleController. The next arrow checks canRead first; for a locked article it
 * offers purchase or login in a dialog. Results from those flows return through onActivityResult,
 * which updates the purchase state so a later canRead call can pass.
 */
package net.privirex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.net.request.DialogUtils;

import net.privirex.AppConfig;
import net.privirex.UserSession;
import net.privirex.controllers.ResKnowledgeArticleController;
import net.privirex.controllers.UserController;
import net.privirex.controls.DialogBox;
import net.privirex.controls.ResWebView;
import net.privirex.controls.TitleBar;
import net.privirex.model.RKnowledge;
import net.privirex.model.RKnowledgeArticle;
import net.privirex.res.R;

public class ResKnowledgeArticleActivity extends ResContentActivity {

	private RKnowledge knowledge;
	private int index;

	private TextView artTitleText;
	private ScrollView scrollView;
	private LinearLayout webLayout;
	private WebView webView;

	private ImageView prevButton;
	private ImageView nextButton;
	private TextView indexText;

	private ResKnowledgeArticleController controller;

	/**
	 * A free or bought resource unlocks every article; otherwise only indices below the free count
	 * are readable. With a free count of 3, indices 0 to 2 are readable, and moving from 2 to 3 is
	 * refused.
	 */
	private boolean canRead(int index) {
		if (this.isFree() || this.isBought()) {
			return true;
		}
		int artIndex = index;
		if (artIndex < this.knowledge.getFreeNum()) {
			return true;
		}
		return false;
	}

	private void loadArticle() {
		int artSize = this.knowledge.getArticles().size();
		// The counter is one-based, and each arrow is disabled at its end. With 5 articles, index
		// 0 disables prev and index 4 disables next.
		this.indexText.setText((this.index + 1) + "/" + artSize);
		this.prevButton.setEnabled(this.index > 0);
		this.nextButton.setEnabled(this.index < (artSize - 1));

		RKnowledgeArticle article = this.knowledge.getArticles().get(
				this.index);

		this.artTitleText.setText(article.getTitle());
		this.scrollView.smoothScrollTo(0, 0);

		// 用新的WebView替换最后一个子视图
		this.webLayout.removeViewAt(this.webLayout.getChildCount() - 1);
		this.webView = new ResWebView(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0);
		layoutParams.weight = 1;
		this.webLayout.addView(this.webView, layoutParams);
		this.webView.loadDataWithBaseURL("", "读取数据...",
				"text/html; charset=utf-8", "utf-8", "");

		this.controller.loadArticle(this, article.getId(),
				new ResKnowledgeArticleController.ResKnowledgeArticleListener() {
					@Override
					public void onDataLoaded(RKnowledgeArticle article) {
						ResKnowledgeArticleActivity.this.webView.loadDataWithBaseURL(
								"", article.getContent(),
								"text/html; charset=utf-8", "utf-8", "");
					}

					@Override
					public void onError(int code, int errCode,
							String errMsg) {
						// Any load error shows a dialog whose button closes the screen.
						DialogUtils
								.showMessageWithAction(
										ResKnowledgeArticleActivity.this,
										"数据错误",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												ResKnowledgeArticleActivity.this.finish();
											}
										});
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 101) {
			if (resultCode == RESULT_OK
					&& UserSession.getInstance().isLoggedIn()) {
				// 登录之后，刷新购买状态
				new UserController().loadData(this, this.resource.getId(),
						new UserController.UserActionListener() {
							@Override
							public void onError(String errorMsg) {
							}

							@Override
							public void onSuccess(Object result) {
								Integer res = (Integer) result;
								// After login, the purchase state is refreshed. If the resource is
								// still not bought, the purchase flow starts right away; errors
								// are ignored.
								ResKnowledgeArticleActivity.this.markBought(res);

								// 未购买则进入购买
								if (!ResKnowledgeArticleActivity.this.isBought()) {
									AppConfig
											.getInstance()
											.getProfile()
											.startResourcePurchase(ResKnowledgeArticleActivity.this.resource,
													ResKnowledgeArticleActivity.this);
								}
							}
						});
			}
		} else if (requestCode == 212) {
			// Requests 212 and 213 only mark the resource bought. The current article is not
			// reloaded, but the next arrow's canRead now passes.
			if (resultCode == RESULT_OK) {
				this.markBought(1);
			}
		} else if (requestCode == 213) {
			if (resultCode == RESULT_OK) {
				this.markBought(1);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.activity_res_knowledge_article);

		TitleBar titleBar = (TitleBar) this.findViewById(R.id.titleBar);
		titleBar.setBackListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ResKnowledgeArticleActivity.this.finish();
			}
		});

		if (savedInstanceState == null) {
			this.knowledge = (RKnowledge) this.getIntent().getExtras()
					.getParcelable("knowledge");
			this.index = this.getIntent().getExtras().getInt("index");
		} else {
			this.knowledge = (RKnowledge) savedInstanceState
					.getParcelable("knowledge");
			this.index = savedInstanceState.getInt("index");
		}

		this.artTitleText = (TextView) this.findViewById(R.id.artTitleText);
		this.scrollView = (ScrollView) this.findViewById(R.id.scrollView);
		this.webLayout = (LinearLayout) this.findViewById(R.id.webLayout);
		this.indexText = (TextView) this.findViewById(R.id.indexText);
		this.prevButton = (ImageView) this.findViewById(R.id.bottombar_prev);
		this.prevButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Going back needs no canRead check: if the current index is readable, any lower
				// index is too.
				ResKnowledgeArticleActivity.this.index--;
				ResKnowledgeArticleActivity.this.loadArticle();
			}
		});
		this.nextButton = (ImageView) this.findViewById(R.id.bottombar_next);
		this.nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The check runs against the target index before index changes, so a refused tap
				// leaves the current article in place.
				if (ResKnowledgeArticleActivity.this.canRead(ResKnowledgeArticleActivity.this.index + 1)) {
					ResKnowledgeArticleActivity.this.index++;
					ResKnowledgeArticleActivity.this.loadArticle();
				} else {
					// 提示购买
					String text, btn2text;
					if (UserSession.getInstance().isLoggedIn()) {
						text = "需要购买后才能查看答案。";
						btn2text = "去购买";
					} else {
						text = "需要购买后才能查看答案，请登录后购买。";
						btn2text = "去登录";
					}
					DialogBox.show(ResKnowledgeArticleActivity.this, text,
							new String[] { "稍后再说", btn2text },
							new DialogBox.OnClickListener() {
								@Override
								public void onClick(View view, int index) {
									// Index 1 is the second button, labelled for purchase or login
									// depending on whether the user is signed in. The first button
									// just closes the dialog.
									if (index == 1) {
										// 购买或者登录
										if (UserSession.getInstance()
												.isLoggedIn()) {
											AppConfig
													.getInstance()
													.getProfile()
													.startResourcePurchase(ResKnowledgeArticleActivity.this.resource,
															ResKnowledgeArticleActivity.this);
										} else {
											AppConfig
													.getInstance()
													.getProfile()
													.startLogin(ResKnowledgeArticleActivity.this);
										}
									}
								}
							});
				}
			}
		});

		// The controller must exist before the first loadArticle call, which uses it.
		this.controller = new ResKnowledgeArticleController();

		this.loadArticle();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("knowledge", this.knowledge);
		outState.putInt("index", this.index);
	}
}
