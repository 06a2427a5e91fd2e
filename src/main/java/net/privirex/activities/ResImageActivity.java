/*
 * Displays one image full screen in a zoomable PhotoView. The image URL comes from the intent
 * extras on first launch and from the saved state after recreation, and onSaveInstanceState writes
 * it back. When the URL is non-empty, an ImageLoader fetches the bitmap and showBitmap displays
 * it; a null bitmap leaves the view empty.
 */
package net.privirex.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import net.privirex.ImageLoader;
import net.privirex.res.R;
import net.privirex.utils.StringUtil;

import uk.co.senab.photoview.PhotoView;

public class ResImageActivity extends Activity {

	private PhotoView photoView;
	private String imageUrl;

	private void showBitmap(Bitmap bitmap) {
		this.photoView.setImageBitmap(bitmap);

		// 判断图片的宽度和高度是否小于屏幕大小，如果是，则缩放居中显示
		Display currentDisplay = this.getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		currentDisplay.getMetrics(dm);
		// Only an image smaller than the screen in both dimensions gets FIT_CENTER. A 400x300
		// image on a 1080x1920 display qualifies, while a 2000x300 image keeps the view's existing
		// scale type.
		if (bitmap.getWidth() < dm.widthPixels
				&& bitmap.getHeight() < dm.heightPixels) {
			this.photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_chapterarticle_image);

		if (savedInstanceState == null) {
			this.imageUrl = this.getIntent().getExtras().getString("imageUrl");
		} else {
			this.imageUrl = savedInstanceState.getString("imageUrl");
		}

		this.findViewById(R.id.backBtn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						ResImageActivity.this.finish();
					}
				});
		this.photoView = (PhotoView) this.findViewById(R.id.photoView);
		// An empty or missing URL skips loading, leaving only the back button working.
		if (!StringUtil.isEmpty(this.imageUrl)) {
			new ImageLoader(this).loadImage(this.imageUrl,
					new ImageLoader.ImageLoadListener() {
						@Override
						public void onImageLoaded(Bitmap bitmap) {
							if (bitmap != null) {
								ResImageActivity.this.showBitmap(bitmap);
							}
						}
					});
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imageUrl", this.imageUrl);
	}
}
