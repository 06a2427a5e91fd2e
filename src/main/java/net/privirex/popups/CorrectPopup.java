/*
 * A popup view in which the user proposes a corrected answer for a question. showQuestion must run
 * first: it stores the question and item number and embeds a QuestionView in correction mode.
 * submit then reads the answer from that view, rejects an empty answer or one equal to the
 * reference answer, and sends a CorrectInfo through UserController while a progress box is shown.
 * PopupFactory wires the close and submit buttons.
 */
package net.privirex.popups;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import net.privirex.AppConfig;
import net.privirex.answer.Answer;
import net.privirex.res.AppResources.Id;
import net.privirex.res.AppResources.Layout;
import net.privirex.res.AppResources.StringIds;
import net.privirex.controllers.UserController;
import net.privirex.controls.MessageBox;
import net.privirex.controls.ProgressBox;
import net.privirex.model.CorrectInfo;
import net.privirex.model.Question;
import net.privirex.views.QuestionView;

/**
 * 试题纠错的界面定义。
 */
public class CorrectPopup extends LinearLayout {
	private ProgressBox progressBox;
	private QuestionView questionView;
	private ViewGroup questionLayout;
	private EditText explainEditor;
	private Question question;
	private String itemNo;
	
	public CorrectPopup(Context context) {
		this(context, null);
	}
	
	public CorrectPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(Layout.popup_correct, this, true);
		
		questionLayout = (ViewGroup) findViewById(Id.question_layout);
		explainEditor = (EditText) findViewById(Id.explain_editor);
		// The context is cast to Activity here and in submit, so the popup can only be built from
		// an Activity context.
		progressBox = new ProgressBox((Activity) context);
	}
	
	/**
	 * 界面初始化。
	 */
	public void showQuestion(Question question, String itemNo) {
		this.question = question;
		this.itemNo = itemNo;
		
		// The question service chooses the concrete QuestionView for this question.
		questionView = AppConfig.getInstance().getQuestionService().createQuestionView(question, getContext());
		// 纠错模式
		questionView.setViewMode(QuestionView.QuestionViewMode.CORRECT);
		
		questionLayout.addView(questionView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		questionView.init();
	}
	
	/**
	 * 提交要修改的内容。
	 */
	public void submit(final CorrectListener listener) {
		Answer answer = questionView.getAnswer();
		// The checks run in order: a null or empty answer is refused first, then an answer equal
		// to the reference ignoring case. For example, with reference "AB", a chosen answer of
		// "ab" is refused.
		if (answer == null || answer.getAnswer() == null
				|| answer.getAnswer().length() == 0) {
			MessageBox.show((Activity) getContext(), getContext().getString(StringIds.info_prompt), "请选择或输入答案！");
			return;
		} else if (answer.getAnswer().equalsIgnoreCase(question.getAnswers())) {
			MessageBox.show((Activity) getContext(), getContext().getString(StringIds.info_prompt), "选择的答案不能与参考答案一致！");
			return;
		}
		
		progressBox.show(getContext().getString(StringIds.info_submit));
		
		// The report carries the question id, the item number given to showQuestion, the question
		// text, the proposed answer and the free-text explanation, which may be empty.
		CorrectInfo info = new CorrectInfo();
		info.setQuestionId(question.getId());
		info.setItemNo(itemNo);
		info.setContent(question.getContent());
		info.setAnswer(answer.getAnswer());
		info.setExplain(explainEditor.getText().toString());
		
		UserController uc = new UserController();
		uc.submitCorrection(getContext(), info, new UserController.UserActionListener() {
			@Override
			public void onError(String error) {
				// Both callbacks dismiss the progress box before showing their message, so it is
				// gone before the reply is shown.
				progressBox.dismiss();
				MessageBox.show((Activity) getContext(), getContext().getString(StringIds.info_prompt), error);
			}

			@Override
			public void onSuccess(Object obj) {
				progressBox.dismiss();
				MessageBox.show((Activity) getContext(), getContext().getString(StringIds.info_prompt),
						"提交成功，谢谢您的反馈，工作人员将会对提交的信息进行处理。",
						new OnClickListener() {
							@Override
							public void onClick(View view) {
								// onSaved fires only when the user closes the success message, not
								// when the reply arrives. A null listener is allowed here.
								if (listener != null) listener.onSaved();
							}
						});
			}
		});
	}
	
	public interface CorrectListener {
		void onClose();
		void onSaved();
	}
}
