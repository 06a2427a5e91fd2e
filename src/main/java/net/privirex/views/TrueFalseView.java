/*
 * Renders a true/false question as two fixed options, the localized "correct" and "incorrect"
 * labels, and records the user's choice. It uses the same parts as the single-choice view: init
 * builds the stem, the options and, in DEFAULT mode, a show/hide-answer toggle, and showAnswer
 * adds the answer, the explanation and the correction buttons. Answers are stored as "1" for the
 * first option and "0" for the second. getAnswer and setAnswer read choiceItems by position 0 and
 * 1, so init must have run first.
 */
package net.privirex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.privirex.AppConfig;
import net.privirex.ExamDataRepository;
import net.privirex.answer.Answer;
import net.privirex.answer.BasicAnswer;
import net.privirex.res.AppResources;
import net.privirex.controls.QLWebView;
import net.privirex.model.CorrectInfo;
import net.privirex.utils.StringUtil;

public class TrueFalseView extends QuestionView {
	/**
	 * Container from init; the stem, the options and any answer views are added to it and removed
	 * from it.
	 */
	private ViewGroup layoutContainer;
	/**
	 * Always holds exactly two views after init: index 0 is "correct" and index 1 is "incorrect".
	 */
	private ArrayList<ChoiceItemView> choiceItems;
	private Button showAnswerButton;
	/**
	 * These three fields are set by showAnswer and set back to null when the answer is hidden;
	 * null means the part is not shown.
	 */
	private TextView answerView;
	private LinearLayout correctButtonsLayout;
	private View explainView;
	/**
	 * Saved so the "my correction" button's listener can show the record found in showAnswer.
	 */
	private CorrectInfo myCorrectInfo;

	public TrueFalseView(Context context) {
		this(context, null);
	}

