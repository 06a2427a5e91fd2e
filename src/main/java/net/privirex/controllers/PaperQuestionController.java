/*
 * Steps through a test paper's questions one at a time for viewing, without recording answers. It
 * offers two full-screen popups: a question-number grid for jumping and a note editor for the
 * current question. Both constructors flatten the paper into one ordered question list.
 * showQuestion builds a fresh view for an index and hands it to the QuestionViewListener, which
 * must be set first. The two popups share one PopupWindow field, so opening either dismisses
 * whichever is showing.
 */
package net.privirex.controllers;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import net.privirex.AppConfig;
import net.privirex.model.Note;
import net.privirex.model.RTestPaper;
import net.privirex.model.TestPaper;
import net.privirex.model.TestPaperQuestion;
import net.privirex.model.TestPaperSection;
import net.privirex.popups.NotePopup;
import net.privirex.popups.NotePopup.NoteListener;
import net.privirex.popups.PopupFactory;
import net.privirex.popups.QuestionNoPopup;
import net.privirex.popups.QuestionNoPopup.QuestionNoListener;
import net.privirex.utils.StringUtil;
import net.privirex.views.QuestionView;

public class PaperQuestionController {
	private Context context;
	private NotePopup notePopup;
	private QuestionNoPopup questionNoPopup;
	private PopupWindow questionPopup;
	private QuestionView questionView;
	private QuestionViewListener listener;

	private RTestPaper paper;
	private TestPaper testPaper;

	private List<TestPaperQuestion> questions;
	private int questionCount;
	private int currentIndex;

	public PaperQuestionController(Context context, RTestPaper paper) {
		this.context = context;

		this.paper = paper;
		this.questions = new ArrayList<TestPaperQuestion>();
		// Only a hasSection value of 1 reads sections; any other value uses the paper's flat
		// question list. The TestPaper constructor always reads sections.
		if (this.paper.getHasSection() == 1) {
			for (TestPaperSection sectionBean : paper.getSections()) {
				this.questions.addAll(sectionBean.getQuestions());
			}
		}
		else {
			this.questions.addAll(this.paper.getQuestions());
		}
		this.questionCount = this.questions.size();
	}

	public PaperQuestionController(Context context, TestPaper testPaper) {
		this.context = context;
		this.testPaper = testPaper;

		this.questions = new ArrayList<TestPaperQuestion>();
		for (TestPaperSection sectionBean : testPaper.getSections()) {
			this.questions.addAll(sectionBean.getQuestions());
		}
		this.questionCount = this.questions.size();
	}

	public int getQuestionCount() {
		return this.questionCount;
	}

	public void showQuestion(int index) {
		// Out-of-range indices are ignored, so showPrevious on the first question and showNext on
		// the last do nothing.
		if (index < 0 || index >= this.questions.size()) {
			return;
		}
		this.currentIndex = index;

		TestPaperQuestion question = this.questions.get(this.currentIndex);
		this.questionView = AppConfig.getInstance().getQuestionService().createQuestionView(question.getQuestion(), this.context);
		this.questionView.init();

		this.listener.onShow(this.questionView, this.currentIndex);
	}

	public void showQuestionNoPopup(Activity context) {
		if (this.questionPopup != null) {
			this.questionPopup.dismiss();
		}

		// The number popup and its listener are built once and keep the question list from the
		// first call; a new PopupWindow wraps that view on every call.
		if (this.questionNoPopup == null) {
			this.questionNoPopup = PopupFactory.createQuestionNoPopup(context, new QuestionNoListener() {
				@Override
				public void onClose() {
					PaperQuestionController.this.questionPopup.dismiss();
				}

				@Override
				public void onGoto(int index) {
					PaperQuestionController.this.showQuestion(index);
					PaperQuestionController.this.questionPopup.dismiss();
				}
			});
			this.questionNoPopup.showQuestions(this.questions);
		}

		this.questionPopup = new PopupWindow(this.questionNoPopup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

		// The popup is anchored to the window's root view and centred.
		ViewGroup viewgroup = (ViewGroup) context.findViewById(android.R.id.content);
		View popupView = viewgroup.getRootView();
		this.questionPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
	}

	public void showNotePopup(Activity context, int courseId) {
		if (this.questionPopup != null) {
			this.questionPopup.dismiss();
		}

		// The note popup is reused; closing or saving dismisses the window and clears
		// questionPopup, so the next opening has no window to dismiss.
		if (this.notePopup == null) {
			this.notePopup = PopupFactory.createNotePopup(context, new NoteListener() {
				@Override
				public void onClose() {
					PaperQuestionController.this.questionPopup.dismiss();
					PaperQuestionController.this.questionPopup = null;
				}

				@Override
				public void onSaved(Note note, int recordId) {
					PaperQuestionController.this.questionPopup.dismiss();
					PaperQuestionController.this.questionPopup = null;
				}
			});
		}

		// The note targets the current question: noteType 1, the question id as its entity, and
		// the question content shortened to 50 characters by truncateWithEllipsis as its name.
		Note model = new Note();
		model.setCourseId(courseId);
		model.setEntityId(this.questions.get(this.currentIndex).getQuestionId());
		model.setNoteType(1);
		String title = this.questions.get(this.currentIndex).getQuestion().getContent();
		title = StringUtil.truncateWithEllipsis(title, 50);
		model.setEntityName(title);

		this.notePopup.showNote(model);

		this.questionPopup = new PopupWindow(this.notePopup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

		ViewGroup viewgroup = (ViewGroup) context.findViewById(android.R.id.content);
		View popupView = viewgroup.getRootView();
		this.questionPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
	}

	public void setQuestionViewListener(QuestionViewListener listener) {
		this.listener = listener;
	}

	public int getCurrentIndex() {
		return this.currentIndex;
	}

	public boolean isInFirstHalf() {
		int freeQuestionNum = AppConfig.getInstance().getFreeQuestionNum();
		// True only when the paper has more than twice the free question count and the current
		// index is below that count. For example, with 5 free questions, index 3 of 12 gives true,
		// while any index of 10 questions gives false because 10 is not greater than 10.
		return this.questions.size() > freeQuestionNum * 2 && this.currentIndex < freeQuestionNum;
	}

	public void showPrevious() {
		showQuestion(this.currentIndex - 1);
	}

	public void showNext() {
		showQuestion(this.currentIndex + 1);
	}

	public static interface QuestionViewListener {
		public void onShow(QuestionView questionView, int index);
	}
}
