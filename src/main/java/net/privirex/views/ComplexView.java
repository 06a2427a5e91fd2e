/*
 * Question view for a compound question. init shows the numbered stem, as HTML in a WebView or as
 * plain text, then builds one child QuestionView per sub-question parsed from the options and adds
 * them in order. getAnswer gathers the children's answers into one MultiAnswer, and setAnswer
 * hands a MultiAnswer's children back by position. init must run before setAnswer, getAnswer or
 * setOnViewAnswerListener, since they walk the child list it creates.
 */
package net.privirex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.privirex.AppConfig;
import net.privirex.answer.Answer;
import net.privirex.answer.MultiAnswer;
import net.privirex.res.AppResources;
import net.privirex.model.ComplexQuestion;
import net.privirex.utils.StringUtil;

public class ComplexView extends QuestionView {
	private ArrayList<QuestionView> questionViews;
	private List<ComplexQuestion> questions;

	public ComplexView(Context context) {
		this(context, null);
	}

	public ComplexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				AppResources.layout.view_complex, this, true);
	}

	@Override
	public Answer getAnswer() {
		// Child answers keep the sub-question order, so position i matches the i-th child view.
		ArrayList<Answer> answers = new ArrayList<Answer>();
		for (QuestionView view : questionViews) {
			answers.add(view.getAnswer());
		}
		MultiAnswer answer = new MultiAnswer();
		answer.setQuestion(question);
		answer.setChildren(answers);
		return answer;
	}

	@Override
	public void init() {
		ViewGroup container = (ViewGroup)findViewById(AppResources.id.question_view_layout);
		TextView textView = (TextView)findViewById(AppResources.id.question_view_textview);
		WebView webView = (WebView)findViewById(AppResources.id.question_view_webview);
		String content = (qstnNo != null && !qstnNo.equals("")) ?
				String.format("%s.%s", qstnNo, question.getContent()):question.getContent();
		if (StringUtil.containsHtml(content)) {
			webView.loadDataWithBaseURL("", content, "text/html", "utf-8", "");
			webView.setVisibility(View.VISIBLE);
			// Only one of the two content views stays in the layout; the other is removed rather
			// than hidden.
			container.removeView(textView);
		}
		else {
			textView.setText(content);
			textView.setVisibility(View.VISIBLE);
			container.removeView(webView);
		}
		questions = ComplexQuestion.parseQuestions(question.getOptions());
		questionViews = new ArrayList<QuestionView>();
		int i = 0, length = questions.size();
		for (i = 0; i < length; i++) {
			ComplexQuestion q = questions.get(i);
			QuestionView view = AppConfig.getInstance().getQuestionService().createQuestionView(q.getQuestion(), getContext());
			// Each child takes the parent's view mode, listener and its sub-question's score, and
			// is numbered by position from 1, e.g. the third gets item number "3". These are set
			// before the child's init, which reads them.
			view.setViewMode(this.viewMode);
			view.setQstnScore(q.getScore());
			view.setItemNo(String.format("%d", (i + 1)));
			view.setOnViewAnswerListener(this.listener);
			container.addView(view);
			view.init();
			questionViews.add(view);
		}
	}

	@Override
	public void setOnViewAnswerListener(OnViewAnswerListener listener) {
		super.setOnViewAnswerListener(listener);
		for (QuestionView view : questionViews) {
			view.setOnViewAnswerListener(listener);
		}
	}

	@Override
	public void setAnswer(Answer answer) {
		super.setAnswer(answer);
		MultiAnswer answers = (MultiAnswer) answer;
		if (answer != null) {
			List<Answer> childAnswers = answers.getChildren();
			for (int i = 0; i < questionViews.size(); i++) {
				// Child answers are read by position, so the answer needs at least as many
				// children as there are child views.
				Answer a = childAnswers.get(i);
				questionViews.get(i).setAnswer(a);
			}
		}
	}

	@Override
	public void showAnswer() {
		// Children reveal their answers only while the shared config is in offline mode; otherwise
		// nothing happens.
		if (AppConfig.getInstance().isOfflineMode()) {
			for (QuestionView view : questionViews) {
				view.showAnswer();
			}
		}
	}
}
