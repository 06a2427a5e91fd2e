/*
 * Fragment form of the chapter article list, for a host that supplies course and chapter through
 * setChapterCourse. It inflates its view once and wires a hint layer and a pull-to-refresh list
 * into a ChArticleListController. It then reacts to the controller's callbacks: refresh loads page
 * 1, load-more loads page 2, errors show in the hint layer and a successful load hides it. Tapping
 * a row starts the profile's article detail activity with the full list and the tapped index.
 */
package net.privirex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import net.privirex.res.AppResources;
import net.privirex.controllers.ChArticleListController;
import net.privirex.controllers.ChArticleListController.ArticleModelListener;
import net.privirex.controllers.ChArticleListController.ArticleViewListener;
import net.privirex.controls.HintLayerView;
import net.privirex.controls.HintLayerView.OnActionListener;
import net.privirex.AppConfig;
import net.privirex.model.ChapterArticle;
import net.privirex.views.ViewHelper;

public class ChArticleListFragment extends ChapterFragment {

	private View rootView;
	private HintLayerView hintLayer;
	private PullToRefreshListView listView;
	private ChArticleListController controller;
	
	private ArticleModelListener articleModelListener = new ArticleModelListener() {
		
		@Override
		public void onRefresh() {
			loadArticles(1, false);
		}
		
		@Override
		public void onLoadMore() {
			loadArticles(2, false);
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
	
	private ArticleViewListener articleViewListener = new ArticleViewListener() {
		
		@Override
		public void onClick(ArrayList<ChapterArticle> list, int index) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), AppConfig.getInstance().getProfile().chArticleInfoActivityClass());
			intent.putParcelableArrayListExtra("articles", list);
			intent.putExtra("index", index);
			intent.putExtra("course", course);
			intent.putExtra("chapter", chapter);
			startActivity(intent);
		}
		
		@Override
		public View onGetView(ChapterArticle article, View view, ViewGroup parent) {
			return ViewHelper.getSimpleItemView(getActivity(), view, parent, article.getTitle(), 0);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Restored before the cached-view check so the fields are refreshed even when the existing
		// view is reused; the base class's onViewStateRestored runs after onCreateView, too late
		// for the controller setup below.
		if (savedInstanceState != null) {
			this.course = savedInstanceState.getParcelable("course");
			this.chapter = savedInstanceState.getParcelable("chapter");
		}
		// The fragment keeps its inflated view, so a later onCreateView on the same instance
		// returns it as is, skipping inflation and a second first-page load.
		if (this.rootView != null) {
			return this.rootView;
		}
		
		this.rootView = inflater.inflate(AppResources.Layout.fragment_chapterarticle_list, container, false);
		
		this.hintLayer = (HintLayerView) this.rootView.findViewById(AppResources.Id.hintLayer);
		this.hintLayer.setOnActionListener(new OnActionListener() {
			
			@Override
			public void onRefresh() {
				loadArticles(1, true);
			}
		});
		this.listView = (PullToRefreshListView) this.rootView.findViewById(AppResources.Id.listView);
		
		// The controller is given the host activity, so this runs only while the fragment is
		// attached; the chapter is set before initListView and the page-1 load.
		this.controller = new ChArticleListController(this.getActivity());
		this.controller.setChapter(chapter);
		this.controller.initListView(listView, articleModelListener, articleViewListener);
		loadArticles(1, true);
		
		return this.rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	private void loadArticles(int page, boolean showProgress) {	
		controller.loadArticles(getActivity(), page);
	}
}
