/*
 * Shows every chapter of one course in a pull-to-refresh list that can only be pulled from the
 * top. loadChapters runs a background task that asks the repository for the course's chapters. The
 * response replaces the whole chapters list and installs either an empty-list adapter or a new
 * ChapterAdapter over it, then notifies a ChapterModelListener. A pull only tells that listener to
 * refresh; it does not load by itself. initListView must run before loadChapters because the
 * response uses the views and listeners it stores.
 */
package net.privirex.controllers;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.net.request.ApiRequestTask;
import com.net.request.ApiResponse;

import java.util.List;

import net.privirex.EmptyListAdapter;
import net.privirex.ExamDataRepository;
import net.privirex.model.Chapter;

public class ChapterListController {
	private Context context;
	private int courseId;
	private PullToRefreshListView listView;
	private ListView innerListView;

	private ChapterModelListener modelListener;
	private ChapterViewListener viewListener;
	/**
	 * Replaced as a whole on each successful load; clicks and adapter rows both read from it.
	 */
	private List<Chapter> chapters;

	public interface ChapterModelListener {
		void onDataLoaded();

		void onRefresh();

		void onError(int code, int errCode, String errMsg);
	}

	public interface ChapterViewListener {
		View onGetView(Chapter chapter, View convertView, ViewGroup parent);

		void onClick(Chapter chapter);
	}

	public ChapterListController(Context context, int courseId) {
		this.context = context;
		this.courseId = courseId;
	}

	/**
	 * page goes to the task as its parameter, but the fetch ignores it and loads the full chapter
	 * list for courseId.
	 */
	public void loadChapters(final Context context, int page) {
		LoadChaptersTask task = new LoadChaptersTask();
		task.setup(context, new ApiRequestTask.ResponseListener<Chapter>() {

			@Override
			public void onResponse(ApiResponse<Chapter> response) {
				if (response.getErrCode() == 0) {
					// The new list replaces the old one; there is no paging or merging of rows.
					chapters = response.getList();

					listView.setVisibility(View.VISIBLE);
					innerListView.setVisibility(View.VISIBLE);

					// An empty course shows the empty-list adapter instead of chapter rows.
					if (chapters.isEmpty()) {
						innerListView.setAdapter(new EmptyListAdapter(context));
					} else {
						ChapterAdapter adapter = new ChapterAdapter(context, android.R.layout.simple_list_item_1, chapters);
						innerListView.setAdapter(adapter);
					}
					modelListener.onDataLoaded();
				} else {
					modelListener.onError(response.getCode(), response.getErrCode(), response.getErrMsg());
				}
				// Runs after both success and error, ending the pull animation.
				listView.onRefreshComplete();
			}
		});
		task.execute(new Integer[] { page });
	}

	private class LoadChaptersTask extends ApiRequestTask {
		/**
		 * params is unused; courseId from the constructor is the only input to the query.
		 */
		protected ApiResponse<Chapter> fetchInBackground(Integer... params) {
			ExamDataRepository repository = new ExamDataRepository();
			return repository.getChapters(courseId);
		}

		// 任务参数以Integer数组传入
		@Override
		protected Object doInBackground(Object[] params) {
			return fetchInBackground((Integer[]) params);
		}
	}

	public void initListView(PullToRefreshListView listView, final ChapterModelListener modelListener,
			final ChapterViewListener viewListener) {
		this.listView = listView;
		this.modelListener = modelListener;
		this.viewListener = viewListener;

		// Only the top pull is enabled, since there is no next page to load.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The timestamp label uses the context passed to the constructor, not the one
				// given to loadChapters.
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					modelListener.onRefresh();
				}
			}
		});
		innerListView = listView.getRefreshableView();
		innerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 因为listview向下拖拽刷新的原因，如果当前的listview中有数据，
				// 那最上面默认出现一生，多出来了一条，即所谓的position=0。
				position--;
				// A tap on the header row becomes -1, and any position past the end is ignored, so
				// the listener only ever receives a real chapter.
				if (position >= 0 && position < chapters.size()) {
					Chapter chapter = chapters.get(position);
					viewListener.onClick(chapter);
				}
			}
		});
	}

	private class ChapterAdapter extends ArrayAdapter<Chapter> {
		public ChapterAdapter(Context context, int resource, List<Chapter> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are read from the chapters field, which is the same list the adapter was built
			// on until the next successful load replaces both.
			return viewListener.onGetView(chapters.get(position), convertView, parent);
		}
	}
}
