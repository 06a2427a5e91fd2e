/*
 * Shows the detail screen of a document resource: title, provider, intro, cover, comments,
 * like/share, an ad and, for unpaid documents, a buy bar. onCreate starts loadDocument, which
 * fetches the RDocument through a ResModelController. When the document arrives, it records the
 * purchase state from the controller's total and then calls showContent. showContent builds the
 * views only on its first run, and on every run it shows the buy bar if the document is neither
 * free nor bought. onActivityResult adds a newly posted comment to the list; after a purchase it
 * marks the document bought, hides the buy bar and reloads the document.
 */
package net.privirex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.net.request.DialogUtils;

import net.privirex.AdProvider;
import net.privirex.AppConfig;
import net.privirex.UserSession;
import net.privirex.controllers.ResModelController;
import net.privirex.controllers.UserController;
import net.privirex.controls.CacheableImageView;
import net.privirex.controls.ProviderInfoView;
import net.privirex.controls.ResAdView;
import net.privirex.controls.ResCommentBar;
import net.privirex.controls.ResCommentList;
import net.privirex.controls.ResLikeAndShare;
import net.privirex.controls.TitleBar;
import net.privirex.model.Comment;
import net.privirex.model.RDocument;
import net.privirex.res.R;
import net.privirex.utils.StringUtil;

public class ResDocumentDetailActivity extends ResContentActivity {

	private ResCommentList commentList;
	private ResCommentBar commentBar;
	private ResLikeAndShare likeAndShareView;
	private ProviderInfoView providerInfoView;
	private LinearLayout buyLayout;
	private ResAdView adView;

	/**
	 * Set to 0 after the first showContent, so reloads after a purchase do not rebuild the
	 * listeners, comment list and ad view.
	 */
	private int firstLoad = 1;

	private ResModelController<RDocument> modelController;

