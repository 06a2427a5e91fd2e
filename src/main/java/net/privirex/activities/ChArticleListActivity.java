/*
 * Shows the articles of one chapter as a pull-to-refresh list in a standalone screen. onCreate
 * restores the course and chapter, wires the title bar and hint layer, and hands the list view and
 * two listener objects to a ChArticleListController, which then calls back into them. The model
 * listener turns refresh and load-more requests into controller page loads and switches the hint
 * layer on error or success. The view listener builds each row and opens the article detail
 * screen. The chapter is set on the controller before initListView and the first load.
 */
package net.privirex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import net.privirex.res.AppResources;
import net.privirex.controllers.ChArticleListController;
import net.privirex.controllers.ChArticleListController.ArticleModelListener;
import net.privirex.controllers.ChArticleListController.ArticleViewListener;
import net.privirex.controls.HintLayerView;
import net.privirex.controls.HintLayerView.OnActionListener;
import net.privirex.controls.TitleBar;
import net.privirex.AppConfig;
import net.privirex.model.Chapter;
import net.privirex.model.ChapterArticle;
import net.privirex.views.ViewHelper;

public class ChArticleListActivity extends CourseActivity {

	private HintLayerView hintLayer;
	private PullToRefreshListView listView;
	private Chapter chapter;
	private ChArticleListController controller;
	
	/**
	 * Callbacks from the controller about data: refresh asks for page 1 and load-more for page 2,
	 * errors go to the hint layer, and a successful load hides the hint layer so the list shows
	 * through.
	 */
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
			intent.setClass(ChArticleListActivity.this, AppConfig.getInstance().getProfile().chArticleInfoActivityClass());
			intent.putParcelableArrayListExtra("articles", list);
			intent.putExtra("index", index);
			intent.putExtra("course", course);
			intent.putExtra("chapter", chapter);
			startActivity(intent);
		}
		
		@Override
		public View onGetView(ChapterArticle article, View view, ViewGroup parent) {
			return ViewHelper.getSimpleItemView(ChArticleListActivity.this, view, parent, article.getTitle(), 0);
		}
	};
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("chapter", chapter);
		outState.putParcelable("course", course);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.Layout.activity_chapterarticle_list);
		
		// Saved state wins over the launching intent, so after recreation the values written in
		// onSaveInstanceState are used instead of the original extras.
		if (savedInstanceState != null) {
			this.course = savedInstanceState.getParcelable("course");
			this.chapter = savedInstanceState.getParcelable("chapter");
		} else {
			this.course = getIntent().getParcelableExtra("course");
			this.chapter = getIntent().getParcelableExtra("chapter");
		}
		
		TitleBar titleBar = (TitleBar) findViewById(AppResources.Id.titleBar);
		titleBar.setBackListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The chapter must be non-null here; both branches above read it under the key chapter.
		titleBar.setTitle(this.chapter.getName());
		this.hintLayer = (HintLayerView) findViewById(AppResources.Id.hintLayer);
		this.hintLayer.setOnActionListener(new OnActionListener() {
			
			@Override
			public void onRefresh() {
				loadArticles(1, true);
			}
		});
		this.listView = (PullToRefreshListView) findViewById(AppResources.Id.listView);
		
		this.controller = new ChArticleListController(this);
		this.controller.setChapter(chapter);
		this.controller.initListView(listView, articleModelListener, articleViewListener);
		loadArticles(1, true);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	private void loadArticles(int page, boolean showProgress) {	
		controller.loadArticles(this, page);
	}
}
