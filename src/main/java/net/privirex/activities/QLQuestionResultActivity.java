/*
 * Shows the outcome of a finished test: a header with the question and correct counts, over a list
 * of per-question result rows built by TestResultController. The questions and TestResult come
 * from the intent, or from the saved state after recreation. Tapping a row opens a centred popup
 * showing that question. Closing returns result code 1. If the controller reports mistakes, the
 * title bar action returns result code 2 with the mistaken questions under "mistakeQstns".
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
import net.privirex.model.Question;
import net.privirex.model.TestResult;
import net.privirex.views.QuestionResultView;
import net.privirex.views.ViewHelper;

public class QLQuestionResultActivity extends Activity {
    private PopupWindow popupWindow;
    private TestResultController controller;
    private ArrayList<Question> questions = null;
    private TestResult result = null;

    private void showQuestionPopup(Question question) {
        // Only one question popup exists at a time: any open one is dismissed before the next is
        // built.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // The popup is only built here. viewListener.onClick shows it right after, and its close
        // button dismisses it and clears the field.
        popupWindow = ViewHelper.getQuestionPopupWindow(this, question, new View.OnClickListener() {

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
        setContentView(AppResources.Layout.activity_question_result);
        TitleBar titleBar = (TitleBar) findViewById(AppResources.Id.titleBar);
        titleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 1 tells the caller the screen was closed normally.
                setResult(1);
                finish();
            }
        });

        ListView listView = (ListView) findViewById(AppResources.Id.question_result_listview);
        if (savedInstanceState == null) {
            questions = getIntent().getExtras().getParcelableArrayList("questions");
            result = getIntent().getExtras().getParcelable("result");
        } else {
            questions = savedInstanceState.getParcelableArrayList("questions");
            result = savedInstanceState.getParcelable("result");
        }
        controller = new TestResultController(this);
        controller.setListeners(listView, modelListener, viewListener);
        controller.showQuestions(questions, result);
        // The title bar action is wired only when the controller counts at least one mistake, so
        // result code 2 always carries a non-empty mistake list.
        if (controller.getMistakeCount() > 0) {
            titleBar.setActionListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mistakeIntent = new Intent();
                    mistakeIntent.putParcelableArrayListExtra("mistakeQstns", controller.getMistakes());
                    setResult(2, mistakeIntent);
                    finish();
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Both values are saved so that the restore branch in onCreate rebuilds the same list and
        // header.
        savedInstanceState.putParcelable("result", result);
        savedInstanceState.putParcelableArrayList("questions", questions);
    }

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
        public View getHeaderView(TestResult result) {
            // The header layout's own texts serve as format patterns, so each must hold one
            // placeholder that takes the number passed in.
            View header = View.inflate(QLQuestionResultActivity.this, AppResources.Layout.view_testresult_header2, null);
            TextView questionText = (TextView) header.findViewById(AppResources.Id.testresult_header_question);
            questionText.setText(String.format(questionText.getText().toString(),
                    result.getQuestionNum()));
            TextView correctText = (TextView) header.findViewById(AppResources.Id.testresult_header_correct);
            correctText.setText(String.format(correctText.getText().toString(),
                    result.getCorrectNum()));
            return header;
        }

        @Override
        public View onGetView(TestResultController.ResultItem resultItem, View convertView, ViewGroup parent) {
            return ViewHelper.getResultItemView(QLQuestionResultActivity.this, convertView, parent, resultItem);
        }

        @Override
        public void onClick(View v) {
            // The clicked view is cast to QuestionResultView, so every row passed to this callback
            // must be of that type.
            QuestionResultView questionResultView = (QuestionResultView) v;
            showQuestionPopup(questionResultView.getQuestion());
            // The popup is centred on the window's root view with no offset.
            View parent = findViewById(android.R.id.content).getRootView();
            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    };
}
