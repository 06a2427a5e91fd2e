/*
 * Shows the result of one simple question as plain text: the question with an optional number
 * prefix, the user's answer, the reference answer and a result image. Both answers pass through
 * localizeAnswer before display, so stored codes such as "1" and "0" appear as readable labels.
 */
package net.privirex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import net.privirex.answer.Answer;
import net.privirex.res.AppResources;
import net.privirex.utils.StringUtil;

public class SimpleResultView extends QuestionResultView
{
	private TextView contentView;

	private TextView answerView;

	private TextView userAnswerView;

	private ImageView resultImage;

	public SimpleResultView(Context context)
	{
		this(context, null);
	}

	public SimpleResultView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		LayoutInflater.from(context).inflate(AppResources.Layout.view_simple_result, this, true);

		contentView = (TextView) this.findViewById(AppResources.Id.question_result_content);
		answerView = (TextView) this.findViewById(AppResources.Id.question_result_answer);
		userAnswerView = (TextView) this.findViewById(AppResources.Id.question_result_useranswer);
		resultImage = (ImageView) this.findViewById(AppResources.Id.question_result_image);
	}

	/**
	 * Maps null to an empty string, "1" to the correct label and "0" to the incorrect label. It
	 * strips markup from HTML text and returns anything else unchanged; for example, a stored
	 * answer of "0" is shown as the incorrect label.
	 */
	private String localizeAnswer(String answer)
	{
		if (answer == null)
		{
			answer = "";
		}
		else if (answer.equals("1"))
		{
			answer = getContext().getString(AppResources.StringIds.info_correct);
		}
		else if (answer.equals("0"))
		{
			answer = getContext().getString(AppResources.StringIds.info_incorrect);
		}
		else if (StringUtil.containsHtml(answer))
		{
			answer = StringUtil.stripHtml(answer);
		}
		return answer;
	}

	@Override
	protected void setResult(Answer ans, String qstnNo)
	{
		super.setResult(ans, qstnNo);

		// A non-empty number is joined with a dot, so number 2 and content xyz give 2.xyz.
		if (qstnNo != null && !qstnNo.equals(""))
		{
			String content = String.format("%s.%s", qstnNo, question.getContent());
			contentView.setText(formatContent(content));
		}
		else
		{
			contentView.setText(formatContent(question.getContent()));
		}
		// With no answer, only the label prefix is shown.
		userAnswerView.setText(getContext().getString(AppResources.StringIds.info_youranswer) + (ans != null ? localizeAnswer(ans.getAnswer()) : ""));
		answerView.setText(getContext().getString(AppResources.StringIds.info_referanswer) + localizeAnswer(question.getAnswers()));

		// An image id of 0 or less leaves the result image unset.
		int id = getResultImageResource();
		if (id > 0)
			resultImage.setImageResource(id);
	}
}
