/*
 * Shows one question of a test paper at a time, with previous and next buttons, a question-number
 * popup, a notes menu and an ad unit. A PaperQuestionController builds each QuestionView and hands
 * it to onShow, which swaps it into the question layer and updates the counter, buttons and ad.
 * The free-question flag on the paper picks the access rules. When it is set and the course has a
 * serial number, questions outside the first half need a successful serial check before their
 * answer or notes are shown, and a failed check shows the upgrade prompt. Paper and current index
 * survive recreation through saved state.
 */
package net.privirex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import net.privirex.AdUnit;
import net.privirex.AppConfig;
import net.privirex.SnService;
import net.privirex.res.AppResources;
import net.privirex.controllers.PaperQuestionController;
import net.privirex.controllers.PaperQuestionController.QuestionViewListener;
import net.privirex.controls.ProgressBox;
import net.privirex.controls.TitleBar;
import net.privirex.model.TestPaper;
import net.privirex.views.QuestionView;

public class QLPaperQuestionActivity extends CourseActivity {

	private ViewGroup questionLayer, questionLayer2;
	private QuestionView currentView, answeredView;
	private TestPaper paper;
	private TextView questionNoText;
	private ImageView prevButton;
	private ImageView nextButton;
	private AdUnit adUnit;
	private boolean unlocked;
	private ProgressBox progressBox;
	private PaperQuestionController questionController;

	/**
	 * Called by the controller each time it moves to a question, including the first one requested
	 * in onCreate.
	 */
	private QuestionViewListener questionListener = new QuestionViewListener() {
		
		@Override
		public void onShow(QuestionView qv, int index) {
			// The ad is unloaded before the swap and loaded again for the course once the new
			// question is in place.
			adUnit.unloadAd();
			
			// Removing the previous view keeps a single question view in the layer.
			if (currentView != null) {
				questionLayer.removeView(currentView);
				currentView = null;
			}
			
			currentView = qv;
			
			// When unlocked, a question is ungated if hasSN returns 0 or the controller says it is
			// in the first half; ungated questions, and all questions when not unlocked, show
			// their answer at once only in offline mode.
			if (unlocked) {
				if (AppConfig.getInstance().getSnService().hasSN(course) == 0 || questionController.isInFirstHalf()) {
					if (AppConfig.getInstance().isOfflineMode())
						currentView.showAnswer();
				} else {
					currentView.setOnViewAnswerListener(new QuestionView.OnViewAnswerListener() {
						
						@Override
						public void onViewAnswer(final QuestionView view) {
							// The view is kept because the serial check answers later through a
							// callback; revealAnswer and onActivityResult both act on this stored
							// view.
							answeredView = view;
							
							AppConfig.getInstance().getSnService().checkSN(course, new SnService.OnCheckListener() {
								
								@Override
								public void onChecked(boolean found) {
									if (found) {
										revealAnswer();
									} else {
										AppConfig.getInstance().getProfile().showUpgradePrompt(QLPaperQuestionActivity.this, course);
									}
								}
							});
						}
					});
				}
			} else {
				if (AppConfig.getInstance().isOfflineMode())
					currentView.showAnswer();
			}
			
			questionLayer.addView(currentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The counter is 1-based: index 0 of 20 questions reads "1/20", prev is disabled at
			// index 0 and next at index 19.
			questionNoText.setText(String.format("%d/%d", index + 1, questionController.getQuestionCount()));
			prevButton.setEnabled(index > 0);
			nextButton.setEnabled(index < questionController.getQuestionCount() - 1);
			adUnit.loadAd(course);
		}
	};
	
	/**
	 * Notes follow the same gating as answers: shown directly when not unlocked, when hasSN
	 * returns 0 or in the first half, otherwise only after the serial check reports found.
	 */
	private void showNote() {
		
		if (!unlocked) {
			questionController.showNotePopup(this, course.getId());
			return ;
		}
		
		if (AppConfig.getInstance().getSnService().hasSN(course) == 0 || questionController.isInFirstHalf()) {
			questionController.showNotePopup(this, course.getId());
			return ;
		}

		AppConfig.getInstance().getSnService().checkSN(course, new SnService.OnCheckListener() {
			
			@Override
			public void onChecked(boolean found) {
				if (found) {
					questionController.showNotePopup(QLPaperQuestionActivity.this, course.getId());
				} else {
					AppConfig.getInstance().getProfile().showUpgradePrompt(QLPaperQuestionActivity.this, course);
				}
			}
		});
	}
	
	/**
	 * Does nothing until a gated question's answer has been requested, since answeredView is only
	 * set in that listener.
	 */
	private void revealAnswer() {
		adUnit.unloadAd();
		
		if (answeredView != null) {
			answeredView.showAnswer();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request returning result 1 reveals the answer of the stored view.
		if (resultCode == 1) {
			revealAnswer();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.layout.activity_paper_question);
		
		TitleBar titleBar = (TitleBar)findViewById(AppResources.id.titleBar);
		titleBar.setBackListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        titleBar.setMenuListener(new View.OnClickListener() {

        	@Override
        	public void onClick(View v) {
        		PopupMenu popup = new PopupMenu(QLPaperQuestionActivity.this, v);
        		MenuInflater inflater = popup.getMenuInflater();
        		inflater.inflate(AppResources.menu.activity_paper_question, popup.getMenu());
        		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        			@Override
        			public boolean onMenuItemClick(MenuItem item) {
        				if (item.getItemId() == AppResources.id.action_note) {
        					showNote();
        				}
        				return false;
        			}
        		});
        		popup.show();
        	}
        });
		
		prevButton = (ImageView) findViewById(AppResources.id.bottombar_prev);
		prevButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				questionController.showPrevious();
			}
		});

		nextButton = (ImageView) findViewById(AppResources.id.bottombar_next);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				questionController.showNext();
			}
		});

		questionNoText = (TextView) findViewById(AppResources.id.questionNoText);
		questionNoText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				questionController.showQuestionNoPopup(QLPaperQuestionActivity.this);
			}
		});
        
		questionLayer = (ViewGroup) findViewById(AppResources.id.paper_question_layout);
		questionLayer2 = (ViewGroup) findViewById(AppResources.id.paper_question_layout2);
		
		progressBox = new ProgressBox(this);
		
		// The ad unit is attached to the same layer that hosts the question views.
		adUnit = AppConfig.getInstance().getAdManager().createAdUnit(this, questionLayer);
		
		// The start index comes from the "index" extra on a fresh start, or from the value saved
		// in onSaveInstanceState after recreation.
		int index;
		if (savedInstanceState == null) {
			this.paper = getIntent().getExtras().getParcelable("paper");
			index = getIntent().getExtras().getInt("index");
		} else {
			this.paper = savedInstanceState.getParcelable("paper");
			index = savedInstanceState.getInt("index");
		}
		
		// Must be set before showQuestion, because onShow reads it while building the first view.
		unlocked = AppConfig.getInstance().isFreeQuestion(paper.getId());
		
		questionController = new PaperQuestionController(this, paper);
		// The listener is registered before showQuestion so the first question reaches onShow.
		questionController.setQuestionViewListener(questionListener);
		questionController.showQuestion(index);
	}
	
    @Override
	protected void onDestroy() {
		
		progressBox.dismiss();
		
		// The ad unit is unloaded before the superclass teardown, after the progress box is
		// dismissed.
		if(adUnit!=null) {
			adUnit.unloadAd();
		}

		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("paper", paper);
		// Saves the controller's current index, not the start index, so recreation reopens the
		// question being viewed.
		outState.putInt("index", questionController.getCurrentIndex());
	}

}
