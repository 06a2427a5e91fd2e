/*
 * Shows the per-question results of a finished test and lets the user submit them or redo the
 * mistakes. TestResultController builds the list from the paper and test result through
 * viewListener, which supplies the header, the rows and a centered question popup when a row is
 * tapped. The caller gets the outcome through result codes: 1 on back or after a successful
 * submit, and 2 with the mistaken questions under "mistakeQstns" for a redo. The resource, paper
 * and result are read from the intent, or from saved state after a restart.
 */
package net.privirex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.privirex.res.AppResources;
import net.privirex.controllers.TestResultController;
import net.privirex.controllers.UserController;
import net.privirex.controls.MessageBox;
import net.privirex.controls.TitleBar;
import net.privirex.model.Question;
import net.privirex.model.RTestPaper;
import net.privirex.model.Resource;
import net.privirex.model.TestResult;
import net.privirex.views.QuestionResultView;
import net.privirex.views.ViewHelper;

public class ResPaperResultActivity extends Activity {
	private PopupWindow popupWindow;
	private Resource resource;
	private RTestPaper paper;
	private TestResult testResult;
	private ListView resultList;

	private TestResultController resultController;
	/**
	 * Both callbacks are empty, so load progress and errors show nothing here.
	 */
	private TestResultController.TestResultModelListener modelListener = new TestResultController.TestResultModelListener() {
		@Override
		public void onDataLoaded() {
		}

		@Override
		public void onError(int code, int errCode, String errMsg) {
		}
	};
	private TestResultController.TestResultViewListener viewListener = new TestResultController.TestResultViewListener() {
		@Override
		public View onGetView(TestResultController.ResultItem item, View convertView, ViewGroup parent) {
			if (item.getType() == 0)
	    		return ViewHelper.getSimpleHeaderView(ResPaperResultActivity.this, convertView, parent, item.getTitle());
			else
				return ViewHelper.getResultItemView(ResPaperResultActivity.this, convertView, parent, item);
		}

		@Override
		public View getHeaderView(TestResult testResult) {
			View view = View.inflate(ResPaperResultActivity.this, AppResources.Layout.view_testresult_header, null);
			TextView textView = (TextView)view.findViewById(AppResources.Id.testresult_header_title);
			textView.setText(testResult.getTitle());
			textView = (TextView)view.findViewById(AppResources.Id.testresult_header_question);
			// The layout text serves as a format template; its placeholder is filled with the
			// number of questions, and the next view the same way with the number correct.
			textView.setText(String.format(textView.getText().toString(), testResult.getQuestionNum()));
			textView = (TextView)view.findViewById(AppResources.Id.testresult_header_correct);
			textView.setText(String.format(textView.getText().toString(), testResult.getCorrectNum()));
			return view;
		}

		@Override
		public void onClick(View view) {
			// The tapped view is cast to QuestionResultView, so row views must be of that type for
			// this to work.
			QuestionResultView questionResultView = (QuestionResultView)view;
			showQuestionPopup(questionResultView.getQuestion());
			// The popup is built first and then shown centered over the window root.
			popupWindow.showAtLocation(findViewById(android.R.id.content).getRootView(), Gravity.CENTER, 0, 0);
		}
	};
    
    private void submitResult() {
		UserController controller = new UserController();
		controller.submitTestResult(this, resultController.getTestResult(), new UserController.UserActionListener() {
			@Override
			public void onSuccess(Object data) {
				// Only a successful submit closes the screen with result 1; on error the message
				// is shown and the user stays here.
				setResult(1);
				finish();					
			}
			@Override
			public void onError(String err) {
				MessageBox.show(ResPaperResultActivity.this, err);
			}
		});
    }

    private void showQuestionPopup(Question question) {
    	// Any open popup is dismissed first so that only one is ever showing.
    	if (popupWindow != null) 
		    popupWindow.dismiss();
		
		popupWindow = ViewHelper.getQuestionPopupWindow(this, question, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing the field after dismissing lets the next tap build a fresh popup.
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.Layout.activity_res_paper_result);
		
		TitleBar titleBar = (TitleBar)findViewById(AppResources.Id.titleBar); 
		titleBar.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(1);
				finish();
			}
		});
		titleBar.setActionListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submitResult();
			}
		});

		Button button = (Button)findViewById(AppResources.Id.buttombar_mistake_redo);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no mistakes the button does nothing; otherwise the mistakes go back with
				// result 2, which ResPaperDetailActivity treats as a redo request.
				if (resultController.getMistakeCount() > 0) {
					Intent intent = new Intent();
					intent.putParcelableArrayListExtra("mistakeQstns", resultController.getMistakes());
					setResult(2, intent);
					finish();
				}
			}
		});
		resultList = (ListView)findViewById(AppResources.Id.paper_result_listview);
		// Intent extras are used on first launch and the saved bundle after a restart, using the
		// same three keys.
		if (savedInstanceState == null) {
			resource = getIntent().getExtras().getParcelable("resource");
			paper = getIntent().getExtras().getParcelable("paper");
			testResult = getIntent().getExtras().getParcelable("result");
		} else {
			resource = savedInstanceState.getParcelable("resource");
			paper = savedInstanceState.getParcelable("paper");
			testResult = savedInstanceState.getParcelable("result"); 
		}
		resultController = new TestResultController(this);
		resultController.setListeners(resultList, modelListener, viewListener);
		resultController.showPaper(paper, testResult);
		// The bottom bar with the redo button is shown only when there is at least one mistake.
		if (resultController.getMistakeCount() > 0)
			findViewById(AppResources.Id.paper_result_bottombar).setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Saves the three parcelables under the keys onCreate reads back.
		bundle.putParcelable("resource", resource);
		bundle.putParcelable("paper", paper);
		bundle.putParcelable("result", testResult);
	}
}
