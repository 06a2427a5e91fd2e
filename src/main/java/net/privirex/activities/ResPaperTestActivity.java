/*
 * Runs a timed paper test. A PaperTestController supplies one QuestionView at a time, and the
 * listener swaps it into the container while the counter and the prev/next buttons follow the
 * index. A StopWatch writes each tick into the title and into timeUsed. The elapsed time and the
 * question index both go into the saved state, so a recreated screen resumes where it was.
 * Submitting collects a TestResult and opens the result screen, and the result code it returns
 * decides whether this screen closes.
 */
package net.privirex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.privirex.StopWatch;
import net.privirex.res.AppResources;
import net.privirex.controllers.PaperTestController;
import net.privirex.controls.TitleBar;
import net.privirex.utils.DateUtil;
import net.privirex.model.RTestPaper;
import net.privirex.model.Resource;
import net.privirex.model.TestResult;
import net.privirex.views.QuestionView;

public class ResPaperTestActivity extends Activity {
	private ViewGroup container;
	private TitleBar titleBar;
	private TextView questionNumberText;
	private ImageView prevButton;
	private ImageView nextButton;
	
	private QuestionView questionView;
	private Resource resource;
	private RTestPaper paper;
	private PaperTestController controller;
	private StopWatch stopWatch;
	// The total time of the last tick, which a recreated screen continues from.
	private long timeUsed;
	
	/**
	 * The controller calls this on each question change. It removes the previous view before
	 * adding the new one, so the container holds one question at a time. For index 0 of 10 the
	 * counter reads "1 / 10", prev is disabled and next is enabled; at index 9 next is disabled.
	 */
	private PaperTestController.QuestionViewListener questionViewListener = new PaperTestController.QuestionViewListener() {
		public void onShow(QuestionView qv, int index) {
			if (ResPaperTestActivity.this.questionView != null) {
				ResPaperTestActivity.this.container.removeView(ResPaperTestActivity.this.questionView);
				ResPaperTestActivity.this.questionView = null;
			}
			ResPaperTestActivity.this.questionView = qv; 
			ResPaperTestActivity.this.container.addView(ResPaperTestActivity.this.questionView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			
			questionNumberText.setText(String.format("%d / %d", index + 1, controller.getQuestionCount()));
			prevButton.setEnabled(index > 0);
			nextButton.setEnabled(index < controller.getQuestionCount() - 1);
		}
	};
	
	
    /**
     * Result codes come from the result screen opened with request code 0. Code 1 just closes this
     * screen, and any other code leaves the test open.
     */
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
    	if (resultCode == 1) {
    		finish();
    	} else if (resultCode == 2) {
    		// Pass the result on to the calling activity.
    		setResult(2, data);
    		finish();
    	}
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.Layout.activity_res_paper_test);
		container = (ViewGroup)findViewById(AppResources.Id.paper_test_layout);
		titleBar = (TitleBar)findViewById(AppResources.Id.titleBar);
		titleBar.setBackListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Packs the paper, the resource and the collected result as extras. The result screen's
		// reply arrives in onActivityResult.
		titleBar.setActionListener(new View.OnClickListener() {
			public void onClick(View v) {
				TestResult result = controller.collectResult();
				Intent i = new Intent();
				i.setClass(ResPaperTestActivity.this, ResPaperResultActivity.class);
				i.putExtra("paper", paper);
				i.putExtra("resource", resource);
				i.putExtra("result", result);
				startActivityForResult(i, 0);
			}
		});
		
		prevButton = (ImageView)findViewById(AppResources.Id.bottombar_prev);
		prevButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				controller.showPrevious();
			}
		});
		nextButton = (ImageView)findViewById(AppResources.Id.bottombar_next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				controller.showNext();
			}
		});
		questionNumberText = (TextView)findViewById(AppResources.Id.questionNoText);
		questionNumberText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				controller.showQuestionNoPopup(ResPaperTestActivity.this);
			}
		});
		
		// Created before the saved state is read, because the restore branch calls setOffset on
		// it. Each tick records the total in timeUsed, which onSaveInstanceState stores.
		stopWatch = new StopWatch(this, new StopWatch.OnTimeListener() {
			public void onTime(long elapsedTime) {
				timeUsed = elapsedTime;
				titleBar.setTitle(String.format("测试 (%s)", DateUtil.formatDuration(elapsedTime)));
			}
		});
		
		// Index of the first question shown. It stays 0 on a fresh start and takes the saved index
		// on recreation.
		int position = 0;
		if (savedInstanceState == null) {
			resource = getIntent().getExtras().getParcelable("resource");
			paper = (RTestPaper) getIntent().getExtras().getParcelable("paper");
			titleBar.setTitle("测试");
		} else {
			resource = savedInstanceState.getParcelable("resource");
			paper = (RTestPaper) savedInstanceState.getParcelable("paper");
			position = savedInstanceState.getInt("index");
			long elapsedTime = savedInstanceState.getLong("totalUsed");
			timeUsed = elapsedTime;
			// Offsetting by the saved total makes the watch continue from that total rather than
			// from zero.
			stopWatch.setOffset(elapsedTime);
			titleBar.setTitle(String.format("测试 (%s)", DateUtil.formatDuration(elapsedTime)));
		}
	
		// Built only after paper and resource are set. showQuestion runs after the listener is
		// attached and all views are found, since onShow uses the container, the counter and both
		// buttons.
		controller = new PaperTestController(this, paper, resource.getProviderId());
		controller.setQuestionViewListener(questionViewListener);
		controller.showQuestion(position);
		stopWatch.start();
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("resource", resource);
		outState.putParcelable("paper", paper);
		// The index is read from the controller, because the user may have moved since the screen
		// was created.
		outState.putInt("index", controller.getCurrentIndex());
		outState.putLong("totalUsed", timeUsed);
	}

	@Override
	protected void onDestroy() {
		// Stops the ticks, which would otherwise go on holding this screen after it is gone.
		stopWatch.stop();
		super.onDestroy();
	}
}
