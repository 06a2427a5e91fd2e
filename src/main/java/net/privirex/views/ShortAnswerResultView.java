/*
 * Shows the result of one short-answer question: the question text with an optional number prefix,
 * the user's answer, the reference answer and a result image. It reads the inherited question
 * after the inherited setResult runs. When an answer is passed in, tapping the image opens a
 * dialog in which the user marks it correct or incorrect. That choice goes through
 * applyResultImage, which stores a blank count on the inherited answer and redraws the image.
 */
package net.privirex.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import net.privirex.answer.Answer;
import net.privirex.res.AppResources;
import net.privirex.utils.StringUtil;

public class ShortAnswerResultView extends QuestionResultView
{
	private TextView contentView;

	private TextView answerView;

	private TextView userAnswerView;

	private WebView answerWeb;

	private ImageView resultImage;

	public ShortAnswerResultView(Context context)
	{
		this(context, null);
	}

	public ShortAnswerResultView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		LayoutInflater.from(context).inflate(AppResources.Layout.view_shortanswer_result, this, true);

		contentView = (TextView) this.findViewById(AppResources.Id.question_result_content);
		answerView = (TextView) this.findViewById(AppResources.Id.question_result_answer);
		answerWeb = (WebView) this.findViewById(AppResources.Id.question_result_answerweb);
		userAnswerView = (TextView) this.findViewById(AppResources.Id.question_result_useranswer);
		resultImage = (ImageView) this.findViewById(AppResources.Id.question_result_image);
	}

	/**
	 * Records the user's own judgement as a blank count of 1 or 2 on the inherited answer, then
	 * redraws the image. An id of 0 or less leaves the image unchanged.
	 */
	private void applyResultImage(int blanks)
	{
		answer.setBlankCount(blanks);
		int id = getResultImageResource();
		if (id > 0)
			resultImage.setImageResource(id);
	}
	
	/**
	 * Inserts border="1" after every occurrence of <table; for example, <table class="a"> becomes
	 * <table border="1" class="a">, so tables drawn in the WebView get visible borders.
	 */
	private String addTableBorder(String content)
	{
		return content.replace("<table", "<table border=\"1\"");
	}

	@Override
	protected void setResult(Answer ans, String qstnNo)
	{
		super.setResult(ans, qstnNo);

		if (ans != null)
		{
			// The judging listener is attached only when an answer was passed.
			// setCancelable(false) means the dialog closes only through its correct or incorrect
			// button.
			resultImage.setOnClickListener(new OnClickListener()
			{
				public void onClick(View view)
				{
					AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(getContext().getString(AppResources.StringIds.info_determine))
							.setCancelable(false).setPositiveButton(getContext().getString(AppResources.StringIds.info_correct), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									applyResultImage(1);
									dialog.dismiss();
								}
							}).setNegativeButton(getContext().getString(AppResources.StringIds.info_incorrect), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									applyResultImage(2);
									dialog.dismiss();
								}
							}).create();
					dialog.show();
				}
			});
		}

		// A non-empty number is joined to the content with a dot; for example, number 3 and
		// content abc give 3.abc.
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
		userAnswerView.setText(getContext().getString(AppResources.StringIds.info_youranswer) + (ans != null ? formatContent(ans.getAnswer()) : ""));
		// An HTML reference answer goes to the WebView after the reference label and a <br/>, and
		// a plain one goes to the TextView. Only the chosen view is made visible here.
		if (StringUtil.containsHtml(question.getAnswers()))
		{
			answerWeb.setVisibility(View.VISIBLE);
			answerWeb.loadDataWithBaseURL("", addTableBorder(getContext().getString(AppResources.StringIds.info_referanswer) + "<br/>" + question.getAnswers()), "text/html", "utf-8", "");
		}
		else
		{
			answerView.setVisibility(View.VISIBLE);
			answerView.setText(getContext().getString(AppResources.StringIds.info_referanswer) + question.getAnswers());
		}

		// An image id of 0 or less leaves the result image as it was.
		int id = getResultImageResource();
		if (id > 0)
			resultImage.setImageResource(id);
	}
}
