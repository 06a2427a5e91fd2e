/*
 * Shows one video resource. onCreate fills what the inherited resource already holds (title,
 * provider, cover), wires the buy button, and loads the full RVideo through ResModelController.
 * When the load returns, the bought flag is set from the controller first, and then showVideo
 * fills the intro, durations, comments, like and share bar, and ad. onActivityResult keeps the
 * bought state and the buy row in step after login or payment, and adds a newly posted comment to
 * the list.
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
import net.privirex.model.RVideo;
import net.privirex.res.R;
import net.privirex.utils.DateUtil;
import net.privirex.utils.StringUtil;

/**
 * 视频资源详情: 简介、总时长和试看时长(没有播放地址, 不播放).
 */
public class ResVideoDetailActivity extends ResContentActivity {

	private ResCommentList commentList;
	private LinearLayout buyLayout;
	private ResAdView adView;

	private ResModelController<RVideo> modelController;

	/**
	 * Runs only after the item has loaded and markBought has been applied, so isBought here
	 * reflects the loaded value.
	 */
	private void showVideo() {
		RVideo video = this.modelController.getItem();
		((TextView) this.findViewById(R.id.introText)).setText(video.getIntro());
		((TextView) this.findViewById(R.id.videoDurationText)).setText("时长: "
				+ DateUtil.formatDuration(video.getDuration()));
		((TextView) this.findViewById(R.id.videoTrialText)).setText("试看: "
				+ DateUtil.formatDuration(video.getDuration2()));

		ListView listView = (ListView) this.findViewById(R.id.commentListView);
		// The comment list exists only after showVideo has run, and the 201 result branch uses it.
		this.commentList = new ResCommentList(this, this.resource, listView);
		this.commentList.loadData();
		((ResCommentBar) this.findViewById(R.id.commentBarView)).setResource(this.resource);
		((ResLikeAndShare) this.findViewById(R.id.likeAndShareView)).setResource(this.resource);

		this.adView = (ResAdView) this.findViewById(R.id.adView);
		// The ad view is made visible only from onAdLoaded, after an ad has actually arrived.
		this.adView.setResource(this.resource, this.isBought(), new AdProvider.AdUnitListener() {
			@Override
			public void onAdLoaded() {
				ResVideoDetailActivity.this.adView.setVisibility(View.VISIBLE);
			}
		});

		// 显示购买按钮
		if (!this.isFree() && !this.isBought()) {
			// Shown only when the resource is neither free nor owned; a later login refresh or
			// payment result hides it again.
			this.buyLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 201 handles a posted comment and 101 a login; 212 and 213 mark the resource bought on
		// success. Other codes are ignored.
		if (requestCode == 201) {
			if (resultCode == RESULT_OK) {
				// 如果发表了评论，显示到列表中
				Comment comment = (Comment) data.getExtras().get("comment");
				this.commentList.showComment(comment);
			}
		} else if (requestCode == 101) {
			if (resultCode == RESULT_OK && UserSession.getInstance().isLoggedIn()) {
				// 登录之后，刷新购买状态
				new UserController().loadData(this, this.resource.getId(),
						new UserController.UserActionListener() {
							@Override
							public void onError(String errorMsg) {
							}

							@Override
							public void onSuccess(Object result) {
								// The result is cast to Integer, so the controller must deliver
								// the bought value as one; the buy row is hidden only if isBought
								// then holds.
								ResVideoDetailActivity.this.markBought((Integer) result);
								if (ResVideoDetailActivity.this.isBought()) {
									ResVideoDetailActivity.this.buyLayout.setVisibility(View.GONE);
								}
							}
						});
			}
		} else if (requestCode == 212 || requestCode == 213) {
			if (resultCode == RESULT_OK) {
				// Marked bought directly with 1, with no server round trip.
				this.markBought(1);
				this.buyLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which the platform requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.activity_res_video_detail);

		TitleBar titleBar = (TitleBar) this.findViewById(R.id.titleBar);
		titleBar.setBackListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ResVideoDetailActivity.this.finish();
			}
		});

		((TextView) this.findViewById(R.id.resTitleText)).setText(this.resource.getTitle());

		ProviderInfoView providerInfoView = (ProviderInfoView) this.findViewById(R.id.providerInfoView);
		providerInfoView.setProviderInfo(this.resource.getProviderId(),
				this.resource.getProviderName(), this.providerInfoListener);

		CacheableImageView coverImage = (CacheableImageView) this.findViewById(R.id.coverImage);
		// With no cover URL the image view is hidden entirely rather than left as an empty frame.
		if (!StringUtil.isEmpty(this.resource.getCover())) {
			coverImage.setImageUrl(this.resource.getCover());
		} else {
			coverImage.setVisibility(View.GONE);
		}

		this.buyLayout = (LinearLayout) this.findViewById(R.id.buyLayout);
		this.findViewById(R.id.buyText).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ResVideoDetailActivity.this.purchase();
			}
		});

		this.modelController = new ResModelController<RVideo>();
		this.modelController.loadItem(this, this.resource.getId(), RVideo.class,
				new ResModelController.ResModelListener() {
					@Override
					public void onDataLoaded() {
						// The bought value comes from the controller's getTotal and is applied
						// before showVideo, which reads isBought for the ad and the buy row.
						ResVideoDetailActivity.this.markBought(
								ResVideoDetailActivity.this.modelController.getTotal());
						if (ResVideoDetailActivity.this.modelController.getItem() != null) {
							ResVideoDetailActivity.this.showVideo();
						} else {
							// 没有数据时提示错误并关闭
							DialogUtils.showMessageWithAction(ResVideoDetailActivity.this, "数据错误",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											ResVideoDetailActivity.this.finish();
										}
									});
						}
					}

					// Unlike the empty-item case, a load error leaves the screen open.
					@Override
					public void onError(int code, int errCode, String errMsg) {
						// 读取失败时提示错误
						DialogUtils.showMessage(ResVideoDetailActivity.this, getString(R.string.text_access_error));
					}
				});
	}
}
