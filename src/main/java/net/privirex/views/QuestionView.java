/*
 * Base for question views: callers set the question, number, score, mode and listener, then call
 * init, which each subclass uses to build its layout from those fields. It also opens the two
 * popups shared by subclasses, a correction form and a view of a saved correction, both shown full
 * screen over the activity's root view. Only one popup is held at a time: opening either dismisses
 * the current one, and closing it clears the field.
 */
package net.privirex.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.privirex.answer.Answer;
import net.privirex.res.AppResources;
import net.privirex.model.CorrectInfo;
import net.privirex.model.Question;
import net.privirex.popups.CorrectPopup;
import net.privirex.popups.PopupFactory;

public abstract class QuestionView extends LinearLayout {
	/**
	 * Shown before the question text, as in "3." followed by the content.
	 */
	protected String qstnNo;
	protected float qstnScore;
	protected Question question;
	/**
	 * One of the QuestionViewMode values.
	 */
	protected int viewMode;
	protected Answer answer;
	/**
	 * Position of a sub-question within a compound one, e.g. "2"; passed with the question id to
	 * look up or show corrections.
	 */
	protected String itemNo;
	/**
	 * Told when the user asks to see the answer; when it is null, MultiChoiceView shows the answer
	 * itself.
	 */
	protected OnViewAnswerListener listener;
	private PopupWindow popupWindow;
	private CorrectPopup correctPopup;
	
	public QuestionView(Context context) {
		this(context, null);
	}
	
	public QuestionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private String resultText(String s){
		// For type 1 questions a stored "1" reads as correct and anything else as incorrect; other
		// types show the answer as is.
		if(question.getType() == 1)
			return s.equals("1") ? getContext().getString(AppResources.string.info_correct)
					: getContext().getString(AppResources.string.info_incorrect);
		return s;
	}
	
	protected String addTableBorder(String s) {
		// Gives every HTML table a border, e.g. "<table class=x>" becomes "<table border="1"
		// class=x>".
		return s.replace("<table", "<table border=\"1\"");
	}
	
	protected void showCorrectPopup() {
		if (popupWindow != null)
			popupWindow.dismiss();
		correctPopup = PopupFactory.createCorrectPopup(getContext(), new CorrectPopup.CorrectListener() {
			@Override
			public void onClose() {
				// Closing and saving end the same way: the popup is dismissed and the field
				// cleared so a later open starts fresh.
				popupWindow.dismiss();
				popupWindow = null;
			}
			
			@Override
			public void onSaved() {
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		correctPopup.showQuestion(question, itemNo);
		popupWindow = new PopupWindow(correctPopup, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		// The context must be an Activity; the root of its content view anchors the popup.
		Activity activity = (Activity)getContext();
		View rootView = activity.findViewById(android.R.id.content).getRootView();
		popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
	}
	
	protected void showCorrectInfo(CorrectInfo correct) {
		if (popupWindow != null)
			popupWindow.dismiss();
		View view = LayoutInflater.from(getContext()).inflate(
				AppResources.layout.popup_correct_info, null, false);
		TextView textView = (TextView)view.findViewById(AppResources.id.correct_answer);
		textView.setText(getContext().getString(AppResources.string.info_youranswer) + resultText(correct.getAnswer()));
		textView = (TextView)view.findViewById(AppResources.id.correct_explain);
		textView.setText(getContext().getString(AppResources.string.info_yourexplain) + correct.getExplain());
		
		popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		// Tapping the dialog frame closes the popup and clears the field.
		view.findViewById(AppResources.id.dialog_frame).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		Activity activity = (Activity)getContext();
		View rootView = activity.findViewById(android.R.id.content).getRootView();
		popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
	}
	
	public Answer getAnswer() {
		return answer;
	}

	public String getItemNo() {
		return itemNo;
	}
	
	public String getQstnNo() {
		return qstnNo;
	}

	public float getQstnScore() {
		return qstnScore;
	}

	public Question getQuestion() {
		return question;
	}
	
	public int getViewMode() {
		return viewMode;
	}
	
	public abstract void init();
	
	public void setAnswer(Answer answer) {
		this.answer = answer;
	}
	
	public void setItemNo(String itemNo) {
		this.itemNo = itemNo;
	}
	
	public void setOnViewAnswerListener(OnViewAnswerListener listener) {
		this.listener = listener;
	}
	
	public void setQstnNo(String qstnNo) {
		this.qstnNo = qstnNo;
	}

	public void setQstnScore(float qstnScore) {
		this.qstnScore = qstnScore;
	}

	public void setQuestion(Question q) {
		this.question = q;
	}
	
	public void setViewMode(int viewMode) {
		this.viewMode = viewMode;
	}
	
	public abstract void showAnswer();
	
	public interface OnViewAnswerListener {
		public void onViewAnswer(QuestionView view);
	}

	/**
	 * Constants for viewMode; in MultiChoiceView DEFAULT adds the show/hide answer button and the
	 * correction buttons.
	 */
	public class QuestionViewMode {
		public static final int DEFAULT = 0;
		public static final int TEST = 1;
		public static final int CORRECT = 2;
		// 应该显示代答案，还应该显示解析，不能做正确，不显示“显示”按钮
		public static final int INFO = 3;
	}
}
