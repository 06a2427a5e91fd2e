/*
 * Multiple-choice question view: init shows the stem, turns the '|'-separated options into
 * check-box ChoiceItemViews and, in DEFAULT mode, adds a button that shows or hides the reference
 * answer; in INFO mode the answer is shown at once. Answers travel as letters: getAnswer joins the
 * letters of checked options with commas, and setAnswer checks each option whose letter occurs in
 * the stored answer. The show/hide button's tag ("0" hidden, "1" shown) and the shared config's
 * offline flag are kept in step. init must run before setAnswer, getAnswer or showAnswer, which
 * use the views it builds.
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

public class MultiChoiceView extends QuestionView {
	private ArrayList<ChoiceItemView> choiceViews;
	private CorrectInfo correctInfo;
	private TextView answerView;
	private View explainView;
	/**
	 * Holds the stem, the options and every view showAnswer adds, so the hide branch can remove
	 * those again.
	 */
	private ViewGroup container;
	private Button showButton;
	private LinearLayout correctLayout;

	public MultiChoiceView(Context context) {
		this(context, null);
	}

	public MultiChoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(AppResources.layout.view_multichoice, this, true);
	}

	@Override
	public Answer getAnswer() {
		// The option index maps straight to a letter, so index 0 is "A"; the table covers seven
		// options, A to G.
		String[] optchar = { "A", "B", "C", "D", "E", "F", "G" };
		StringBuffer sb = new StringBuffer();
		for (ChoiceItemView view : choiceViews) {
			if (view.getItem().getOptionState() == 1) {
				// Checked options 0 and 2 give "A,C"; with none checked the answer is the empty
				// string.
				if (sb.length() > 0)
					sb.append(",");
				sb.append(optchar[view.getOptionIndex()]);
			}
		}
		BasicAnswer answer = new BasicAnswer();
		answer.setQuestion(question);
		answer.setScore(qstnScore);
		answer.setAnswer(sb.toString());
		return answer;
	}

	@Override
	public void init() {
		container = (ViewGroup) findViewById(AppResources.id.question_view_layout);
		TextView textView = (TextView) findViewById(AppResources.id.question_view_textview);
		WebView webView = (WebView) findViewById(AppResources.id.question_view_webview);
		String content = (qstnNo != null && !qstnNo.equals("")) ? String.format("%s.%s", qstnNo, question.getContent())
				: question.getContent();
		if (StringUtil.containsHtml(content)) {
			webView.loadDataWithBaseURL("", addTableBorder(content), "text/html", "utf-8", "");
			webView.setVisibility(View.VISIBLE);
			container.removeView(textView);
		} else {
			textView.setText(content);
			textView.setVisibility(View.VISIBLE);
			container.removeView(webView);
		}
		choiceViews = new ArrayList<ChoiceItemView>();
		// split takes a regex, so the bar is escaped; "x|y|z" gives three options.
		String[] items = question.getOptions().split("\\|");
		int i = 0;
		for (String s : items) {
			ChoiceItemView view = new ChoiceItemView(getContext());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ChoiceItemView view = (ChoiceItemView) v;
					// Type 1 items toggle in setOptionState, so each tap flips the check even
					// though 1 is passed.
					view.setOptionState(1);
				}
			});

			ChoiceItem item = new ChoiceItem();
			item.setOptionText(s);
			item.setOptionType(1);
			container.addView(view);

			choiceViews.add(view);
			// The item is new with state 0, so each option starts unchecked; the index is set
			// before setItem draws it.
			view.setOptionIndex(i);
			view.setItem(item);
			i++;
		}
		if (viewMode == QuestionViewMode.DEFAULT) {
			showButton = new Button(getContext());
			showButton.setText(getContext().getString(AppResources.string.button_showanswer));
			showButton.setTextSize(16);
			showButton.setTag("0");
			showButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tag "0" means hidden: a listener, if set, decides what happens, otherwise
					// the answer is shown here. Tag "1" removes each view showAnswer added and
					// resets the button.
					if (showButton.getTag().equals("0")) {
						if (listener == null)
							showAnswer();
						else
							listener.onViewAnswer(MultiChoiceView.this);
					} else {
						if (explainView != null) {
							container.removeView(explainView);
							explainView = null;
						}
						if (answerView != null) {
							container.removeView(answerView);
							answerView = null;
						}
						if (correctLayout != null) {
							container.removeView(correctLayout);
							correctLayout = null;
						}
						showButton.setTag("0");
						showButton.setText(getContext().getString(AppResources.string.button_showanswer));
					}
					// Offline mode ends up on only if the answer is shown when the click finishes;
					// a listener that did not call showAnswer during the click leaves the tag at
					// "0" and turns it off.
					AppConfig.getInstance().setOfflineMode("1".equals(showButton.getTag()));
				}
			});
			LinearLayout layout = new LinearLayout(getContext());
			layout.setPadding(0, 16, 0, 0);
			layout.addView(showButton);
			container.addView(layout, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		} else if (viewMode == QuestionViewMode.INFO)
			showAnswer();
	}

	@Override
	public void setAnswer(Answer answer) {
		super.setAnswer(answer);
		// A letter counts as chosen if it appears anywhere in the answer string, so "A,C" marks
		// options A and C; a null answer leaves all options as they are.
		if (answer != null) {
			String[] optchar = { "A", "B", "C", "D", "E", "F", "G" };
			for (ChoiceItemView view : choiceViews) {
				String opt = optchar[view.getOptionIndex()];
				if (answer.getAnswer().indexOf(opt) >= 0)
					view.setOptionState(1);
			}
		}
	}

	@Override
	public void showAnswer() {
		// Each call adds new views; the fields keep the latest ones so the hide branch can remove
		// them.
		answerView = new TextView(getContext());
		answerView.setText(getContext().getString(AppResources.string.info_referanswer) + question.getAnswers());
		answerView.setPadding(0, 8, 0, 8);
		answerView.setTextSize(16);
		container.addView(answerView);
		// An empty explanation adds nothing; plain text goes into a TextView, HTML into a
		// QLWebView with table borders added.
		if (!question.getExplain().equals("")) {
			if (!StringUtil.containsHtml(question.getExplain())){
				TextView tv = new TextView(getContext());
				tv.setText(getContext().getString(AppResources.string.info_explain) +
						question.getExplain());
				tv.setPadding(0, 8, 0, 8);
				tv.setTextSize(16);
				container.addView(tv);
				explainView = tv;
			}
			else {
				WebView wv = new QLWebView(getContext());
				wv.loadDataWithBaseURL("", addTableBorder(question.getExplain()), "text/html", "utf-8", "");
				container.addView(wv);
				explainView = wv;
			}
		}
		// Only DEFAULT mode has the show button, so only there is it switched to "hide" and the
		// correction buttons added.
		if (viewMode == QuestionViewMode.DEFAULT) {
			showButton.setTag("1");
			showButton.setText(getContext().getString(AppResources.string.button_hideanswer));

			Button btnCorrect = new Button(getContext());
			btnCorrect.setText(getContext().getString(AppResources.string.button_correct));
			btnCorrect.setTextSize(16);
			btnCorrect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showCorrectPopup();
				}
			});
			correctLayout = new LinearLayout(getContext());
			correctLayout.setPadding(0, 16, 0, 0);
			correctLayout.addView(btnCorrect);

			ExamDataRepository repository = new ExamDataRepository();
			// A stored correction for this question and item number adds a second button that
			// shows it; with none, only the correction button appears.
			correctInfo = repository.getCorrectInfo(question.getId(), itemNo);
			if (correctInfo != null) {
				Button btnMyCorrect = new Button(getContext());
				btnMyCorrect.setText(getContext().getString(AppResources.string.button_mycorrect));
				btnMyCorrect.setTextSize(16);
				btnMyCorrect.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showCorrectInfo(correctInfo);
					}
				});
				correctLayout.addView(btnMyCorrect);
			}
			container.addView(correctLayout, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
	}
}
