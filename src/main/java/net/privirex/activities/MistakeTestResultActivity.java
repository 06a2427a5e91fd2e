/*
 * Shows the outcome of a mistake redo: a header with the question and correct counts, and a list
 * of per-question results built by TestResultController. Input comes from the "mistakeQstns" and
 * "result" extras, or from saved state. Tapping a row opens a popup with the full question.
 * Closing returns result code 1. When mistakes remain, the title action returns code 2 with the
 * controller's mistakes, so the calling redo screen can pass them on for another round.
 */
package net.privirex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import net.privirex.res.AppResources;
import net.privirex.controllers.TestResultController;
import net.privirex.controls.TitleBar;
import net.privirex.model.MistakeQuestion;
import net.privirex.model.Question;
import net.privirex.model.TestResult;
import net.privirex.views.QuestionResultView;
import net.privirex.views.ViewHelper;

/**
 * 错题界面
 * 
 */
public class MistakeTestResultActivity extends Activity {
	// 测试控制器
	private TestResultController controller;

	// 查看问题信息浮动窗口
	private PopupWindow popup;
	// 错题
	private ArrayList<MistakeQuestion> questions = null;
	// 测试结果
	private TestResult result = null;

	/**
	 * 创建Activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.Layout.activity_mistake_test_result);

		TitleBar titleBar = (TitleBar) findViewById(AppResources.Id.titleBar);
		titleBar.setCloseListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Code 1 tells the redo screen to close as well.
				setResult(1);
				finish();
			}
		});

		ListView listView = (ListView) findViewById(AppResources.Id.question_result_listview);

		if (savedInstanceState == null) {
			questions = this.getIntent().getExtras().getParcelableArrayList("mistakeQstns");
			result = getIntent().getExtras().getParcelable("result");
		} else {
			questions = savedInstanceState.getParcelableArrayList("mistakeQstns");
			result = savedInstanceState.getParcelable("result");
		}

		// 初始化控制器
		controller = new TestResultController(this);
		controller.setListeners(listView, modelListener, viewListener);

		controller.showMistakes(questions, result);

		// The redo action is wired only when something was answered wrong; with no mistakes the
		// title action gets no listener.
		if (controller.getMistakeCount() > 0) {
			titleBar.setActionListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putParcelableArrayListExtra("mistakeQstns", controller.getMistakes());
					setResult(2, intent);
					finish();
				}
			});
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the received inputs rather than controller state, so recreation reruns
		// showMistakes on the same data.
		outState.putParcelable("result", result);
		outState.putParcelableArrayList("mistakeQstns", questions);
	}

	/**
	 * 显示问题
	 * 
	 * @param question
	 *            问题
	 */
	private void showQuestionPopup(Question question) {
		// Only one popup exists at a time: an open one is dismissed before a new one replaces it.
		// The new popup's own click handler dismisses it and clears the field.
		if (popup != null) {
			popup.dismiss();
		}
		popup = ViewHelper.getQuestionPopupWindow(this, question, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
				popup = null;
			}
		});
	}

	// 测试结果数据监听器
	private TestResultController.TestResultModelListener modelListener = new TestResultController.TestResultModelListener() {

		// Both callbacks are empty, so nothing on this screen reacts to data errors or loading.
		@Override
		public void onError(int code, int errCode, String errMsg) {

		}

		@Override
		public void onDataLoaded() {

		}
	};

	// 测试结果界面视图监听器
	private TestResultController.TestResultViewListener viewListener = new TestResultController.TestResultViewListener() {

		// 获取ListView的标题行
		@Override
		public View getHeaderView(TestResult result) {
			View headerView = View.inflate(MistakeTestResultActivity.this,
					AppResources.Layout.view_testresult_header2, null);

			// 显示测试问题数
			TextView questionView = (TextView) headerView.findViewById(AppResources.Id.testresult_header_question);
			// The layout's text serves as a format template. If it reads "%d questions" and the
			// result holds 10, it becomes "10 questions". The correct count below is filled the
			// same way.
			questionView.setText(String.format(questionView.getText().toString(), result.getQuestionNum()));

			// 显示正确问题数
			TextView correctView = (TextView) headerView.findViewById(AppResources.Id.testresult_header_correct);
			correctView.setText(String.format(correctView.getText().toString(), result.getCorrectNum()));

			return headerView;
		}

		// 点击了试题
		@Override
		public void onClick(View v) {
			// Rows are QuestionResultView items, so the cast gives access to the tapped question.
			QuestionResultView questionResultView = (QuestionResultView) v;
			showQuestionPopup(questionResultView.getQuestion());

			// 显示popup窗口
			ViewGroup rootView = (ViewGroup) (findViewById(android.R.id.content));
			// showQuestionPopup has just built the popup; it is shown centred over the window's
			// root view.
			popup.showAtLocation(rootView.getRootView(), Gravity.CENTER, 0, 0);
		}

		// 创建或获取Item的View
		@Override
		public View onGetView(TestResultController.ResultItem item, View view, ViewGroup parent) {
			// 获取问题视图
			return ViewHelper.getResultItemView(MistakeTestResultActivity.this, view, parent, item);
		}
	};
}
