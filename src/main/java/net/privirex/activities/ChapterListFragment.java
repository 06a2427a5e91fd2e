/*
 * Shows the chapters of the current course as a list and, after certain loads, offers an app
 * update. onCreateView inflates once, styles the title bar from the resource service, builds a
 * ChapterListController for the course id and starts the first load along with the initial ad. The
 * model listener resets the page to 1 on pull-to-refresh. On each successful load it hides the
 * hint layer and checks for a new version unless the page is 1. Tapping a chapter opens the
 * profile's chapter main screen with that chapter and the course.
 */
package net.privirex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.net.request.SdkClient;
import com.net.request.SdkClient.VersionCallback;
import com.net.request.VersionInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.privirex.res.AppResources;
import net.privirex.controllers.ChapterListController;
import net.privirex.controllers.ChapterListController.ChapterModelListener;
import net.privirex.controllers.ChapterListController.ChapterViewListener;
import net.privirex.controls.DialogBox;
import net.privirex.controls.DialogBox.OnClickListener;
import net.privirex.controls.HintLayerView;
import net.privirex.controls.HintLayerView.OnActionListener;
import net.privirex.AppConfig;
import net.privirex.model.Chapter;
import net.privirex.views.ViewHelper;

public class ChapterListFragment extends CourseFragment {

	private View rootView;
	private HintLayerView hintLayer;
	private PullToRefreshListView listView;
	private ChapterListController controller;

	/**
	 * Page sent with every chapter load. It starts at 0 and only onRefresh sets it to 1, so the
	 * first load runs with 0 and triggers the update check, while loads after a pull-to-refresh
	 * skip it.
	 */
	private int page;
	
	private ChapterModelListener chapterModelListener = new ChapterModelListener() {
		
		@Override
		public void onRefresh() {
			page = 1;
			loadChapters(false);
		}
		
		@Override
		public void onError(int code, int errCode, String errMsg) {
			hintLayer.showError(code, errCode, errMsg);
		}
		
		@Override
		public void onDataLoaded() {
			hintLayer.setVisibility(View.GONE);
			if (page != 1) {
				checkForUpdate();
			}
		}
	};
	
	private ChapterViewListener chapterViewListener = new ChapterViewListener() {
		
		@Override
		public void onClick(Chapter chapter) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), AppConfig.getInstance().getProfile().chapterMainActivityClass());
			intent.putExtra("chapter", chapter);
			intent.putExtra("course", course);
			startActivity(intent);
		}
		
		@Override
		public View onGetView(Chapter chapter, View view, ViewGroup parent) {
			return ViewHelper.getSimpleItemView(getActivity(), view, parent, chapter.getName(), 0);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (this.rootView != null) {
			return this.rootView;
		}
		
		this.rootView = inflater.inflate(AppResources.Layout.fragment_chapter_list, container, false);
		
		View titleBar = this.rootView.findViewById(AppResources.Id.titleBar);
		titleBar.setBackgroundResource(AppConfig.getInstance().getResourceService().getTitlebarBgDrawable());
		
		TextView textView = (TextView) this.rootView.findViewById(AppResources.Id.titleText);
		textView.setTextColor(AppConfig.getInstance().getResourceService().getTitlebarTextColor());
		textView.setText(AppConfig.getInstance().getResourceService().getDefaultTitle());
		
		this.hintLayer = (HintLayerView) this.rootView.findViewById(AppResources.Id.hintLayer);
		this.hintLayer.setOnActionListener(new OnActionListener() {
			
			@Override
			public void onRefresh() {
				// Retry from the hint layer reloads with the current page value; it does not reset
				// it.
				loadChapters(true);
			}
		});
		this.listView = (PullToRefreshListView) this.rootView.findViewById(AppResources.Id.listView);
		
		// The course must be known here because its id is read for the controller; a restored
		// value, when present, replaces the current field.
		if (savedInstanceState != null) {
			this.course = savedInstanceState.getParcelable("course");
		}
		this.controller = new ChapterListController(this.getActivity(), course.getId());
		this.controller.initListView(listView, chapterModelListener, chapterViewListener);
		
		loadChapters(true);
		AppConfig.getInstance().getAdManager().loadInitAd(this.getActivity());
		return this.rootView;
	}
	
	private void loadChapters(boolean showProgress) {	
		controller.loadChapters(getActivity(), page);
	}
	
	protected void checkForUpdate() {
		SdkClient.getInstance().checkVersion(new VersionCallback() {
			
			@Override
			public void onVersion(final VersionInfo info) {
				// The version callback is not guaranteed to arrive on the UI thread, so the dialog
				// is posted to it. The user may have left the list before the answer came, or
				// leave before the dialog is shown; the offer is then dropped.
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {	
						if (getActivity() == null) {
							return;
						}
						DialogBox.show(getActivity(), "有新版本", info.getDescription(), new String[]{"下次再说", "马上升级"}, new OnClickListener() {				
							@Override
							public void onClick(View v, int index) {
								// Index 1 is the second button, the upgrade choice; index 0 does
								// nothing here.
								if (index == 1) {
									startUpdate(info.getReleaseUrl());
								}
							}
						});
					}
				});
			}
		});
	}
	
	protected void startUpdate(String url) {
		// A URL ending in .apk, such as one for app.apk, is downloaded directly and a toast is
		// shown. Any other URL is opened through the profile's browser screen.
		if (url.endsWith(".apk")) {
			SdkClient.getInstance().downloadApk(url);
			Toast.makeText(getActivity(), "新版本已开始下载...", Toast.LENGTH_SHORT).show();
		} else {
			AppConfig.getInstance().getProfile().openBrowser(url, "应用升级", getActivity());
		}
	}
}
