/*
 * Shows one stored test result. The result parcel arrives in the launching intent, or in the saved
 * bundle after recreation. Its id is handed to TestResultController, which loads the details and
 * fills the list through two listener objects. The view listener builds the header with the title,
 * question count and correct count, builds each row through ViewHelper, and opens a popup for a
 * row's question when it is tapped. The model listener only reacts to errors, and popupWindow is
 * shared between the tap handler and the popup's own close button.
 */
package net.privirex.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.privirex.controllers.TestResultController;
import net.privirex.controls.MessageBox;
import net.privirex.controls.TitleBar;
import net.privirex.model.Question;
import net.privirex.model.TestResult;
import net.privirex.res.AppResources;
import net.privirex.views.QuestionResultView;
import net.privirex.views.ViewHelper;

public class MyTestResultActivity extends Activity {
	private TestResult testResult;
	private TestResultController testController;
	private ListView resultListView;
	private PopupWindow popupWindow;
	
	/**
	 * On a load failure a message box is shown, and the activity finishes when the user dismisses
	 * it; the code, errCode and errMsg arguments are not displayed.
	 */
	private TestResultController.TestResultModelListener modelListener = new TestResultController.TestResultModelListener() {	
		@Override
		public void onError(int code, int errCode, String errMsg) {
			MessageBox.show(MyTestResultActivity.this, "读取数据失败。", new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					MyTestResultActivity.this.finish();
				}
			});
		}
		
		@Override
		public void onDataLoaded() {}
	};
	
	private TestResultController.TestResultViewListener viewListener = new TestResultController.TestResultViewListener() {
		@Override
		public void onClick(View sender) {
			// The cast assumes the controller only reports taps on QuestionResultView rows; any
			// other view type would throw ClassCastException.
			QuestionResultView resultView = (QuestionResultView)sender;
			
			showQuestionPopup(resultView.getQuestion());
			
			// showQuestionPopup must run first because it replaces popupWindow. The content
			// frame's root view is the anchor, so the popup is centered on the whole window.
			popupWindow.showAtLocation(((ViewGroup)findViewById(android.R.id.content)).getRootView(), 
		    		Gravity.CENTER, 0, 0);
		}

		@Override
		public View onGetView(TestResultController.ResultItem resultItem, View resultView,
				ViewGroup parent) {
			return ViewHelper.getResultItemView(
					MyTestResultActivity.this, resultView, parent, resultItem);
		}
		
		@Override
		public View getHeaderView(TestResult testResult) {
			View headerView = View.inflate(MyTestResultActivity.this, 
					AppResources.Layout.view_testresult_header, null);
			
			((TextView)headerView.findViewById(AppResources.Id.testresult_header_title))
				.setText(testResult.getTitle());
			
			TextView tv = (TextView)headerView.findViewById(AppResources.Id.testresult_header_question);
			// The text already in the header layout is used as the format string, and the count is
			// its argument.
			tv.setText(String.format(tv.getText().toString(), testResult.getQuestionNum()));
			
			tv = (TextView)headerView.findViewById(AppResources.Id.testresult_header_correct);
			tv.setText(String.format(tv.getText().toString(), testResult.getCorrectNum()));
			
			return headerView;
		}
	};
	
	/**
	 * Dismisses any popup still showing before building a new one, so taps on several rows do not
	 * stack windows. The close button nulls the field so the next tap starts fresh. This method
	 * only builds the popup; the caller shows it.
	 */
	private void showQuestionPopup(Question question) {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		
		popupWindow = ViewHelper.getQuestionPopupWindow(
			this, question, new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();	
					popupWindow = null;
				}
			});
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.Layout.activity_my_testresult);

		TitleBar titleBar = (TitleBar)findViewById(AppResources.Id.titleBar);
		titleBar.setBackListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Result code 1 marks a return through the title-bar back button; the system back
				// key leaves the default canceled result.
				setResult(1);
				MyTestResultActivity.this.finish();
			}
		});
		
		resultListView = (ListView)findViewById(AppResources.Id.result_listview);
		
		// The intent extra and the saved-state entry both use the key "result", so
		// onSaveInstanceState must write under the same key.
		if (savedInstanceState == null) {
			testResult = getIntent().
					getExtras().getParcelable("result");
		} else {
			testResult = savedInstanceState.getParcelable("result");
		}
		
		testController = new TestResultController(this);
		// Listeners are registered before loadResult, so the controller has its list and callbacks
		// in place when data arrives.
		testController.setListeners(resultListView, modelListener, viewListener);
		testController.loadResult(this, testResult.getId());	
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("result", testResult);
	}

}