	public TrueFalseView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// create layout from xml resource
		LayoutInflater.from(context).inflate(
				AppResources.Layout.view_truefalse, this, true);
	}

	@Override
	public Answer getAnswer() {
		BasicAnswer answer = new BasicAnswer();
		answer.setQuestion(question);
		answer.setScore(qstnScore);
		// The second check runs after the first, so if both options were in state 1 the answer
		// would end up "0"; with neither selected, no answer is set.
		if (choiceItems.get(0).getItem().getOptionState() == 1)
			answer.setAnswer("1");
		if (choiceItems.get(1).getItem().getOptionState() == 1)
			answer.setAnswer("0");

		return answer;
	}

	@Override
	public void init() {
		layoutContainer = (ViewGroup) findViewById(AppResources.Id.question_view_layout);
		TextView textView = (TextView) findViewById(AppResources.Id.question_view_textview);
		WebView webView = (WebView) findViewById(AppResources.Id.question_view_webview);
		String content = "";
		// With qstnNo "5" and content "The sky..." the stem becomes "5.The sky..."; a null or
		// empty number adds no prefix.
		if (qstnNo != null && !qstnNo.equals("")) {
			content = String.format("%s.%s", qstnNo, question.getContent());
		} else {
			content = question.getContent();
		}
		// HTML goes into the WebView with table borders added; the view that is not used is
		// removed from the layout.
		if (StringUtil.containsHtml(content)) {
			String html = addTableBorder(content);
			webView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
			webView.setVisibility(View.VISIBLE);

			layoutContainer.removeView(textView);
		} else {
			textView.setText(content);
			textView.setVisibility(View.VISIBLE);

			layoutContainer.removeView(webView);
		}

		choiceItems = new ArrayList<ChoiceItemView>();
		// The option order here fixes the encoding used by getAnswer and setAnswer: position 0
		// means "1" and position 1 means "0".
		String[] options = new String[] {
				getContext().getString(AppResources.StringIds.info_correct),
				getContext().getString(AppResources.StringIds.info_incorrect) };
		int optionCount = 0;
		for (String option : options) {
			final ChoiceItemView choiceItemView = new ChoiceItemView(getContext());
			choiceItemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChoiceItemView selectedItemView = (ChoiceItemView) v;
					// Sets every other option to state 0, so a click leaves only the clicked
					// option selected.
					for (ChoiceItemView choiceItemView : choiceItems) {
						if (choiceItemView == selectedItemView)
							continue;
						choiceItemView.setOptionState(0);
					}

					selectedItemView.setOptionState(1);
				}
			});
			ChoiceItem choiceItem = new ChoiceItem();
			choiceItem.setOptionText(option);
			layoutContainer.addView(choiceItemView);
			choiceItems.add(choiceItemView);
			choiceItemView.setOptionIndex(optionCount);
			choiceItemView.setItem(choiceItem);

			optionCount++;
		}

		if (viewMode == QuestionViewMode.DEFAULT) {
			showAnswerButton = new Button(getContext());
			showAnswerButton.setText(getContext().getString(
					AppResources.StringIds.button_showanswer));
			showAnswerButton.setTextSize(16);
			// Tag "0" means the answer is hidden, and showAnswer changes it to "1".
			showAnswerButton.setTag("0");
			showAnswerButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (showAnswerButton.getTag().equals("0")) {
						// Without a listener the answer is shown locally; otherwise the listener
						// decides, and the tag stays "0" unless it calls showAnswer.
						if (listener == null) {
							// 本地查看
							showAnswer();
						} else {
							// 回调
							listener.onViewAnswer(TrueFalseView.this);
						}
					} else {
						// 隐藏答案
						if (explainView != null) {
							// Removes and clears each view showAnswer added, so showing the answer
							// again does not duplicate them.
							layoutContainer.removeView(explainView);
							explainView = null;
						}
						if (answerView != null) {
							layoutContainer.removeView(answerView);
							answerView = null;
						}
						if (correctButtonsLayout != null) {
							layoutContainer.removeView(correctButtonsLayout);
							correctButtonsLayout = null;
						}
						showAnswerButton.setTag("0");
						showAnswerButton.setText(getContext().getString(AppResources.StringIds.button_showanswer));
					}
					// Reads the tag after either branch, so offline mode is on exactly when the
					// answer is now visible.
					AppConfig.getInstance().setOfflineMode("1".equals(showAnswerButton.getTag()));
				}
			});

			LinearLayout layout = new LinearLayout(getContext());
			layout.setPadding(0, 16, 0, 0);
			layout.addView(showAnswerButton);
			layoutContainer.addView(layout, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		} else if (viewMode == QuestionViewMode.INFO) {
			// INFO mode shows the answer without a toggle; showAnswer's DEFAULT-only part, which
			// needs the toggle button, is skipped.
			showAnswer();
		}
	}

	@Override
	public void setAnswer(Answer originAnswer) {
		super.setAnswer(originAnswer);
		// "1" selects the first option and "0" the second; any other value selects nothing, and
		// neither branch clears a selection already made.
		if (originAnswer != null) {
			ChoiceItemView choiceItemView = choiceItems.get(0);
			if ("1".equals(originAnswer.getAnswer())) {
				choiceItemView
						.setOptionState(1);
			}
			choiceItemView = choiceItems.get(1);
			if ("0".equals(originAnswer.getAnswer())) {
				choiceItemView
						.setOptionState(1);
			}
		}
	}

	@Override
	public void showAnswer() {
		// show refer answer and explain
		answerView = new TextView(getContext());
		// Only a stored answer of exactly "1" is shown as "correct"; any other value is shown as
		// "incorrect".
		String referAnswerText = getContext().getString(
				AppResources.StringIds.info_referanswer)
				+ (question.getAnswers().equals("1") ? getContext().getString(
						AppResources.StringIds.info_correct) : getContext().getString(
						AppResources.StringIds.info_incorrect));
		answerView.setText(referAnswerText);
		answerView.setPadding(0, 8, 0, 8);
		answerView.setTextSize(16);
		layoutContainer.addView(answerView);
		// The explanation is skipped when empty; otherwise it goes into a TextView, or into a
		// QLWebView with table borders if it contains HTML.
		if (!question.getExplain().equals("")) {
			if (!StringUtil.containsHtml(question.getExplain())) {
				TextView explainText = new TextView(getContext());
				explainText.setText(getContext().getString(AppResources.StringIds.info_explain)
						+ question.getExplain());
				explainText.setPadding(0, 8, 0, 8);
				explainText.setTextSize(16);
				layoutContainer.addView(explainText);
				explainView = explainText;
			} else {
				QLWebView webView = new QLWebView(getContext());
				String html = addTableBorder(question.getExplain());
				webView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
				layoutContainer.addView(webView);
				explainView = webView;
			}
		}

		// Checks the mode because showAnswerButton exists only in DEFAULT mode.
		if (viewMode == QuestionViewMode.DEFAULT) {
			showAnswerButton.setTag("1");
			showAnswerButton.setText(getContext().getString(
					AppResources.StringIds.button_hideanswer));

			Button correctButton = new Button(getContext());
			correctButton.setText(getContext().getString(
					AppResources.StringIds.button_correct));
			correctButton.setTextSize(16);
			correctButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showCorrectPopup();
				}
			});

			this.correctButtonsLayout = new LinearLayout(getContext());
			correctButtonsLayout.setPadding(0, 16, 0, 0);
			correctButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);
			correctButtonsLayout.addView(correctButton);

			// The "my correction" button appears only when the repository returns a record for
			// this question id and itemNo.
			myCorrectInfo = new ExamDataRepository().getCorrectInfo(question.getId(),
					itemNo);
			if (myCorrectInfo != null) {
				Button myCorrectButton = new Button(getContext());
				myCorrectButton.setText(getContext().getString(
						AppResources.StringIds.button_mycorrect));
				myCorrectButton.setTextSize(16);
				myCorrectButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showCorrectInfo(myCorrectInfo);
					}
				});
				correctButtonsLayout.addView(myCorrectButton);
			}
			layoutContainer.addView(correctButtonsLayout,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
	}
}
