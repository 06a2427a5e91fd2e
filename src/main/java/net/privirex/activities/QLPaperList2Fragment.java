/*
 * Lists the course's test papers in a pull-to-refresh list under a title bar coloured by the
 * resource service. A QLPaperListController owns the data: the fragment binds it to the list, asks
 * it for action 1 on first show, on retry and on pull-down, and for action 2 on pull-up. Tapping a
 * paper opens the paper info screen with the paper and course. A search result with request code 1
 * passes its keyword and years to the controller and reloads from action 1.
 */
package net.privirex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.privirex.AppConfig;
import net.privirex.res.AppResources;
import net.privirex.controllers.QLPaperListController;
import net.privirex.controllers.QLPaperListController.PaperModelListener;
import net.privirex.controllers.QLPaperListController.PaperViewListener;
import net.privirex.controls.HintLayerView;
import net.privirex.model.TestPaper;
import net.privirex.views.ViewHelper;

public class QLPaperList2Fragment extends CourseFragment {

	private PullToRefreshListView listView;
	private HintLayerView hintLayer;
	private View rootView;
	
	private QLPaperListController controller;

	/**
	 * Pull-down on the list maps to action 1 and pull-up to action 2; errors go to the hint layer,
	 * and a finished load hides it.
	 */
	private PaperModelListener modelListener = new PaperModelListener() {

		@Override
		public void onRefresh() {
			loadPapers(1, false);
		}

		@Override
		public void onLoadMore() {
			loadPapers(2, false);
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
	
	private PaperViewListener viewListener = new PaperViewListener() {

		@Override
		public void onClick(TestPaper paper) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), AppConfig.getInstance().getProfile().qlPaperInfoActivityClass());
			intent.putExtra("paper", paper);
			intent.putExtra("course", course);
			startActivity(intent);
		}

		@Override
		public View onGetView(TestPaper paper, View convertView,
				ViewGroup parentView) {
			// Each row shows only the paper title in the simple item layout.
			return ViewHelper.getSimpleItemView(getActivity(), convertView, parentView, paper.getTitle(), 0);
		}
	};
	
	/**
	 * The action code goes straight to the controller together with the host activity, which is
	 * looked up fresh on each call.
	 */
	private void loadPapers(int action, boolean showForeground){
		controller.loadPapers(getActivity(), action);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK is handled; the extras must hold the keyword and
		// years strings, which become the controller's search terms before a reload with action 1.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			String keyword = data.getExtras().getString("keyword");
			String years = data.getExtras().getString("years");
			controller.setSearchTerms(keyword, years);
			loadPapers(1, true);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The course is restored before the cached-view check, but it reaches the controller only
		// when the view is built below; on the cached path the controller keeps its earlier
		// course.
		if (savedInstanceState != null) {
			course = savedInstanceState.getParcelable("course");
		}
			
		// A view already built is returned as is, so no reinflation happens and no new controller
		// or reload is created.
		if (rootView != null) {
			return rootView;
		}
		
		rootView = inflater.inflate(AppResources.layout.fragment_paper_list2, container, false);
		View titleBar = rootView.findViewById(AppResources.id.titleBar);
		// The title bar background and title text colour both come from the resource service, not
		// from the layout.
		titleBar.setBackgroundResource(AppConfig.getInstance().getResourceService().getTitlebarBgDrawable());
		TextView titleText = (TextView)rootView.findViewById(AppResources.id.titleText);
		titleText.setTextColor(AppConfig.getInstance().getResourceService().getTitlebarTextColor());
		
		hintLayer = (HintLayerView)rootView.findViewById(AppResources.id.hintLayer);
		hintLayer.setOnActionListener(new HintLayerView.OnActionListener() {
			@Override
			public void onRefresh() {
				loadPapers(1, true);
			}
		});
		
		listView = (PullToRefreshListView)rootView.findViewById(AppResources.id.listView);
		
		// The controller is given the course and its listeners before the first load, so action 1
		// runs with the course set and its results reach the hint layer.
		controller = new QLPaperListController(getActivity());
		controller.setCourse(course);
		controller.bindViews(listView, modelListener, viewListener);
		
		loadPapers(1, true);
		
		return rootView;
	}
}
