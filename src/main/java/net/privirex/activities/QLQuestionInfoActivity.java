/*
 * Shows one question at a time from a list handed in by the caller, with previous/next buttons, a
 * position counter and an ad unit. onCreate reads the question list and starting index from the
 * launching intent, or from the saved state after recreation, and hands them to the controller.
 * Each time the shown question changes, the controller calls questionViewListener.onShow with a
 * ready QuestionView. onShow swaps that view into questionLayout2, updates the buttons and
 * counter, and reloads the ad. onSaveInstanceState stores the list and the controller's current
 * index, so the same question comes back after recreation.
 */
package net.privirex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;

import net.privirex.AdUnit;
import net.privirex.AppConfig;
import net.privirex.res.AppResources;
import net.privirex.controllers.QLQuestionInfoController;
import net.privirex.controls.ProgressBox;
import net.privirex.controls.TitleBar;
import net.privirex.model.Question;
import net.privirex.views.QuestionView;

public class QLQuestionInfoActivity extends CourseActivity {
    private QLQuestionInfoController controller;
    private QuestionView questionView;
    private TitleBar titleBar;
    private ImageView nextButton, prevButton;
    private ProgressBox progressBox;
    private ArrayList<Question> questions;
    /**
     * questionLayout is the container the ad unit is created against; questionLayout2 holds only
     * the current question view.
     */
    private ViewGroup questionLayout, questionLayout2;
    private AdUnit adUnit;
    private TextView questionNoText;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layout.activity_question_info);
        titleBar = (TitleBar) findViewById(AppResources.Id.titleBar);
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setMenuListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(QLQuestionInfoActivity.this, v);
                popup.getMenuInflater().inflate(AppResources.MenuRes.activity_question_info, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == AppResources.Id.action_note) {

                            // course is the inherited field from CourseActivity, so the note popup
                            // is tied to its id.
                            controller.showNotePopup(QLQuestionInfoActivity.this, course.getId());
                        }

                        // Returning false reports the menu click as not consumed, even after the
                        // note popup was opened.
                        return false;
                    }
                });
                popup.show();
            }
        });
        prevButton = (ImageView) findViewById(AppResources.Id.question_info_prev);
        prevButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                controller.showPrevious();
            }
        });
        nextButton = (ImageView) findViewById(AppResources.Id.question_info_next);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                controller.showNext();
            }
        });
        questionNoText = (TextView) findViewById(AppResources.Id.questionNoText);
        questionLayout = ((ViewGroup) findViewById(AppResources.Id.question_info_layout));
        questionLayout2 = ((ViewGroup) findViewById(AppResources.Id.question_info_layout2));
        // The ad unit is created once here, then unloaded and reloaded for every question in
        // onShow.
        adUnit = AppConfig.getInstance().getAdManager().createAdUnit(this, questionLayout);
        progressBox = new ProgressBox(this);
        // -1 is always overwritten by one of the branches below, so both the intent extras and the
        // saved bundle must carry "index".
        int index = -1;
        if (savedInstanceState == null) {
            questions = getIntent().getExtras().getParcelableArrayList("questions");
            index = getIntent().getExtras().getInt("index");
        } else {
            questions = savedInstanceState.getParcelableArrayList("questions");
            index = savedInstanceState.getInt("index");
        }
        // The controller must exist and have its listener set before showQuestion, because
        // showQuestion delivers the view through onShow.
        controller = new QLQuestionInfoController(this, questions);
        controller.setViewListener(questionViewListener);
        controller.showQuestion(index);
    }

    @Override
    protected void onDestroy() {
        progressBox.dismiss();
        if (adUnit != null)
            adUnit.unloadAd();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle stateBundle) {
        super.onSaveInstanceState(stateBundle);
        stateBundle.putParcelableArrayList("questions", questions);
        // The index comes from the controller rather than the starting value, so the question the
        // user navigated to survives recreation.
        stateBundle.putInt("index", controller.getCurrentIndex());
    }

    private QLQuestionInfoController.QuestionViewListener questionViewListener = new QLQuestionInfoController.QuestionViewListener() {

        @Override
        public void onShow(QuestionView qv, int index) {
            // The previous ad is unloaded before the view swap and loaded again for the course at
            // the end.
            adUnit.unloadAd();
            // The old question view is removed first so that questionLayout2 never holds two
            // questions at once.
            if (questionView != null) {
                questionLayout2.removeView(questionView);
                questionView = null;
            }
            questionView = qv;
            questionView.setOnViewAnswerListener(new QuestionView.OnViewAnswerListener() {

                @Override
                public void onViewAnswer(QuestionView v) {
                    if (v != null) {
                        v.showAnswer();
                    }
                }
            });
            // In offline mode the answer is revealed at once instead of waiting for the
            // view-answer action.
            if (AppConfig.getInstance().isOfflineMode()) {
                questionView.showAnswer();
            }
            questionLayout2.addView(questionView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Example with 5 questions: at index 0 prev is disabled, next enabled and the counter
            // reads "1 / 5"; at index 4 next is disabled and it reads "5 / 5".
            prevButton.setEnabled(index > 0);
            nextButton.setEnabled(index < questions.size() - 1);
            questionNoText.setText(String.format("%d / %d", index + 1, questions.size()));
            adUnit.loadAd(course);
        }
    };

}
