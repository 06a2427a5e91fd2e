/*
 * Base for resource content screens. It restores resource from the intent or from saved state and
 * provides the comment, share and purchase actions that subclasses call. When a resource has a
 * parent, price, bought status and share details are read from the parent, and markBought writes
 * only to a resource without one. doComment starts the comment screen with request code 201 and
 * leaves the result to subclasses. toggleLike and toggleFavorite do nothing here.
 */
package net.privirex.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import net.privirex.AppConfig;
import net.privirex.ImageLoader;
import net.privirex.ProviderInfoListener;
import net.privirex.ShareHelper;
import net.privirex.SnsSupport;
import net.privirex.UserSession;
import net.privirex.controls.DialogBox;
import net.privirex.controls.ShareSheet;
import net.privirex.model.Resource;
import net.privirex.utils.StringUtil;

/**
 * 资源，各种资源内容页面的基类
 */
public class ResContentActivity extends FragmentActivity implements SnsSupport {

	protected Resource resource;
	/**
	 * Subclasses pass this to their provider view so it can open the provider's home page or the
	 * login screen.
	 */
	protected ProviderInfoListener providerInfoListener = new ProviderInfoListener() {

		@Override
		public void showProviderHome(int providerId, String providerName) {
			AppConfig.getInstance().getProfile().startProviderHome(providerId, providerName, ResContentActivity.this);
		}

		@Override
		public void onLogin() {
			AppConfig.getInstance().getProfile().startLogin(ResContentActivity.this);
		}
	};

    /**
	 * 标记资源已购买
	 */
	protected void markBought(int bought) {
		// Only a top-level resource is marked; a child's bought state comes from its parent in
		// isBought.
		if (resource.getParent() == null) {
			resource.setBought(bought);
		}
	}

	/**
	 * 资源是否免费
	 */
	protected boolean isFree() {
		if (resource.getParent() != null) {
			// Free means both the monthly price and the beans price are 0; for example, monthly 0
			// with 5 beans is not free.
			return resource.getParent().getMonthly() == 0 && resource.getParent().getBeans() == 0;
		} else {
			return resource.getMonthly() == 0 && resource.getBeans() == 0;
		}
	}

	/**
	 * 是否已经购买了该资源
	 */
	protected boolean isBought() {
		if (!UserSession.getInstance().isLoggedIn()) {
			// A logged-out user counts as not having bought anything, whatever the stored flag
			// says.
			return false;
		}
		if (resource.getParent() != null) {
			return resource.getParent().getBought() == 1;
		} else {
			return resource.getBought() == 1;
		}
	}

	/**
	 * 购买资源
	 */
	protected void purchase() {
		if (UserSession.getInstance().isLoggedIn()) {
			AppConfig.getInstance().getProfile().startResourcePurchase(resource, this);
		} else {
			DialogBox.show(this, "请先登录。", new String[] {"稍后再说", "去登录"}, new DialogBox.OnClickListener() {
				@Override
				public void onClick(View v, int which) {
					switch (which) {
					// Index 1 is the second button, the one that goes to login; the first only
					// closes the dialog.
					case 1:
						AppConfig.getInstance().getProfile().startLogin(ResContentActivity.this);
						break;
					}
				}
			});
		}
	}

	@Override
	public void toggleLike() {
	}

	@Override
	public void toggleFavorite() {
	}

	@Override
	public void doComment() {
		if (UserSession.getInstance().isLoggedIn()) {
			Intent intent = new Intent();
			intent.setClass(this, AppConfig.getInstance().getProfile().commentActivityClass());
			intent.putExtra("parentId", resource.getParentId());
			intent.putExtra("entityId", resource.getId());
			intent.putExtra("entityName", "resource");
			// Subclasses match request code 201 in onActivityResult to show the new comment.
			startActivityForResult(intent, 201);
		} else {
			DialogBox.show(this, "请登录后评论。", new String[] {"稍后再说", "去登录"}, new DialogBox.OnClickListener() {
				@Override
				public void onClick(View v, int which) {
					switch (which) {
					case 1:
						AppConfig.getInstance().getProfile().startLogin(ResContentActivity.this);
						break;
					}
				}
			});
		}
	}

	@Override
	public void shareTo() {
		ShareSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelableOnTouchOutside(true)
				.setListener(new ShareSheet.ShareSheetListener() {
					@Override
					public void onShareClick(ShareSheet dialog, String platform) {
						doShare(platform);
					}

					@Override
					public void onDismiss(ShareSheet dialog, boolean cancelClicked) {
					}
				}).show();
	}

	@Override
	public void doShare(final String platform) {
		// Title, provider, link and cover come from the parent when there is one, but imageKey
		// uses this resource's own id.
		final Resource parent = resource.getParent() != null ? resource.getParent() : resource;
		final String title = parent.getTitle();
		final String providerName = parent.getProviderName();
		final String shareUrl = parent.getShareUrl();
		final String imageKey = "resource#" + resource.getId();

		String cover = parent.getCover();
		if (StringUtil.isEmpty(cover)) {
			// A resource without a cover is shared with the app icon instead.
			cover = AppConfig.getInstance().getIconUrl();
		}
		final String imageUrl = cover;

		ImageLoader imageLoader = new ImageLoader(this);
		imageLoader.loadImage(cover, new ImageLoader.ImageLoadListener() {
			@Override
			public void onImageLoaded(Bitmap bitmap) {
				// Sharing happens only in this callback, after the cover image has been loaded.
				ShareHelper.share(ResContentActivity.this, platform, title, providerName, shareUrl, imageKey, imageUrl, bitmap);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			resource = (Resource) getIntent().getExtras().getParcelable("resource");
		} else {
			resource = (Resource) savedInstanceState.getParcelable("resource");
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			// Reads the same "resource" key that onSaveInstanceState writes.
			resource = (Resource) savedInstanceState.getParcelable("resource");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("resource", resource);
	}

}
