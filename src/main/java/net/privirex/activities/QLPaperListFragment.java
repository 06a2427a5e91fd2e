/*
 * Fragment that shows the course's test papers in a pull-to-refresh list, with loading handled by
 * a QLPaperListController bound to that list. Pulling down asks the controller for action 1 and
 * pulling up for action 2, and the same action 1 runs on first display and on the hint layer's
 * retry. Tapping a paper starts the paper info activity with the paper and course as extras. A
 * search returning RESULT_OK under request code 1 replaces the controller's search terms and
 * reloads.
 */
package net.privirex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.privirex.AppConfig;
import net.privirex.res.AppResources;
import net.privirex.controllers.QLPaperListController;
import net.privirex.controllers.QLPaperListController.PaperModelListener;
import net.privirex.controllers.QLPaperListController.PaperViewListener;
import net.privirex.controls.HintLayerView;
import net.privirex.model.TestPaper;
import net.privirex.views.ViewHelper;

public class QLPaperListFragment extends CourseFragment {

	private PullToRefreshListView listView;
	private HintLayerView hintLayer;
	private View rootView;
	
	private QLPaperListController controller;
	
	/**
	 * Controller callbacks: list gestures become load actions 1 and 2, errors appear on the hint
	 * layer, and a completed load hides it.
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
			return ViewHelper.getSimpleItemView(getActivity(), convertView, parentView, paper.getTitle(), 0);
		}
	};
	
	/**
	 * Forwards the action to the controller with the current host activity.
	 */
	private void loadPapers(int action, boolean showForeground){
		controller.loadPapers(getActivity(), action);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The returned extras must carry "keyword" and "years"; a result with another request code
		// or without RESULT_OK is ignored.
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
		// The saved course replaces the field, but on the cached-view path below the controller is
		// not told about it.
		if (savedInstanceState != null) {
			course = savedInstanceState.getParcelable("course");
		}
			
		// Returning the kept view skips rebuilding and reloading when the fragment's view is
		// requested again.
		if (rootView != null) {
			return rootView;
		}
		
		rootView = inflater.inflate(AppResources.layout.fragment_paper_list, container, false);

		hintLayer = (HintLayerView)rootView.findViewById(AppResources.id.hintLayer);
		hintLayer.setOnActionListener(new HintLayerView.OnActionListener() {
			@Override
			public void onRefresh() {
				loadPapers(1, true);
			}
		});
		
		listView = (PullToRefreshListView)rootView.findViewById(AppResources.id.listView);
		
		// Order matters: the course and listeners are set on the controller before the first load
		// is requested.
		controller = new QLPaperListController(getActivity());
		controller.setCourse(course);
		controller.bindViews(listView, modelListener, viewListener);
		
		loadPapers(1, true);
		
		return rootView;
	}
}
