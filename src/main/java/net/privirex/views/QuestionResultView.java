/*
 * Base for views that show a question's result: doLayout stores the question and then calls
 * setResult, which subclasses extend to draw themselves. It also shortens question text for
 * display and maps an answer's status to a result image.
 */
package net.privirex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import net.privirex.answer.Answer;
import net.privirex.res.AppResources;
import net.privirex.model.Question;
import net.privirex.utils.StringUtil;

public abstract class QuestionResultView extends LinearLayout {
	protected Question question;
	protected Answer answer;
	protected String qstnNo;
	
	public QuestionResultView(Context context) {
		this(context, null);
	}
	
	public QuestionResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * HTML is cut to 100 characters after &nbsp; becomes a space. Plain text is cut to 2 lines.
	 */
	protected String formatContent(String s) {
		return StringUtil.containsHtml(s) ?
				StringUtil.truncate(s.replace("&nbsp;", " "), 100) :
				StringUtil.truncateLines(s, 2);
	}
	
	protected void setResult(Answer answer, String qstnNo) {
		this.answer = answer;
		this.qstnNo = qstnNo;
	}
	
	public void doLayout(Question question, Answer answer, String itemNo) {
		this.question = question;
		// The question is stored first because subclass versions of setResult read it.
		setResult(answer, itemNo);
	}

	public Question getQuestion() {
		return question;
	}
	
	protected int getResultImageResource() {
		int result = 0;
		// No answer counts as incorrect; status 1 is correct, 2 incorrect, and any other status
		// returns 0, meaning no image resource.
		if(answer == null)
			result = AppResources.drawable.incorrect;
		else
			switch (answer.getStatus()) {
			case 1:
				result = AppResources.drawable.correct;
				break;
			case 2:
				result = AppResources.drawable.incorrect;
				break;
			}
		return result;
	}
	
	public void setQuestion(Question q) {
		this.question = q;
	}
}