	private void loadDocument() {
		this.modelController.loadItem(this, this.resource.getId(),
				RDocument.class, new ResModelController.ResModelListener() {
					@Override
					public void onDataLoaded() {
						// Purchase state is recorded before showContent because both the buy bar
						// check and the ad setup read isBought.
						ResDocumentDetailActivity.this
								.markBought(ResDocumentDetailActivity.this.modelController
										.getTotal());

						if (ResDocumentDetailActivity.this.modelController
								.getItem() != null) {
							ResDocumentDetailActivity.this.showContent();
						} else {
							// 没有数据时提示错误并关闭
							DialogUtils
									.showMessageWithAction(
											ResDocumentDetailActivity.this,
											"数据错误",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													ResDocumentDetailActivity.this
															.finish();
												}
											});
						}
					}

					@Override
					public void onError(int code, int errCode,
							String errMsg) {
						// 读取失败时提示错误
						DialogUtils.showMessage(ResDocumentDetailActivity.this, getString(R.string.text_access_error));
					}
				});
	}

	private void showContent() {
		// 加载一次
		if (this.firstLoad == 1) {
			// 显示简介
			TextView introText = (TextView) this.findViewById(R.id.introText);
			introText.setText(this.modelController.getItem().getIntro());

			// 显示封面，没有就显示第一页
			String cover = this.resource.getCover();

			CacheableImageView coverImage = (CacheableImageView) this
					.findViewById(R.id.coverImage);
			TextView browseText = (TextView) this.findViewById(
					R.id.browseText);
			// Only a browsable document gets the browse link and may use its first page as a
			// fallback cover. This relies on its page list being non-empty when no cover is set.
			if (this.modelController.getItem().getBrowsable() == 1) {
				if (StringUtil.isEmpty(cover)) {
					cover = this.modelController.getItem().getPages().get(
							0);
				}
				browseText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens whichever browse activity class the profile returns, passing the
						// extras under the keys ResDocumentBrowseActivity reads.
						Intent intent = new Intent();
						intent.setClass(
								ResDocumentDetailActivity.this,
								AppConfig.getInstance().getProfile()
										.resDocumentBrowseActivityClass());
						intent.putExtra("resource",
								ResDocumentDetailActivity.this.resource);
						intent.putExtra("document",
								ResDocumentDetailActivity.this.modelController.getItem());
						ResDocumentDetailActivity.this
								.startActivity(intent);
					}
				});
			} else {
				browseText.setVisibility(View.GONE);
			}
			if (!StringUtil.isEmpty(cover)) {
				coverImage.setImageUrl(cover);
			} else {
				coverImage.setVisibility(View.GONE);
			}

			this.buyLayout = (LinearLayout) this.findViewById(R.id.buyLayout);
			TextView buyText = (TextView) this.findViewById(R.id.buyText);
			buyText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					ResDocumentDetailActivity.this.purchase();
				}
			});

			ListView listView = (ListView) this
					.findViewById(R.id.commentListView);
			this.commentList = new ResCommentList(this, this.resource,
					listView);
			this.commentList.loadData();

			this.commentBar = (ResCommentBar) this
					.findViewById(R.id.commentBarView);
			this.commentBar.setResource(this.resource);
			this.likeAndShareView = (ResLikeAndShare) this
					.findViewById(R.id.likeAndShareView);
			this.likeAndShareView.setResource(this.resource);

			this.adView = (ResAdView) this.findViewById(R.id.adView);
			// The bought flag is passed on the first load only. The ad view stays hidden until the
			// provider reports an ad loaded.
			this.adView.setResource(this.resource, this.isBought(),
					new AdProvider.AdUnitListener() {
						@Override
						public void onAdLoaded() {
							ResDocumentDetailActivity.this.adView
									.setVisibility(View.VISIBLE);
						}
					});
		}

		// 显示购买按钮
		if (!this.isFree() && !this.isBought()) {
			this.buyLayout.setVisibility(View.VISIBLE);
		}

		this.firstLoad = 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With RESULT_OK, request 201 carries the posted comment under "comment", and it is added
		// to the list without reloading the list.
		if (requestCode == 201) {
			if (resultCode == RESULT_OK) {
				// 如果发表了评论，显示到列表中
				Comment comment = (Comment) data.getExtras().get("comment");
				this.commentList.showComment(comment);
			}
		} else if (requestCode == 101) {
			// After a successful login, the purchase state is fetched for this resource. Only when
			// it now counts as bought is the bar hidden and the document reloaded; otherwise
			// nothing changes, and errors are ignored.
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
								ResDocumentDetailActivity.this.markBought(res);

								if (ResDocumentDetailActivity.this.isBought()) {
									ResDocumentDetailActivity.this.buyLayout
											.setVisibility(View.GONE);
									ResDocumentDetailActivity.this
											.loadDocument();
								}
							}
						});
			}
		} else if (requestCode == 212) {
			// Requests 212 and 213 are handled the same way. On RESULT_OK the document is marked
			// bought with 1, the buy bar is hidden, and the document is fetched again so
			// showContent runs with the new state.
			if (resultCode == RESULT_OK) {
				this.markBought(1);
				// 重新加载文档
				this.buyLayout.setVisibility(View.GONE);
				this.loadDocument();
			}
		} else if (requestCode == 213) {
			if (resultCode == RESULT_OK) {
				this.markBought(1);
				this.buyLayout.setVisibility(View.GONE);
				this.loadDocument();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// this.resource is not assigned in this class; it comes from ResContentActivity and must
		// be available once super.onCreate returns, because the title and provider setup below
		// read it.
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.activity_res_document_detail);

		TitleBar titleBar = (TitleBar) this.findViewById(R.id.titleBar);
		titleBar.setBackListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ResDocumentDetailActivity.this.finish();
			}
		});

		((TextView) this.findViewById(R.id.resTitleText)).setText(this.resource
				.getTitle());

		this.providerInfoView = (ProviderInfoView) this
				.findViewById(R.id.providerInfoView);
		this.providerInfoView.setProviderInfo(this.resource.getProviderId(),
				this.resource.getProviderName(), this.providerInfoListener);

		// The controller is created before loadDocument because both the load call and its
		// callback read it.
		this.modelController = new ResModelController<RDocument>();
		this.loadDocument();
	}
}
