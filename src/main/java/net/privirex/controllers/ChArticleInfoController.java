/*
 * Pages through a fixed list of chapter articles, fetching each article's content in the
 * background and telling an ArticleViewListener when loading starts and when it can be shown.
 * currentIndex is shared state: loadArticle and its response check use it, showPrevious and
 * showNext step from it, and showNotePopup builds a note for the article it points to. setListener
 * must be called before any load. The note popup is created once and reused, while a fresh
 * PopupWindow wraps it on each showing.
 */
package net.privirex.controllers;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.net.request.ApiRequestTask;
import com.net.request.ApiResponse;

import java.util.List;

import net.privirex.ExamDataRepository;
import net.privirex.model.ChapterArticle;
import net.privirex.model.Note;
import net.privirex.popups.NotePopup;
import net.privirex.popups.PopupFactory;
import net.privirex.utils.StringUtil;

public class ChArticleInfoController {
	private Context context;
	private List<ChapterArticle> articles;
	private int currentIndex;
	private int articleCount;

	private ArticleViewListener listener;
	private NotePopup notePopup;
	private PopupWindow popupWindow;

	public interface ArticleViewListener {
		void onLoading(ChapterArticle article, int index);

		void onShow(ChapterArticle article, int index);
	}

	public ChArticleInfoController(Context context, List<ChapterArticle> articles) {
		this.context = context;
		this.articles = articles;

		articleCount = articles.size();
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * The index is not range-checked and the listener must already be set. onLoading fires before
	 * the fetch, and onShow fires after its response if the article is still the current one.
	 */
	public void loadArticle(int index) {
		currentIndex = index;
		final ChapterArticle article = articles.get(currentIndex);

		listener.onLoading(article, currentIndex);

		LoadArticleTask task = new LoadArticleTask();
		task.setup(context, new ApiRequestTask.ResponseListener<Integer>() {

			@Override
			public void onResponse(ApiResponse<Integer> response) {
				// A late response for an article paged away from is dropped.
				if (index == currentIndex)
					listener.onShow(article, currentIndex);
			}
		});
		task.execute(new ChapterArticle[] { article });
	}

	/**
	 * Any popup still open is dismissed first, so only one note window exists at a time.
	 */
	public void showNotePopup(Activity activity, int courseId, int chapterId) {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		// The NotePopup and its listener are created on the first call only; both close and save
		// dismiss and clear the current window.
		if (notePopup == null) {
			notePopup = PopupFactory.createNotePopup(activity, new NotePopup.NoteListener() {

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
		Note note = new Note();
		note.setCourseId(courseId);
		note.setChapterId(chapterId);
		note.setEntityId(articles.get(currentIndex).getId());
		// Note type 2 is passed as it stands; the entity name is the article content cut to 50
		// characters by truncateWithEllipsis.
		note.setNoteType(2);
		note.setEntityName(StringUtil.truncateWithEllipsis(articles.get(currentIndex).getContent(), 50));

		notePopup.showNote(note);

		// The window fills the screen and is focusable, so it takes touches and the back key until
		// dismissed.
		popupWindow = new PopupWindow(notePopup, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, true);
		popupWindow.showAtLocation(((ViewGroup) activity.findViewById(android.R.id.content)).getRootView(), Gravity.CENTER,
				0, 0);
	}

	public void setListener(ArticleViewListener listener) {
		this.listener = listener;
	}

	/**
	 * No bounds check is made: calling this at index 0 passes -1 to loadArticle, where List.get
	 * throws, so callers compare getCurrentIndex with the list size first.
	 */
	public void showPrevious() {
		loadArticle(currentIndex - 1);
	}

	public void showNext() {
		loadArticle(currentIndex + 1);
	}

	private class LoadArticleTask extends ApiRequestTask {
		protected ApiResponse<Integer> fetchInBackground(ChapterArticle... params) {
			ExamDataRepository repository = new ExamDataRepository();
			return repository.loadChapterArticleContent(params[0]);
		}

		// 任务参数以ChapterArticle数组传入
		@Override
		protected Object doInBackground(Object[] params) {
			// The cast holds because loadArticle passes a ChapterArticle[] to execute; an array of
			// another runtime type would throw ClassCastException.
			return fetchInBackground((ChapterArticle[]) params);
		}
	}
}
