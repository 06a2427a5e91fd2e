/*
 * Lets the user redo a list of previously wrong questions one at a time. The list comes from the
 * "mistakeQstns" extra or, after recreation, from saved state together with the current index.
 * MistakeRedoController renders each question and reports it through questionListener, which swaps
 * the view into the container and updates the buttons and counter. The title action opens the
 * result screen with the new mistakes and a built test result. onActivityResult then closes this
 * screen, forwarding the result data when the code is 2.
 */
package net.privirex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.privirex.AppConfig;
import net.privirex.res.AppResources;
import net.privirex.controllers.MistakeRedoController;
import net.privirex.controls.ProgressBox;
import net.privirex.controls.TitleBar;
import net.privirex.model.MistakeQuestion;
import net.privirex.views.QuestionView;

/**
 * 错题巩固界面
 * 
 */
public class MistakeTestRedoActivity extends Activity {

	private TitleBar titleBar; // 标题条
	private ViewGroup container; // 试题容器

	private ImageView prevButton; // 上一题
	private ImageView nextButton; // 下一题

	private TextView indexText; // 当前页显示

	private QuestionView questionView; // 问题界面
	private MistakeRedoController controller; // 测试控制器
	private ProgressBox progressBox;
	/**
	 * Kept so onSaveInstanceState can store the same list that was received, letting a recreated
	 * screen rebuild the controller.
	 */
	ArrayList<MistakeQuestion> questions = null;

	/**
	 * 处理测试结果界面返回的操作
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// These codes match the result screen. 1 means it was closed, so this screen closes too. 2
		// carries the questions to redo, which are passed straight to this screen's caller.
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

		setContentView(AppResources.Layout.activity_mistake_test_redo);

		container = (ViewGroup) findViewById(AppResources.Id.question_test_layout);

		titleBar = (TitleBar) findViewById(AppResources.Id.titleBar);
		titleBar.setTitle("测试");
		titleBar.setBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		prevButton = (ImageView) findViewById(AppResources.Id.bottombar_prev);
		prevButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				controller.showPrevious();
			}
		});

		nextButton = (ImageView) findViewById(AppResources.Id.bottombar_next);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				controller.showNext();
			}
		});

		indexText = (TextView) findViewById(AppResources.Id.questionNoText);

		// Shown while the list is read and the first question is built, and dismissed at the end
		// of onCreate.
		progressBox = new ProgressBox(this);
		progressBox.show(getString(AppResources.StringIds.info_loading));

		int initIndex = 0;
		if (savedInstanceState == null) {
			questions = this.getIntent().getExtras().getParcelableArrayList("mistakeQstns");

		} else {
			questions = savedInstanceState.getParcelableArrayList("mistakeQstns");
			initIndex = savedInstanceState.getInt("index");
		}
		// The listener must be set before showQuestion so the first question's onChange reaches
		// the container. initIndex is 0 on a first start, or the saved position after recreation.
		controller = new MistakeRedoController(this, questions);
		controller.setListener(questionListener);
		controller.showQuestion(initIndex);

		titleBar.setActionListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MistakeTestRedoActivity.this, AppConfig.getInstance().getProfile().mistakeTestResultActivityClass());
				// A fresh ArrayList is filled from the controller's mistakes because
				// putParcelableArrayListExtra takes an ArrayList.
				ArrayList<MistakeQuestion> mistakes = new ArrayList<MistakeQuestion>();
				mistakes.addAll(controller.getMistakes());
				intent.putParcelableArrayListExtra("mistakeQstns", mistakes);
				intent.putExtra("result", controller.buildTestResult());
				startActivityForResult(intent, 0);
			}
		});
		progressBox.dismiss();

	}

	@Override
	protected void onDestroy() {

		progressBox.dismiss();

		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("mistakeQstns", questions);
		outState.putInt("index", controller.getCurrentIndex());
	}

	/**
	 * Initialised together with the instance, so it already exists when onCreate hands it to the
	 * controller.
	 */
	private MistakeRedoController.QuestionViewListener questionListener = new MistakeRedoController.QuestionViewListener() {

		@Override
		public void onChange(QuestionView view, int index) {
			// 更新前后按钮的状态
			prevButton.setEnabled(index > 0);
			// With 5 questions at index 0, prev is off, next is on and the counter reads 1 / 5. At
			// index 4, next is off and it reads 5 / 5.
			nextButton.setEnabled(index < controller.getCount() - 1);

			// 更新序号信息
			indexText.setText(String.format("%d / %d", index + 1, controller.getCount()));

			// 更新问题界面
			if (questionView != null) {
				// The previous question's view is removed before the new one is added, so the
				// container holds one question at a time.
				container.removeView(questionView);
				questionView = null;
			}
			questionView = view;
			container.addView(questionView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		}
	};
}
