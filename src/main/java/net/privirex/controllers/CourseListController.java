/*
 * Lists every course in a pull-to-refresh list that refreshes only from the top. loadCourses
 * starts a background task that fetches all courses from the repository; on success it replaces
 * the courses list and installs an empty-list adapter or a fresh CourseAdapter, then calls the
 * CourseModelListener; on failure it passes the error codes on. A top pull only calls onRefresh,
 * which must start loadCourses itself. Row views and taps go to a CourseViewListener. initListView
 * must come before the first load, since the response handler relies on the views and listeners it
 * saves.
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
import net.privirex.model.Course;

public class CourseListController {
	private Context context;
	private PullToRefreshListView listView;
	private ListView innerListView;

	private CourseModelListener modelListener;
	private CourseViewListener viewListener;
	/**
	 * Set only by a successful response; the click handler and adapter read it, so they rely on at
	 * least one load having succeeded.
	 */
	private List<Course> courses;

	public interface CourseModelListener {
		void onDataLoaded();

		void onRefresh();

		void onError(int code, int errCode, String errMsg);
	}

	public interface CourseViewListener {
		View onGetView(Course course, View convertView, ViewGroup parent);

		void onClick(Course course);
	}

	public CourseListController(Context context) {
		this.context = context;
	}

	/**
	 * action is handed to the task, which ignores it, so every call fetches the full course list.
	 */
	public void loadCourses(final Context context, int action) {
		LoadCoursesTask task = new LoadCoursesTask();
		task.setup(context, new ApiRequestTask.ResponseListener<Course>() {

			@Override
			public void onResponse(ApiResponse<Course> response) {
				if (response.getErrCode() == 0) {
					// The previous list is dropped; a reload never appends.
					courses = response.getList();
					listView.setVisibility(View.VISIBLE);
					innerListView.setVisibility(View.VISIBLE);

					// With no courses, the empty-list adapter is shown instead of rows.
					if (courses.isEmpty()) {
						innerListView.setAdapter(new EmptyListAdapter(context));
					} else {
						CourseAdapter adapter = new CourseAdapter(context, android.R.layout.simple_list_item_1, courses);
						innerListView.setAdapter(adapter);
					}
					modelListener.onDataLoaded();
				} else {
					modelListener.onError(response.getCode(), response.getErrCode(), response.getErrMsg());
				}
				// Reached on both branches, so the refresh indicator is always stopped.
				listView.onRefreshComplete();
			}
		});
		task.execute(new Integer[] { action });
	}

	private class LoadCoursesTask extends ApiRequestTask {
		protected ApiResponse<Course> fetchInBackground(Integer... params) {
			ExamDataRepository repository = new ExamDataRepository();
			// No parameter reaches the repository; getCourses takes none.
			return repository.getCourses();
		}

		// 任务参数以Integer数组传入
		@Override
		protected Object doInBackground(Object[] params) {
			return fetchInBackground((Integer[]) params);
		}
	}

	public void initListView(PullToRefreshListView listView, final CourseModelListener modelListener,
			final CourseViewListener viewListener) {
		this.listView = listView;
		this.modelListener = modelListener;
		this.viewListener = viewListener;

		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The label shows the current date and time in abbreviated form, formatted with
				// the constructor's context.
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
				// After removing the header offset, taps outside 0 to size minus 1 are dropped
				// before the listener sees them.
				if (position >= 0 && position < courses.size()) {
					Course course = courses.get(position);
					viewListener.onClick(course);
				}
			}
		});
	}

	private class CourseAdapter extends ArrayAdapter<Course> {
		public CourseAdapter(Context context, int resource, List<Course> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reads from the courses field rather than the adapter's own item list; both are the
			// same list until a new load installs a new adapter.
			return viewListener.onGetView(courses.get(position), convertView, parent);
		}
	}
}
