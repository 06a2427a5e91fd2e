/*
 * Shows a paper's questions one at a time with previous and next buttons and a number popup.
 * PaperQuestionController creates a QuestionView for an index and hands it to
 * questionViewListener.onShow, which swaps it into the container and updates the counter and
 * buttons. For an unbought paid resource, questions past the free count get a view-answer hook
 * that asks the user to buy or log in. answeredQuestionView remembers which view to reveal once
 * onActivityResult confirms the purchase. The paper and the starting index come from the intent
 * the first time and from saved state after a restart.
 */
package net.privirex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.privirex.AppConfig;
import net.privirex.UserSession;
import net.privirex.res.AppResources;
import net.privirex.controllers.PaperQuestionController;
import net.privirex.controllers.UserController;
import net.privirex.controls.DialogBox;
import net.privirex.controls.TitleBar;
import net.privirex.model.RTestPaper;
import net.privirex.views.QuestionView;

public class ResPaperQuestionActivity extends ResContentActivity {
	private ImageView prevButton, nextButton;
	private ViewGroup questionContainer;
	private ViewGroup questionContainer2;
	private TextView questionNoView;
	
	private RTestPaper paper;
	private PaperQuestionController questionController;
	private PaperQuestionController.QuestionViewListener questionViewListener = new PaperQuestionController.QuestionViewListener() {
		@Override
		public void onShow(QuestionView view, int index) {
			// Removes the old question first so the container only ever holds the current one.
			if (currentQuestionView != null) {
				questionContainer.removeView(currentQuestionView);
				currentQuestionView = null;
			}
			
			currentQuestionView = view;
			// For a locked question, tapping view-answer stores the view and shows a dialog;
			// button index 1 starts a purchase when logged in and a login otherwise.
			if (!canViewQuestion(index)) {
				currentQuestionView.setOnViewAnswerListener(new QuestionView.OnViewAnswerListener() {
					@Override
					public void onViewAnswer(QuestionView view) {
						answeredQuestionView = view;
						String message, purchaseText;
						if (UserSession.getInstance().isLoggedIn()) {
							message = "需要购买后才能查看答案。";
							purchaseText = "去购买";
						} else {
							message = "需要购买后才能查看答案，请登录后购买。";
							purchaseText = "去登录";				
						}
						DialogBox.show(ResPaperQuestionActivity.this, message, new String[] { "稍后再说", purchaseText }, new DialogBox.OnClickListener() {
							@Override
							public void onClick(View view, int buttonIndex) {
								if (buttonIndex == 1) {
									if (UserSession.getInstance().isLoggedIn())
										AppConfig.getInstance().getProfile().startResourcePurchase(resource, ResPaperQuestionActivity.this);
									else
										AppConfig.getInstance().getProfile().startLogin(ResPaperQuestionActivity.this);
								}
							}
						});
					}
				});
			} else if (AppConfig.getInstance().isOfflineMode()) 
				currentQuestionView.showAnswer();
			questionContainer.addView(currentQuestionView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			
			// For example, index 0 of 10 questions shows "1/10" with previous disabled; index 9
			// shows "10/10" with next disabled.
			questionNoView.setText(String.format("%d/%d", index + 1, questionController.getQuestionCount()));
			prevButton.setEnabled(index > 0);
			nextButton.setEnabled(index < questionController.getQuestionCount() - 1);
		}
	};
	private QuestionView currentQuestionView;
	/**
	 * The last locked view whose answer was requested; it stays null until a view-answer tap.
	 */
	private QuestionView answeredQuestionView;

	private boolean canViewQuestion(int index) {
		// With a free count of 3 on a paid, unbought resource, indexes 0 to 2 are viewable and
		// index 3 onward is locked.
		return isFree() || isBought() || index < paper.getFreeQstnNum();
	}
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// After a login, the user's bought state for this resource is reloaded. If it is bought,
    	// the pending answer is revealed; if not, a purchase starts straight away with no second
    	// prompt. Load errors are ignored.
    	if (requestCode == 101) {
    		if (resultCode == RESULT_OK) {
    			if (UserSession.getInstance().isLoggedIn()) {
    				UserController controller = new UserController();
    				controller.loadData(this, resource.getId(), new UserController.UserActionListener() {
						@Override
						public void onSuccess(Object data) {
							markBought((Integer)data);
							if (isBought()) {
								if (answeredQuestionView != null)
									answeredQuestionView.showAnswer();
							} else
								AppConfig.getInstance().getProfile().startResourcePurchase(resource, ResPaperQuestionActivity.this);
						}
						@Override
						public void onError(String err) {
						}
        			});
    			}
    		}
    	} else if (requestCode == 212) {
    		if (resultCode == RESULT_OK) {
				// Requests 212 and 213 both treat RESULT_OK as bought and reveal the answer that
				// was asked for, if there is one.
				markBought(1);
				if (answeredQuestionView != null)
					answeredQuestionView.showAnswer();
    		}
    	} else if (requestCode == 213) {
    		if (resultCode == RESULT_OK) {
				markBought(1);
				if (answeredQuestionView != null)
					answeredQuestionView.showAnswer();
    		}
    	}
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(AppResources.Layout.activity_res_paper_question);
		
		TitleBar titleBar = (TitleBar)findViewById(AppResources.Id.titleBar);
		titleBar.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
    	
    	prevButton = (ImageView)findViewById(AppResources.Id.bottombar_prev);
    	prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
    			questionController.showPrevious();				
			}
		});
    	nextButton = (ImageView)findViewById(AppResources.Id.bottombar_next);
    	nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
    			questionController.showNext();				
			}
		});
		
		int index;
		// Saved state wins after a restart, so the user returns to the question they were on
		// rather than the one first opened.
		if (savedInstanceState == null) {
			paper = getIntent().getExtras().getParcelable("paper");
			index = getIntent().getExtras().getInt("index");
		} else {
			paper = savedInstanceState.getParcelable("paper");
			index = savedInstanceState.getInt("index");
		}
		titleBar.setTitle(resource.getTitle());
		
		questionNoView = (TextView)findViewById(AppResources.Id.questionNoText);
		questionNoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				questionController.showQuestionNoPopup(ResPaperQuestionActivity.this);
			}
		});
		
		questionContainer = (ViewGroup)findViewById(AppResources.Id.paper_question_layout);
		questionContainer2 = (ViewGroup)findViewById(AppResources.Id.paper_question_layout2);
		questionController = new PaperQuestionController(this, paper);
		// The listener is set before the first showQuestion so that the first question reaches
		// onShow.
		questionController.setQuestionViewListener(questionViewListener);
		questionController.showQuestion(index);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("paper", paper);
		// The current index is taken from the controller, not the intent, so navigation done on
		// this screen survives a restart.
		outState.putInt("index", questionController.getCurrentIndex());
	}
}
