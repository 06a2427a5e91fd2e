/*
 * Runs a paged, pull-to-refresh list of the articles in one chapter. A Condition holds the chapter
 * id and current page; loadArticles resets or advances the page, fetches that page in a background
 * task and, on the response, appends rows, resets or updates the adapter and notifies an
 * ArticleModelListener. Pulls from the top or bottom only call the model listener, which must call
 * loadArticles itself. setChapter and initListView must run before the first load, because the
 * response handler uses the list views and listeners they set. Row views and clicks are handed to
 * an ArticleViewListener.
 */
package net.privirex.controllers;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.net.request.ApiRequestTask;
import com.net.request.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import net.privirex.EmptyListAdapter;
import net.privirex.ExamDataRepository;
import net.privirex.model.Chapter;
import net.privirex.model.ChapterArticle;

public class ChArticleListController {
	private Context context;
	private PullToRefreshListView listView;
	private ListView innerListView;
	private Chapter chapter;

	private ArticleModelListener modelListener;
	private ArticleViewListener viewListener;
	private ArticleAdapter adapter;

	/**
	 * Shared with every load task; page is the last page requested, rolled back when a page brings
	 * nothing or fails.
	 */
	private Condition condition;
	private ArrayList<ChapterArticle> articles;

	public interface ArticleModelListener {
		void onDataLoaded();

		void onRefresh();

		void onLoadMore();

		void onError(int code, int errCode, String errMsg);
	}

	public interface ArticleViewListener {
		View onGetView(ChapterArticle article, View convertView, ViewGroup parent);

		void onClick(ArrayList<ChapterArticle> articles, int position);
	}

	/**
	 * The parcel form writes chapterId then page, and the Parcel constructor reads them in the
	 * same order; changing one side alone would swap the values.
	 */
	private static class Condition implements Parcelable {

		private int chapterId;
		private int page;

		public Condition() {
		}

		public Condition(Parcel in) {
			chapterId = in.readInt();
			page = in.readInt();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(chapterId);
			dest.writeInt(page);
		}

		public static final Parcelable.Creator<Condition> CREATOR = new Parcelable.Creator<Condition>() {
			@Override
			public Condition createFromParcel(Parcel in) {
				return new Condition(in);
			}

			@Override
			public Condition[] newArray(int size) {
				return new Condition[size];
			}
		};
	}

	public ChArticleListController(Context context) {
		this.context = context;
		condition = new Condition();
		articles = new ArrayList<ChapterArticle>();
	}

	/**
	 * Action 1 starts over at page 1; any other value asks for the next page.
	 */
	public void loadArticles(final Context context, int action) {
		if (action == 1)
			condition.page = 1;
		else
			condition.page++;

		LoadArticlesTask task = new LoadArticlesTask();
		task.setup(context, new ApiRequestTask.ResponseListener<ChapterArticle>() {

			@Override
			public void onResponse(ApiResponse<ChapterArticle> response) {
				if (response.getErrCode() == 0) {
					listView.setVisibility(View.VISIBLE);
					innerListView.setVisibility(View.VISIBLE);

					// Page 1 replaces the rows; later pages are appended below the ones already
					// shown.
					if (condition.page == 1 && articles.size() > 0)
						articles.clear();

					boolean hasData = false;
					List<ChapterArticle> tempList = response.getList();
					if (tempList != null && !tempList.isEmpty()) {
						articles.addAll(tempList);

						hasData = true;
					} else {
						// Example: with pages 1 and 2 loaded, a load-more asks for page 3; if it
						// is empty, page goes back to 2, so the next load-more asks for 3 again.
						if (condition.page > 1)
							condition.page--;
					}

					// An empty first page swaps in the empty-list adapter and clears adapter, so
					// the next data is shown through a newly created adapter.
					if (condition.page == 1 && articles.isEmpty()) {
						innerListView.setAdapter(new EmptyListAdapter(context));
						adapter = null;
					} else if (hasData) {
						// The adapter is created over the same articles list, again after the empty-list
						// adapter, so later pages only need notifyDataSetChanged.
						if (adapter == null) {
							adapter = new ArticleAdapter(context, android.R.layout.simple_list_item_1, articles);
							innerListView.setAdapter(adapter);
						} else
							adapter.notifyDataSetChanged();
					} else {
						// The toast is shown when a later page brings nothing new.
						Toast.makeText(context, "没有数据啦。", Toast.LENGTH_SHORT).show();
					}
					modelListener.onDataLoaded();
				} else {
					// A failed load-more rolls the page back too, so the next one asks for it again.
					if (condition.page > 1)
						condition.page--;
					modelListener.onError(response.getCode(), response.getErrCode(), response.getErrMsg());
				}
				// Runs on success and on error alike, so the pull indicator never stays spinning.
				listView.onRefreshComplete();
			}
		});
		// The task receives the shared condition object itself, not a snapshot of its fields.
		task.execute(new Condition[] { condition });
	}

	private class LoadArticlesTask extends ApiRequestTask {
		protected ApiResponse<ChapterArticle> fetchInBackground(Condition... params) {
			ExamDataRepository repository = new ExamDataRepository();
			Condition c = params[0];
			return repository.getChapterArticles(c.chapterId, c.page);
		}

		// 任务参数以Condition数组传入
		@Override
		protected Object doInBackground(Object[] params) {
			return fetchInBackground((Condition[]) params);
		}
	}

	/**
	 * Both pull directions are enabled: pulling from the top means refresh, pulling from the
	 * bottom means load more.
	 */
	public void initListView(PullToRefreshListView listView, final ArticleModelListener modelListener,
			final ArticleViewListener viewListener) {
		this.listView = listView;
		this.modelListener = modelListener;
		this.viewListener = viewListener;

		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(context.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Only the listener is told; no data is loaded here until it calls loadArticles.
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					modelListener.onRefresh();
				} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					modelListener.onLoadMore();
				}
			}
		});
		innerListView = listView.getRefreshableView();
		// Unlike the chapter and course controllers, the shifted position is passed on without a
		// range check, together with the whole list, so the listener must check the index.
		innerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 因为listview向下拖拽刷新的原因，如果当前的listview中有数据，
				// 那最上面默认出现一生，多出来了一条，即所谓的position=0。
				viewListener.onClick(articles, position - 1);
			}
		});
	}

	/**
	 * Sets chapterId for later requests; it does not reload, and loads made before this call use
	 * chapter id 0.
	 */
	public void setChapter(Chapter c) {
		this.chapter = c;
		condition.chapterId = c.getId();
	}

	/**
	 * Backed by the articles list itself, so rows added to it appear after notifyDataSetChanged;
	 * each row view comes from viewListener.
	 */
	private class ArticleAdapter extends ArrayAdapter<ChapterArticle> {
		public ArticleAdapter(Context context, int resource, List<ChapterArticle> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChapterArticle article = getItem(position);
			return viewListener.onGetView(article, convertView, parent);
		}
	}
}
