/*
 * Shows one question at a time from a fixed list and opens a note popup for the question currently
 * shown. showQuestion records the index, builds a view for that question through the configured
 * question service and hands it to the view listener, which must be set first. The previous and
 * next helpers move one step from the current index without bounds checks, so callers keep the
 * index inside the list. The note popup is created once and reused, while a new full-screen window
 * wraps it on each call.
 */
package net.privirex.controllers;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.List;

import net.privirex.AppConfig;
import net.privirex.model.Note;
import net.privirex.model.Question;
import net.privirex.popups.NotePopup;
import net.privirex.popups.PopupFactory;
import net.privirex.utils.StringUtil;
import net.privirex.views.QuestionView;

public class QLQuestionInfoController {
    private int currentIndex;
    /**
     * Size of the list taken at construction; later changes to the list are not reflected here.
     */
    private int count;
    private List<Question> questions;
    private QuestionView questionView;
    private QuestionViewListener viewListener;
    private Context context;
    private NotePopup notePopup;
    private PopupWindow popupWindow;

    public QLQuestionInfoController(Context ctx, List<Question> questions) {
        this.context = ctx;
        this.questions = questions;
        this.count = questions.size();
    }

    /**
     * A new QuestionView is created and initialised on every call, never reused from an earlier
     * index.
     */
    public void showQuestion(int index) {
        this.currentIndex = index;
        Question question = questions.get(currentIndex);
        this.questionView = AppConfig.getInstance().getQuestionService().createQuestionView(question, context);
        this.questionView.init();

        viewListener.onShow(questionView, currentIndex);
    }

    public void showNotePopup(Activity act, int courseId) {
        // Any window still open is dismissed first, so only one note window is shown.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (notePopup == null) {
            // Both callbacks dismiss and clear whatever window the field holds when they run,
            // which is the one opened by the latest call.
            notePopup = PopupFactory.createNotePopup(act, new NotePopup.NoteListener() {
                @Override
                public void onClose() {
                    popupWindow.dismiss();
                    popupWindow = null;
                }

                @Override
                public void onSaved(Note note, int recordId) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            });
        }
        // Note for the current question: type 1, the question id as entity id, and its content cut
        // by truncateWithEllipsis with limit 50 as the name.
        Note note = new Note();
        note.setCourseId(courseId);
        note.setEntityId(questions.get(currentIndex).getId());
        note.setNoteType(1);
        note.setEntityName(StringUtil.truncateWithEllipsis(questions.get(currentIndex).getContent(), 50));
        notePopup.showNote(note);
        // Full-screen and focusable, shown centred on the activity's content root.
        popupWindow = new PopupWindow(notePopup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ViewGroup root = (ViewGroup)act.findViewById(android.R.id.content);
        popupWindow.showAtLocation(root.getRootView(), Gravity.CENTER, 0, 0);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setViewListener(QuestionViewListener listener) {
        this.viewListener = listener;
    }

    public void showPrevious() {
        // From index 0 this asks for index -1, and List.get then throws.
        showQuestion(currentIndex - 1);
    }

    public void showNext() {
        showQuestion(currentIndex + 1);
    }

    public interface QuestionViewListener {
        void onShow(QuestionView view, int current);
    }
}
