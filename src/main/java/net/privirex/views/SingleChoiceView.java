/*
 * Renders a single-choice question and records which option the user picked. init fills the
 * inflated layout with the question text, one ChoiceItemView per option, and a show/hide-answer
 * toggle in DEFAULT mode; in INFO mode it shows the answer at once instead. A click sets the
 * clicked option to state 1 and every other option to 0. getAnswer and setAnswer convert between
 * an option's index and a letter label. Both loop over choiceItems, which init creates, so init
 * must run before either is called. showAnswer adds the answer, the explanation and the correction
 * buttons, and keeps them in fields so the toggle can remove them.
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

public class SingleChoiceView extends QuestionView {
	/**
	 * Found in init; every view this class adds or removes at run time goes into this container.
	 */
	private ViewGroup layoutContainer;
	/**
	 * Holds the option views in display order, and each view's option index equals its position
	 * here.
	 */
	private ArrayList<ChoiceItemView> choiceItems;
	private Button showAnswerButton;
	/**
	 * answerView, correctButtonsLayout and explainView are set by showAnswer and set back to null
	 * by the hide branch, so null means the part is not on screen.
	 */
	private TextView answerView;
	private LinearLayout correctButtonsLayout;
	private View explainView;
	/**
	 * Filled by showAnswer in DEFAULT mode and read later by the "my correction" button's click
	 * listener.
	 */
	private CorrectInfo myCorrectInfo;

	public SingleChoiceView(Context context) {
		this(context, null);
	}

	public SingleChoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// create layout from xml resource
		LayoutInflater.from(context).inflate(
				AppResources.Layout.view_singlechoice, this, true);
	}

	@Override
	public Answer getAnswer() {
		// Maps option index 0 to 6 onto a letter; an option at index 7 or beyond has no label
		// here.
		String[] optionLabels = new String[] { "A", "B", "C", "D", "E", "F", "G" };

		BasicAnswer answer = new BasicAnswer();
		answer.setQuestion(question);
		answer.setScore(qstnScore);
		// The first option in state 1 gives the answer, for example index 2 gives "C"; if none is
		// in state 1, setAnswer is never called on the result.
		for (ChoiceItemView choiceItemView : choiceItems) {
			if (choiceItemView.getItem().getOptionState() == 1) {
				int itemIndex = choiceItemView.getOptionIndex();
				answer.setAnswer(optionLabels[itemIndex]);
				break;
			}
		}
		return answer;
	}

	@Override
	public void init() {
		layoutContainer = (ViewGroup) findViewById(AppResources.Id.question_view_layout);
		TextView textView = (TextView) findViewById(AppResources.Id.question_view_textview);
		WebView webView = (WebView) findViewById(AppResources.Id.question_view_webview);
		String content = "";
		// Prefixes the question number, so number "3" and content "Which..." give "3.Which..."; a
		// null or empty number leaves the content unchanged.
		if (qstnNo != null && !qstnNo.equals("")) {
			content = String.format("%s.%s", qstnNo, question.getContent());
		} else {
			content = question.getContent();
		}
		// Only one of the two stem views stays; the other is removed from the container so it
		// takes no space.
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
		// Options arrive as one pipe-separated string, and the pipe is escaped because split takes
		// a regex; "x|y|z" makes three options, and trailing empty pieces are dropped by split.
		String[] options = question.getOptions().split("\\|");
		int optionCount = 0;
		for (String option : options) {
			final ChoiceItemView choiceItemView = new ChoiceItemView(getContext());
			choiceItemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChoiceItemView selectedItemView = (ChoiceItemView) v;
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
			// The index set here, not the option text, is what getAnswer and setAnswer use to pick
			// a label.
			choiceItemView.setOptionIndex(optionCount);
			choiceItemView.setItem(choiceItem);
			
			optionCount++;
		}

		if (viewMode == QuestionViewMode.DEFAULT) {
			showAnswerButton = new Button(getContext());
			showAnswerButton.setText(getContext().getString(
					AppResources.StringIds.button_showanswer));
			showAnswerButton.setTextSize(16);
			// The tag stores the toggle state: "0" while the answer is hidden and "1" once
			// showAnswer has run.
			showAnswerButton.setTag("0");
			showAnswerButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (showAnswerButton.getTag().equals("0")) {
						// With no listener the answer is shown here; with a listener the tag
						// changes only if that listener ends up calling showAnswer.
						if (listener == null) {
							// 本地查看
							showAnswer();
						} else {
							// 回调
							listener.onViewAnswer(SingleChoiceView.this);
						}
					} else {
						// 隐藏答案
						if (explainView != null) {
							// Removes each view showAnswer added and clears its field, so the next
							// showAnswer builds them again instead of adding them twice.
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
					// Runs after either branch and reads the tag as it is now, so offline mode is
					// on only while the answer is shown.
					AppConfig.getInstance().setOfflineMode("1".equals(showAnswerButton.getTag()));
				}
			});

			// Wraps the button in a layout to give it a 16-pixel top padding.
			LinearLayout layout = new LinearLayout(getContext());
			layout.setPadding(0, 16, 0, 0);
			layout.addView(showAnswerButton);
			layoutContainer.addView(layout, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		} else if (viewMode == QuestionViewMode.INFO) {
			// INFO mode has no toggle button, and showAnswer skips its DEFAULT-only part, which
			// needs that button.
			showAnswer();
		}
	}

	@Override
	public void setAnswer(Answer originAnswer) {
		super.setAnswer(originAnswer);
		// Selects the option whose letter equals the stored answer; it does not clear other
		// options, and a null answer or one with no matching letter selects nothing.
		if (originAnswer != null) {
			String[] optionLabels = new String[] { "A", "B", "C", "D", "E", "F", "G" };
			for (ChoiceItemView choiceItemView : choiceItems) {
				if (optionLabels[choiceItemView.getOptionIndex()].equals(originAnswer.getAnswer())) {
					choiceItemView.setOptionState(1);
					break;
				}
			}
		}
	}

	@Override
	public void showAnswer() {
		// show refer answer and explain
		answerView = new TextView(getContext());
		answerView.setText(getContext().getString(AppResources.StringIds.info_referanswer) + question.getAnswers());
		answerView.setPadding(0, 8, 0, 8);
		answerView.setTextSize(16);
		layoutContainer.addView(answerView);
		// An empty explanation adds nothing; HTML goes into a QLWebView with table borders added,
		// and other text goes into a plain TextView.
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

		// The button updates are guarded by this mode check because showAnswerButton is created
		// only in DEFAULT mode.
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

			correctButtonsLayout = new LinearLayout(getContext());
			correctButtonsLayout.setPadding(0, 16, 0, 0);
			correctButtonsLayout.addView(correctButton);

			// Correction info is looked up by question id and itemNo each time; the "my
			// correction" button is added only when a record exists.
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
