/*
 * Lists a course's chapters inside a CourseFragment page. The view is inflated once and cached in
 * contentView, so later onCreateView calls return the same tree without reloading.
 * ChapterListController is built with the course id, loads by currentPage, and reports back
 * through modelListener; a refresh resets currentPage to 1. Tapping a chapter starts the profile's
 * chapter screen with both the chapter and the course as extras. The ad manager's init ad is
 * requested when the view is first built.
 */
package net.privirex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.privirex.AppConfig;
import net.privirex.controllers.ChapterListController;
import net.privirex.controls.HintLayerView;
import net.privirex.model.Chapter;
import net.privirex.model.Course;
import net.privirex.res.AppResources;
import net.privirex.views.ViewHelper;

public class QLChapterListFragment extends CourseFragment {
	private View contentView;	
	private ChapterListController chapterController;	
	private HintLayerView hintLayer;	
	private PullToRefreshListView refreshListView;
	
	/**
	 * Starts at the int default 0, and only a refresh sets it to 1. Until a refresh happens, the
	 * first load in onCreateView and the hint-layer retry pass page 0.
	 */
	private int currentPage;
		
	private ChapterListController.ChapterModelListener modelListener
		= new ChapterListController.ChapterModelListener() {

		@Override
		public void onRefresh() {
			currentPage = 1;
			loadChapters(false);
		}		
		
		@Override
		public void onError(int code, int errCode, String errMsg) {
			hintLayer.showError(code, errCode, errMsg);
		}
		
		@Override
		public void onDataLoaded() {
			hintLayer.setVisibility(View.GONE);
		}
	};
	
	private ChapterListController.ChapterViewListener viewListener
		= new ChapterListController.ChapterViewListener() {

		@Override
		public View onGetView(Chapter chapter, View resultView, ViewGroup parent) {
			return ViewHelper.getSimpleItemView(
				getActivity(), resultView, parent, chapter.getName(), 0);		
		}
		
		@Override
		public void onClick(Chapter chapter) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), 
				AppConfig.getInstance().getProfile().chapterMainActivityClass());
			intent.putExtra("chapter", chapter);
			// course is the field inherited from CourseFragment, passed along so the chapter
			// screen knows its course.
			intent.putExtra("course", course);
			startActivity(intent);
		}
	};	
		
	/**
	 * The reload flag is not used; the controller receives only currentPage.
	 */
	private void loadChapters(boolean reload) {
		chapterController.loadChapters(getActivity(), currentPage);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
    		Bundle savedInstanceState) {
		// Returning the cached view skips the course restore and the reload, so the list keeps
		// what it last loaded.
		if (contentView != null) {
			return contentView;
		}
		
		contentView = inflater.inflate(
			AppResources.Layout.fragment_chapter_list2, container, false);
		
		hintLayer = (HintLayerView)contentView.findViewById(AppResources.Id.hintLayer);
		hintLayer.setOnActionListener(new HintLayerView.OnActionListener() {		
			@Override
			public void onRefresh() {
				loadChapters(true);
			}
		});
		
		refreshListView = (PullToRefreshListView)contentView.findViewById(AppResources.Id.listView);
		
		if (savedInstanceState != null) {
			// After recreation, the inherited course is read back from the bundle under "course".
			// It must be non-null before getId below.
			course = (Course)savedInstanceState.getParcelable("course");
		}
		
		chapterController = new ChapterListController(getActivity(), course.getId());
		chapterController.initListView(refreshListView, modelListener, viewListener);
		loadChapters(true);
		
		AppConfig.getInstance().getAdManager().loadInitAd(getActivity());
		
		return contentView;
	}
}
