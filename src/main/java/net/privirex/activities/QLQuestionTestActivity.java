/*
 * Runs a timed question test for the current course and, if one was passed in, a chapter. onCreate
 * wires the previous and next buttons to the controller and shows a loading box. It also builds a
 * stopwatch that writes elapsed time into the title, then restores the chapter and elapsed time
 * and asks the controller to load the test. modelListener ends loading, starts the clock and lets
 * the title-bar action open the result screen. viewListener swaps in each question view. Lifecycle
 * callbacks pause, resume and stop the clock and save its offset for recreation.
 */
package net.privirex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.privirex.AppConfig;
import net.privirex.StopWatch;
import net.privirex.res.R;
import net.privirex.controllers.QLQuestionTestController;
import net.privirex.controls.ProgressBox;
import net.privirex.controls.TitleBar;
import net.privirex.model.Chapter;
import net.privirex.utils.DateUtil;
import net.privirex.views.QuestionView;

public class QLQuestionTestActivity extends CourseActivity {

	/**
	 * Holds only the question on screen; onShow removes the previous view before adding the next.
	 */
	private ViewGroup questionContainer;
	private QuestionView currentQuestionView;
	private TitleBar titleBar;
	private ProgressBox loadingBox;
	private ImageView prevButton;
	private ImageView nextButton;
	private TextView questionNumText;

	private QLQuestionTestController controller;
	private Chapter chapter;

	/**
	 * Its offset is saved as "totalUsed" so a recreated screen continues counting from the same
	 * elapsed time.
	 */
	private StopWatch stopWatch;

	/**
	 * The title-bar action is attached only here, so the result screen cannot be opened before the
	 * questions have loaded.
	 */
	private QLQuestionTestController.QuestionModelListener modelListener = new QLQuestionTestController.QuestionModelListener() {

		@Override
		public void onDataLoaded() {
			titleBar.setActionListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(QLQuestionTestActivity.this, AppConfig.getInstance().getProfile().qlQuestionResultActivityClass());
					// putParcelableArrayListExtra takes an ArrayList, so the controller's
					// questions are copied into one.
					ArrayList questions = new ArrayList();
					questions.addAll(controller.getQuestions());
					intent.putParcelableArrayListExtra("questions", questions);
					intent.putExtra("result", controller.buildResult());
					// onActivityResult does not check this request code; it acts on the result
					// code alone.
					startActivityForResult(intent, 0);
				}
			});
			loadingBox.dismiss();
			// The clock starts only once data arrives, so loading time is not counted; after
			// recreation it continues from the restored offset.
			stopWatch.start();
		}

		@Override
		public void onError(int code, int errCode, String errMsg) {
			// On error the clock never starts and the title-bar action is never attached.
			loadingBox.dismiss();
		}

	};

	private QLQuestionTestController.QuestionViewListener viewListener = new QLQuestionTestController.QuestionViewListener() {

		@Override
		public void onShow(QuestionView questionView, int number) {
			if (currentQuestionView != null) {
				questionContainer.removeView(currentQuestionView);
				currentQuestionView = null;
			}
			currentQuestionView = questionView;
			questionContainer.addView(currentQuestionView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			// number is zero-based. With 5 questions, number 0 disables previous, and number 4
			// disables next because 4 is not below 5 - 1. The counter then shows "5 / 5".
			prevButton.setEnabled(number > 0);
			nextButton.setEnabled(number < controller.getQuestionCount() - 1);

			questionNumText.setText(String.format("%d / %d", number + 1, controller.getQuestionCount()));
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1 closes the test. Code 2 closes it and passes the result data on to this screen's
		// caller with the same code. Any other code leaves the test open.
		if (resultCode == 1) {
			finish();
		} else if (resultCode == 2) {
			setResult(2, data);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_question_test);

		questionContainer = (ViewGroup) findViewById(R.id.question_test_layout);

		titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QLQuestionTestActivity.this.finish();
			}
		});

		prevButton = (ImageView) findViewById(R.id.bottombar_prev);
		prevButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				controller.showPrevious();
			}
		});

		nextButton = (ImageView) findViewById(R.id.bottombar_next);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				controller.showNext();
			}
		});

		// Both stay off until a question is shown, so a test without questions has none to move to.
		prevButton.setEnabled(false);
		nextButton.setEnabled(false);

		questionNumText = (TextView) findViewById(R.id.questionNoText);

		loadingBox = new ProgressBox(this);
		loadingBox.show(getString(R.string.info_loading));

		// 显示计时时钟
		stopWatch = new StopWatch(this, new StopWatch.OnTimeListener() {
			@Override
			public void onTime(long usedTime) {
				titleBar.setTitle(String.format("测试 (%s)", DateUtil.formatDuration(usedTime)));
			}
		});

		// A fresh start takes the chapter from the launching intent; a recreated screen takes it
		// from saved state.
		if (savedInstanceState == null) {
			titleBar.setTitle("测试 (0:00:00)");

			if (getIntent().getExtras().containsKey("chapter")) {
				chapter = (Chapter) getIntent().getExtras().getParcelable("chapter");
			}
		} else {
			// Setting the offset makes the clock continue from the saved time, and the title shows
			// that time at once instead of waiting for the first tick.
			long totalUsed = savedInstanceState.getLong("totalUsed");
			stopWatch.setOffset(totalUsed);

			titleBar.setTitle(String.format("测试 (%s)", DateUtil.formatDuration(totalUsed)));

			if (savedInstanceState.containsKey("chapter")) {
				chapter = (Chapter) savedInstanceState.getParcelable("chapter");
			}
		}

		controller = new QLQuestionTestController();
		controller.setListeners(modelListener, viewListener);
		// Without a chapter, chapter id 0 is passed.
		controller.loadTest(this, course.getId(), chapter != null ? chapter.getId() : 0, 0, 0, 20);
	}

	@Override
	protected void onDestroy() {
		loadingBox.dismiss();
		if (stopWatch != null) {
			stopWatch.stop();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (stopWatch != null) {
			stopWatch.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (stopWatch != null) {
			stopWatch.resume();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (chapter != null) {
			outState.putParcelable("chapter", chapter);
		}
		// Saves the clock's offset under the key that onCreate reads back on recreation.
		outState.putLong("totalUsed", stopWatch.getOffset());
	}

}
