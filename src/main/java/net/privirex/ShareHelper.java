/*
 * Sends a resource's title, link and cover to the target named by a fixed platform string; an
 * unknown string does nothing. The qqfriend path first writes the cover bitmap to a JPEG in a
 * cache folder and passes that file path. The app id and key are read from AppConfig, which fills
 * them in loadRemoteConfig, so they stay null until that has finished.
 */
package net.privirex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.net.request.qq.share.QqShare;
import com.net.request.weibo.share.WeiboShare;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 分享: 按平台分派到QQ、新浪微博; 微信没有SDK, 走系统分享.
 */
public class ShareHelper {

	public static void share(Activity activity, String platform, String title, String providerName,
			String shareUrl, String key, String imageUrl, Bitmap cover) {
		if ("qqfriend".equals(platform)) {
			// QQ分享需要本地图片文件
			ArrayList<String> images = new ArrayList<String>();
			String imagePath = saveCover(activity, key, cover);
			// Falls back to the remote image URL when there is no cover or writing it failed.
			images.add(imagePath != null ? imagePath : imageUrl);
			String appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
			QqShare.shareToQq(activity, AppConfig.getInstance().getQqAppId(), appName, 0, title,
					providerName, shareUrl, images, key);
		} else if ("sinaweibofriend".equals(platform)) {
			WeiboShare.shareToWeibo(activity, title, AppConfig.getInstance().getWeiboAppKey(),
					providerName, shareUrl, cover);
		} else if ("wxfriend".equals(platform) || "wxgroup".equals(platform)) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
			// The link is appended after a space because a plain-text send has no separate URL
			// field.
			intent.putExtra(Intent.EXTRA_TEXT, title + " " + shareUrl);
			activity.startActivity(Intent.createChooser(intent, title));
		}
	}

	private static String saveCover(Activity activity, String key, Bitmap cover) {
		if (cover == null) {
			return null;
		}
		// getExternalCacheDir returns null when external storage is unavailable, so the internal
		// cache folder is used instead.
		File folder = activity.getExternalCacheDir();
		if (folder == null) {
			folder = activity.getCacheDir();
		}
		// Key res#12 is written as res_12.jpg; sharing the same key again overwrites that file.
		File file = new File(folder, key.replace('#', '_') + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// The finally block closes the stream even if compress throws, and the IOException
				// path then returns null.
				cover.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// Returning null makes share fall back to imageUrl.
			e.printStackTrace();
			return null;
		}
		return file.getAbsolutePath();
	}
}
