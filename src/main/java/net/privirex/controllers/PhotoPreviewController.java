/*
 * Loads an image file into a zoomable PhotoView, downsampling large files and padding small ones
 * onto a white border, and crops a centred square from the visible area. loadImage must succeed
 * before cropCenter, since it creates the PhotoViewAttacher that cropping reads.
 */
package net.privirex.controllers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;

import net.privirex.controls.MessageBox;
import net.privirex.utils.ImageUtil;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPreviewController {
	private Context context;
	private Display display;
	private PhotoView photoView;
	private PhotoViewAttacher attacher;
	private String path;

	/**
	 * Created on the constructing thread's looper, which later runs the delayed failure message.
	 */
	private Handler handler = new Handler();

	public PhotoPreviewController(Context context, PhotoView photoView, Display display) {
		this.context = context;
		this.photoView = photoView;
		this.display = display;
	}

	public void cropCenter(int size, CropListener listener) {
		Bitmap bitmap = this.attacher.getVisibleRectangleBitmap();
		// Works on a copy of the visible rectangle, which is recycled once the square is cut. size
		// must fit inside it; e.g. a 900x700 visible area with size 600 is cropped from (150, 50).
		bitmap = Bitmap.createBitmap(bitmap);

		// Crop
		int x = (bitmap.getWidth() - size) / 2;
		int y = (bitmap.getHeight() - size) / 2;
		Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, size, size);
		bitmap.recycle();

		if (cropped != null) {
			listener.onSuccess(cropped);
		}
		else {
			listener.onFailure();
		}
	}

	public void loadImage(String path) {
		this.path = path;

		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);

		DisplayMetrics dm = new DisplayMetrics();
		this.display.getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		// Each image dimension is divided by 1.2 times the other screen dimension. On a 1080x1920
		// screen, a 4000x3000 image gives ceil(3000/1296)=3 and ceil(4000/2304)=2; both exceed 1,
		// so the larger, 3, is used.
		int sampleHeight = (int) Math.ceil(opts.outHeight / (screenWidth * 1.2));
		int sampleWidth = (int) Math.ceil(opts.outWidth / (screenHeight * 1.2));
		if (sampleHeight > 1 && sampleWidth > 1) {
			opts.inSampleSize = sampleHeight > sampleWidth ? sampleHeight : sampleWidth;
			opts.inJustDecodeBounds = false;

			bitmap = ImageUtil.decodeFile(path, opts);
			if (bitmap == null) {
				// 再试一次
				opts.inSampleSize *= 2;
				bitmap = ImageUtil.decodeFile(path, opts);
			}
		}
		else {
			bitmap = ImageUtil.decodeFile(path);

			if (bitmap != null) {
				// Small images are padded: a side is scaled by 1.67 when it is shorter than the
				// opposite screen dimension, else by 1.33, and the image is centred. An 800x600
				// image on 1080x1920 becomes 1336x1002 with the image drawn at (268, 201).
				int offsetWidth = (int) Math.round(bitmap.getWidth() * (bitmap.getWidth() < screenHeight ? 1.67 : 1.33));
				int offsetHeight = (int) Math.round(bitmap.getHeight() * (bitmap.getHeight() < screenWidth ? 1.67 : 1.33));

				Bitmap composeBitmap = Bitmap.createBitmap(offsetWidth, offsetHeight, Bitmap.Config.RGB_565);
				composeBitmap.eraseColor(0xFFFFFFFF);

				Canvas canvas = new Canvas(composeBitmap);
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setDither(true);
				canvas.drawBitmap(bitmap,
						(offsetWidth - bitmap.getWidth()) / 2, (offsetHeight - bitmap.getHeight()) / 2, paint);

				bitmap.recycle();
				bitmap = composeBitmap;
			}
		}

		if (bitmap != null) {
			this.photoView.setImageBitmap(bitmap);

			ViewGroup.LayoutParams params = this.photoView.getLayoutParams();

			// Display width is kept between 0.67 and 1.5 times the view's layout width; at most
			// one of these two checks can hold.
			if (bitmap.getWidth() > params.width * 1.5) {
				this.photoView.setScale(params.width * 1.5F / bitmap.getWidth());
			}
			if (bitmap.getWidth() < params.width * 0.67) {
				this.photoView.setScale(params.width * 0.67F / bitmap.getWidth());
			}

			this.attacher = new PhotoViewAttacher(this.photoView);
			this.attacher.setMinimumScale(0.5F);
		}
		else {
			// When decoding fails, the failure message appears after 500 ms.
			this.handler.postDelayed(this.loadFailureRunnable, 500);
		}
	}

	private Runnable loadFailureRunnable = new Runnable() {
		@Override
		public void run() {
			MessageBox.show((Activity) PhotoPreviewController.this.context, "读取图片失败。");
		}
	};

	public static interface CropListener {
		public void onSuccess(Bitmap bitmap);

		public void onFailure();
	}
}
