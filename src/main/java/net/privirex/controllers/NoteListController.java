/*
 * Drives a pull-to-refresh list of notes, loaded a page at a time either for a course and optional
 * chapter (loadType 1) or for the user's own notes (loadType 2). loadPage picks a background task
 * by loadType. Both tasks report to the shared loadCallback, which appends results to the notes
 * list the adapter is bound to, or shows an empty placeholder. setListeners must run before any
 * result arrives, because the callback uses the pull-to-refresh view, list view and model listener
 * that it stores. Row views and clicks go to NoteViewListener, and refresh gestures go to
 * NoteModelListener.
 */
package net.privirex.controllers;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.net.request.ApiRequestTask;
import com.net.request.ApiRequestTask.ResponseListener;
import com.net.request.ApiResponse;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.privirex.EmptyListAdapter;
import net.privirex.ExamApi;
import net.privirex.ExamDataRepository;
import net.privirex.answer.Holder;
import net.privirex.model.Chapter;
import net.privirex.model.Course;
import net.privirex.model.Note;

public class NoteListController {
	private Context context;
	private PullToRefreshListView pullToRefreshView;
	private ListView listView;
	private NoteAdapter adapter;
	private NoteModelListener modelListener;
	private NoteViewListener viewListener;

	/**
	 * Backing store shared with NoteAdapter; items are appended in load order and cleared only
	 * when page 1 returns data.
	 */
	private List<Holder<Note>> notes;

	// 1-course/chapter 2-mynotes
	private int loadType;
	private Course course;
	private Chapter chapter;
	/**
	 * Page number of the most recent request; it stays 0 until the first loadPage call.
	 */
	private int page;

	public NoteListController(Context context, int loadType) {
		this.context = context;
		this.loadType = loadType;
		this.notes = new ArrayList<Holder<Note>>();
	}

	/**
	 * Requires an adapter built by an earlier non-empty load; index is a notes index, not a list
	 * position.
	 */
	public void removeItem(int index) {
		this.notes.remove(index);
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * A type of 1 restarts at page 1 and any other value asks for the next page, e.g. after pages
	 * 1 and 2 a call with type 0 requests page 3. The counter moves before the request is sent,
	 * whatever that request's outcome.
	 */
	public void loadPage(Context context, int type) {
		if (type == 1) {
			this.page = 1;
		}
		else {
			this.page++;
		}

		// Course loading needs setCourse to have been called first; without setChapter, chapterId
		// keeps its default of 0.
		if (this.loadType == 1) {
			NoteQueryTask task = new NoteQueryTask();
			task.setup(context, this.loadCallback);

			NoteQueryParams params = new NoteQueryParams();
			params.courseId = this.course.getId();
			if (this.chapter != null) {
				params.chapterId = this.chapter.getId();
			}
			params.page = this.page;
			task.execute(params);
		}
		else if (this.loadType == 2) {
			NotePageTask task = new NotePageTask();
			task.setup(context, this.loadCallback);
			task.execute(this.page);
		}
	}

	public void setListeners(PullToRefreshListView pullToRefreshView, final NoteModelListener modelListener, final NoteViewListener viewListener) {
		this.pullToRefreshView = pullToRefreshView;
		this.modelListener = modelListener;
		this.viewListener = viewListener;

		// Only pulling from the top is enabled here, so the onRefresh branch below is the one
		// taken while this mode is set.
		pullToRefreshView.setMode(Mode.PULL_FROM_START);
		pullToRefreshView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The last-updated label shows the current date and time in abbreviated form.
				String label = DateUtils.formatDateTime(NoteListController.this.context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
					modelListener.onRefresh();
				}
				else if (refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
					modelListener.onLoadMore();
				}
			}
		});

		this.listView = pullToRefreshView.getRefreshableView();
		this.listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of notes indices, e.g. position 1 maps to notes[0];
				// the shifted index is what onClick receives and what removeItem expects.
				Holder<Note> mh = NoteListController.this.notes.get(position - 1);
				viewListener.onClick(mh, position - 1);
			}
		});
	}

	public void setChapter(Chapter chapter) {
		this.chapter = chapter;
	}

	public void setCourse(Course course) {
		this.course = course;
	}

	private ResponseListener<Note> loadCallback = new ResponseListener<Note>() {
		@Override
		public void onResponse(ApiResponse<Note> result) {
			// errCode 0 means success; any other value goes to onError and leaves the list
			// untouched.
			if (result.getErrCode() == 0) {
				NoteListController.this.pullToRefreshView.setVisibility(View.VISIBLE);
				NoteListController.this.listView.setVisibility(View.VISIBLE);

				List<Note> items = result.getList();
				if (items == null || items.isEmpty()) {
					// An empty page swaps in the placeholder only when nothing has been loaded
					// yet; later empty pages keep the existing rows.
					if (NoteListController.this.notes.size() == 0) {
						NoteListController.this.listView.setAdapter(new EmptyListAdapter(NoteListController.this.context));
						NoteListController.this.adapter = null;
					}
				}
				else {
					if (NoteListController.this.page == 1) {
						NoteListController.this.notes.clear();
					}
					for (Note item : items) {
						NoteListController.this.notes.add(new Holder<Note>(item));
					}
					// The adapter is built on the first non-empty page, again after the placeholder, and bound to notes itself.
					if (NoteListController.this.adapter == null) {
						NoteListController.this.adapter = new NoteAdapter(NoteListController.this.context, android.R.layout.simple_list_item_1, NoteListController.this.notes);
						NoteListController.this.listView.setAdapter(NoteListController.this.adapter);
					}
					else {
						NoteListController.this.adapter.notifyDataSetChanged();
					}
				}
				NoteListController.this.modelListener.onDataLoaded();
			}
			else {
				NoteListController.this.modelListener.onError(result.getCode(), result.getErrCode(), result.getErrMsg());
			}
			// Runs after both success and error, so the pull indicator always stops.
			NoteListController.this.pullToRefreshView.onRefreshComplete();
		}
	};

	private class NoteQueryParams {
		private int courseId;
		private int chapterId;
		private int page;
	}

	private class NoteQueryTask extends ApiRequestTask<NoteQueryParams, Integer, Note> {
		@Override
		protected ApiResponse<Note> doInBackground(NoteQueryParams... params) {
			NoteQueryParams param = params[0];
			// chapterId 0 is sent when no chapter was set.
			return new ExamDataRepository().getNotes(param.courseId, param.chapterId, param.page);
		}
	}

	private class NotePageTask extends ApiRequestTask<Integer, Integer, Note> {
		@Override
		protected ApiResponse<Note> doInBackground(Integer... pages) {
			return ExamApi.getInstance().getMyNotes(pages[0]);
		}
	}

	/**
	 * Row views come entirely from NoteViewListener, because getView is overridden and never
	 * inflates the resource passed to the constructor.
	 */
	private class NoteAdapter extends ArrayAdapter<Holder<Note>> {
		public NoteAdapter(Context context, int resource, List<Holder<Note>> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder<Note> mh = getItem(position);
			return NoteListController.this.viewListener.onGetView(mh, convertView, parent);
		}
	}

	public static interface NoteModelListener {
		public abstract void onDataLoaded();

		public abstract void onError(int code, int errCode, String errMsg);

		public abstract void onLoadMore();

		public abstract void onRefresh();
	}

	public static interface NoteViewListener {
		public View onGetView(Holder<Note> mh, View convertView, ViewGroup parent);

		public void onClick(Holder<Note> mh, int index);
	}
}
