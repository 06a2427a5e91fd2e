/*
 * onCreate walks both public picture folders recursively into images, sorts them newest first and
 * hands the list to a grid adapter. After that the list does not change. Each grid cell starts a
 * ThumbTask that decodes a downscaled bitmap off the UI thread, and the tag on the reused
 * ImageView decides whether that result is still wanted.
 */
package net.privirex.imagebrowser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.privirex.controls.TitleBar;
import net.privirex.res.R;
import net.privirex.utils.ImageUtil;

/**
 * 从设备存储(DCIM和Pictures目录)中选择一张图片. 选中后以RESULT_OK返回, 文件路径在"image"中.
 */
public class ImageBrowserActivity extends Activity {

	private List<File> images = new ArrayList<File>();
	private int thumbSize;

	private void findImages(File folder) {
		File[] files = folder.listFiles();
		// listFiles returns null for a missing or unreadable folder, so such folders are skipped.
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Lower-cased once, so both the hidden-name test and the extension tests ignore case:
			// IMG.JPG matches.
			String name = file.getName().toLowerCase();
			// Dot names are skipped for files and folders alike, so hidden folders are never
			// walked.
			if (name.startsWith(".")) {
				continue;
			}
			if (file.isDirectory()) {
				findImages(file);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				images.add(file);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_image_browser);

		TitleBar titleBar = (TitleBar) this.findViewById(R.id.titleBar);
		titleBar.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageBrowserActivity.this.finish();
			}
		});

		findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		// 最新的在前
		Collections.sort(images, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				// rhs is compared against lhs to give descending order, so a file modified later
				// sorts first.
				return Long.valueOf(rhs.lastModified()).compareTo(lhs.lastModified());
			}
		});

		// Three thumbnails per screen width; the max with 1 keeps the size positive, because at 0
		// the sampling loop's test would always hold.
		thumbSize = Math.max(1, getResources().getDisplayMetrics().widthPixels / 3);
		GridView imageGrid = (GridView) this.findViewById(R.id.imageGrid);
		// Shown in place of the grid when neither folder held an image.
		imageGrid.setEmptyView(this.findViewById(R.id.emptyText));
		imageGrid.setAdapter(new ImageAdapter());
		imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// position indexes images directly, because the adapter serves that same list.
				intent.putExtra("image", images.get(position).getPath());
				ImageBrowserActivity.this.setResult(Activity.RESULT_OK, intent);
				ImageBrowserActivity.this.finish();
			}
		});
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(ImageBrowserActivity.this);
				imageView.setLayoutParams(new AbsListView.LayoutParams(thumbSize, thumbSize));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			// Cleared first, so a reused cell does not show the previous file's thumbnail while
			// the new one decodes.
			imageView.setImageBitmap(null);
			File file = images.get(position);
			// Records which file the cell now shows; ThumbTask compares against it before setting
			// its bitmap.
			imageView.setTag(file);
			// The thread pool lets several thumbnails decode at once instead of one after another.
			new ThumbTask(imageView, file).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			return imageView;
		}
	}

	/**
	 * 在后台按缩略图大小解码; 视图已被复用给别的文件时不再设置.
	 */
	private class ThumbTask extends AsyncTask<Void, Void, Bitmap> {
		private ImageView imageView;
		private File file;

		public ThumbTask(ImageView imageView, File file) {
			this.imageView = imageView;
			this.file = file;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass reads only the dimensions, not the pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			int sampleSize = 1;
			// Doubles while the next step still covers the thumbnail on both sides: a 4000x3000
			// photo with thumbSize 360 ends at 8 and decodes at about 500x375, since 16 would give
			// only 250 wide.
			while (options.outWidth / (sampleSize * 2) >= thumbSize
					&& options.outHeight / (sampleSize * 2) >= thumbSize) {
				sampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			return ImageUtil.decodeFile(file.getPath(), options);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// File.equals compares paths, so the bitmap is set only while the cell's tag is still
			// this file.
			if (file.equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
