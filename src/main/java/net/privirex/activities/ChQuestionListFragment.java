/*
 * Lists the questions of a chapter and offers a test run from the host's menu. A
 * QLQuestionListController is bound to the pull-to-refresh list and reports back through two
 * listeners. The model listener reloads page 1 or 2 directly and drives the hint layer. The view
 * listener renders each question summary and opens the question detail screen with the full list.
 * The test menu action goes through the SN service's checkSN, then either starts the test or shows
 * an upgrade prompt; onActivityResult chains follow-up screens by request code.
 */
package net.privirex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import net.privirex.SnService.OnCheckListener;
import net.privirex.res.AppResources;
import net.privirex.controllers.QLQuestionListController;
import net.privirex.controllers.QLQuestionListController.QuestionModelListener;
import net.privirex.controllers.QLQuestionListController.QuestionViewListener;
import net.privirex.controls.HintLayerView;
import net.privirex.controls.HintLayerView.OnActionListener;
import net.privirex.AppConfig;
import net.privirex.model.Question;
import net.privirex.views.ViewHelper;

public class ChQuestionListFragment extends ChapterFragment {
	
	private View rootView;
	private HintLayerView hintLayer;
	private PullToRefreshListView listView;
	private QLQuestionListController controller;
	
	private QuestionModelListener questionModelListener = new QuestionModelListener() {
		
		@Override
		public void onRefresh() {
			controller.loadQuestions(getActivity(), 1);
		}
		
		@Override
		public void onLoadMore() {
			controller.loadQuestions(getActivity(), 2);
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
	
	private QuestionViewListener questionViewListener = new QuestionViewListener() {
		
		@Override
		public void onClick(ArrayList<Question> list, int index) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), QLQuestionInfoActivity.class);
			intent.putParcelableArrayListExtra("questions", list);
			intent.putExtra("index", index);
			intent.putExtra("course", course);
			startActivity(intent);
		}
		
		@Override
		public View onGetView(Question question, View view, ViewGroup parent) {
			// Row text comes from the question service's summary of the question, not from a
			// single field read here.
			return ViewHelper.getSimpleItemView(getActivity(), view, parent, AppConfig.getInstance().getQuestionService().getQuestionSummary(question), 0);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		if (savedInstanceState != null) {
			this.course = savedInstanceState.getParcelable("course");
			this.chapter = savedInstanceState.getParcelable("chapter");
		}
		if (this.rootView != null) {
			return this.rootView;
		}
		
		this.rootView = inflater.inflate(AppResources.Layout.fragment_question_list, container, false);
		this.hintLayer = (HintLayerView) this.rootView.findViewById(AppResources.Id.hintLayer);
		this.hintLayer.setOnActionListener(new OnActionListener() {
			
			@Override
			public void onRefresh() {
				loadQuestions(1, true);
			}
		});
		this.listView = (PullToRefreshListView) this.rootView.findViewById(AppResources.Id.listView);
		
		this.controller = new QLQuestionListController(this.getActivity());
		this.controller.setChapter(this.chapter);
		this.controller.bindListView(listView, questionModelListener, questionViewListener);
		loadQuestions(1, true);
		
		return this.rootView;
	}

	@Override
	public int getMenuResource() {
		return AppResources.MenuRes.activity_question_list;
	}
	
	@Override
	public boolean handleMenuItem(MenuItem item) {
		// The outcome arrives through a callback: the test starts only when onChecked reports
		// passed, and otherwise the profile shows an upgrade prompt for this course.
		if (item.getItemId() == AppResources.Id.action_test) {
			AppConfig.getInstance().getSnService().checkSN(course, new OnCheckListener() {
				
				@Override
				public void onChecked(boolean passed) {
					if (passed) {
						startTest();
					} else {
						AppConfig.getInstance().getProfile().showUpgradePrompt(getActivity(), course);
					}
				}
			});
		}
		// Always returns false, whether or not the test item was picked.
		return false;
	}
	
	private void startTest() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), QLQuestionTestActivity.class);
		intent.putExtra("course", course);
		intent.putExtra("chapter", chapter);
		// Request code 2 routes the test's result to the mistake-redo branch of onActivityResult.
		startActivityForResult(intent, 2);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// There are three request codes. Code 1 with result 1 starts the test. Code 2 with result
		// 2 retargets the returned intent at the profile's mistake-redo activity and starts it
		// again under code 2, so one redo can chain into another. Code 3 with RESULT_OK applies
		// the keyword, years and types filters and reloads from page 1.
		if (requestCode == 1) {
            if (resultCode == 1) {
                startTest();
            }
        } else if (requestCode == 2) {
            if (resultCode == 2) {
            	data.setClass(getActivity(), AppConfig.getInstance().getProfile().mistakeTestRedoActivityClass());
            	data.putExtra("course", course);
            	startActivityForResult(data, 2);
            }
        } else if (requestCode == 3) {
        	if (resultCode == Activity.RESULT_OK) {
            	String keyword = data.getExtras().getString("keyword");
            	String years = data.getExtras().getString("years");
                String types = data.getExtras().getString("types");
                controller.setFilterTexts(keyword, years, types);
                loadQuestions(1, true);
            }
        }
	}
	
	private void loadQuestions(int page, boolean showProgress) {	
		controller.loadQuestions(getActivity(), page);
	}
}
