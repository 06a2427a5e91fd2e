/*
 * Shows a provider's avatar, name and a follow button bound by setProviderInfo. When a user is
 * logged in, it loads the follow status and marks the provider as followed when that status is
 * positive. A tap on follow either updates the status or, for a guest, opens a login prompt
 * through DialogBox. A tap on the avatar asks the listener to open the provider's home.
 */
package net.privirex.controls;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.privirex.AppConfig;
import net.privirex.ProviderInfoListener;
import net.privirex.UserSession;
import net.privirex.controllers.UserController;
import net.privirex.res.AppResources;

public class ProviderInfoView extends LinearLayout {

	private int providerId;
	private String providerName;

	private AvatarImageView avatarImage;
	private TextView nicknameText;
	private TextView followText;

	public ProviderInfoView(Context context) {
		this(context, null);
	}

	public ProviderInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 加载布局文件
		LayoutInflater inflater = LayoutInflater.from(context);
		// The view is inflated with attachment to this layout, so the child views belong to this
		// view.
		View view = inflater.inflate(AppResources.Layout.view_providerinfo, this, true);

		this.avatarImage = (AvatarImageView) view.findViewById(AppResources.Id.avatarImage);
		this.nicknameText = (TextView) view.findViewById(AppResources.Id.nicknameText);

		this.followText = (TextView) view.findViewById(AppResources.Id.followText);

	}

	public void setProviderInfo(final int providerId, final String providerName,
			final ProviderInfoListener listener) {
		this.providerId = providerId;
		this.providerName = providerName;

		// The avatar URL is built from the provider id by AppConfig.
		avatarImage.setAvatarUrl(AppConfig.getInstance()
				.getProviderAvatarUrl(providerId));
		avatarImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.showProviderHome(providerId, providerName);
			}
		});
		nicknameText.setText(providerName);

		followText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login is checked at tap time, not when the info is bound.
				if (UserSession.getInstance().isLoggedIn()) {
					
					UserController uc = new UserController();
					uc.updateStatus(getContext(), providerId, new UserController.UserActionListener() {

						@Override
						public void onError(String msg) {
							
						}

						@Override
						public void onSuccess(Object value) {
							// On success the button shows the followed label and is disabled,
							// which blocks further taps. An error leaves the button unchanged.
							followText.setText("已关注");
							followText.setEnabled(false);
						}
						
					});
					
				} else {
					// The empty title hides the title view. Index 1 is the second button, the
					// login choice, which calls onLogin. The cancel button only closes the dialog.
					DialogBox.show((Activity) getContext(), "请先登录", "", new String[] { "取消", "去登录" }, new DialogBox.OnClickListener() {

						@Override
						public void onClick(View dialogView, int buttonIndex) {
							if (buttonIndex == 1 && listener != null) {
								listener.onLogin();
							}
						}
						
					});
				}
			}
		});

		// The status is loaded only for a logged-in user. Its value is cast to Integer, and any
		// value above 0 shows the followed state. Zero or a negative value leaves the button as
		// the layout set it.
		if (UserSession.getInstance().isLoggedIn()) {
			UserController controller = new UserController();
			controller.loadItem(getContext(), providerId, new UserController.UserActionListener() {

				@Override
				public void onError(String msg) {
				}

				@Override
				public void onSuccess(Object value) {
					int status = (Integer) value;
					if (status > 0) {
						followText.setText("已关注");
						followText.setEnabled(false);
					}
				}

			});
		}
	}

}
