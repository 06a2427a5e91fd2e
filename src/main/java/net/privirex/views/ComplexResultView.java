/*
 * Result view for a compound question: it shows the parent's numbered, shortened text and then one
 * child result view per sub-question parsed from the question's options. The question must be set,
 * normally through doLayout, before setResult runs, since setResult reads it. Each child view
 * comes from the question service, is added to the container and is then given its own answer and
 * number.
 */
package net.privirex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.privirex.AppConfig;
import net.privirex.answer.Answer;
import net.privirex.answer.MultiAnswer;
import net.privirex.res.AppResources;
import net.privirex.model.ComplexQuestion;

public class ComplexResultView extends QuestionResultView {
	ViewGroup container;
	TextView contentView;

	public ComplexResultView(Context context) {
		this(context, null);
	}

	public ComplexResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(AppResources.layout.view_complex_result, this, true);
		this.container = (ViewGroup) findViewById(AppResources.id.question_result_complex);
		this.contentView = (TextView) findViewById(AppResources.id.question_result_content);
	}

	@Override
	protected void setResult(Answer answer, String itemNo) {
		super.setResult(answer, itemNo);
		// With itemNo "3" the text becomes "3." followed by the content, before shortening; a null
		// or empty itemNo shows the content alone.
		if(itemNo != null && !itemNo.equals(""))
			contentView.setText(formatContent(String.format("%s.%s", itemNo, question.getContent())));
		else
			contentView.setText(formatContent(question.getContent()));
		List<ComplexQuestion> questions = ComplexQuestion.parseQuestions(question.getOptions());
		if (answer != null) {
			// A non-null answer is cast to MultiAnswer. Its children pair with sub-questions by
			// position, so two child answers for three sub-questions leave the third view with a
			// null answer.
			List<Answer> answers = ((MultiAnswer) answer).getChildren();
			int questionCount = questions.size();
			for (int i = 0; i < questionCount; i++) {
				Answer childAnswer = (answers == null || answers.size() <= i) ? null : answers.get(i);
				QuestionResultView view = AppConfig.getInstance().getQuestionService().createResultView(questions.get(i).getQuestion(), getContext());
				container.addView(view);
				view.setResult(childAnswer, questions.get(i).getQstnNo());
			}
		} else {
			// With no answer at all every sub-result gets null, which the base
			// getResultImageResource maps to the incorrect image.
			int questionCount = questions.size();
			for (int i = 0; i < questionCount; i++) {
				QuestionResultView view = AppConfig.getInstance().getQuestionService().createResultView(questions.get(i).getQuestion(), getContext());
				container.addView(view);
				view.setResult(null, questions.get(i).getQstnNo());
			}
		}

	}
}
