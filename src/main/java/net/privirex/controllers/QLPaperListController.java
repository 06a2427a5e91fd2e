/*
 * Pages through test papers matching a course, keyword and year filter and shows them in a
 * pull-to-refresh list. A Condition holds the filter and current page and is passed whole to the
 * background task, which asks the repository for that page. Pulling from either end only notifies
 * the model listener, and the caller reacts by calling loadPapers; the response then replaces or
 * extends the shared papers list the adapter displays. bindViews must run before loadPapers, since
 * the response callback uses the views and listeners it stores.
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

import com.net.request.ApiRequestTask;
import com.net.request.ApiResponse;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.privirex.EmptyListAdapter;
import net.privirex.ExamDataRepository;
import net.privirex.model.Course;
import net.privirex.model.TestPaper;

public class QLPaperListController {

    /**
     * Query state for one load: course id, keyword, years and the one-based page number; keyword
     * and years start as empty strings rather than null.
     */
    private static class Condition implements Parcelable {

        public Condition() {
            this.keyword = "";
            this.years = "";
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them (courseId, keyword, years,
         * page); changing one order without the other would mix up the values.
         */
        public Condition(Parcel p) {
            this.courseId = p.readInt();
            this.keyword = p.readString();
            this.years = p.readString();
            this.page = p.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(this.courseId);
            parcel.writeString(this.keyword);
            parcel.writeString(this.years);
            parcel.writeInt(this.page);
        }

        public static final Creator<Condition> CREATOR = new Creator<Condition>() {
            @Override
            public Condition createFromParcel(Parcel parcel) {
                return new Condition(parcel);
            }

            @Override
            public Condition[] newArray(int i) {
                return new Condition[i];
            }
        };

        private String keyword;
        private String years;
        private int courseId;
        private int page;
    }

    private class PaperAdapter extends ArrayAdapter<TestPaper> {

        public PaperAdapter(Context context, int viewId, List<TestPaper> papers) {
            super(context, viewId, papers);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TestPaper item = this.getItem(position);
            return viewListener.onGetView(item, convertView, parent);
        }
    }

    /**
     * Runs the repository query with the condition's current fields, after loadPapers has already
     * adjusted the page.
     */
    private class PaperLoadTask extends ApiRequestTask<Condition, Integer, TestPaper> {

        @Override
        protected ApiResponse<TestPaper> doInBackground(Condition... params) {
            ExamDataRepository repository = new ExamDataRepository();
            Condition condition = params[0];
            return repository.getTestPapers(condition.courseId, condition.keyword, condition.years, condition.page);
        }
    }

    private PaperAdapter adapter;
    private PullToRefreshListView refreshView;
    private ListView listView;
    private Context context;
    private Condition condition;
    private PaperModelListener modelListener;
    private PaperViewListener viewListener;
    private Course course;
    /**
     * Also the adapter's backing list, so clearing and adding here change what is shown.
     */
    private List<TestPaper> papers;

    public QLPaperListController(Context context) {
        this.context = context;
        this.condition = new Condition();
        this.papers = new ArrayList<TestPaper>();
    }

    /**
     * Only page == 1 is special: it restarts at page 1, and any other argument just advances the
     * stored page by one, e.g. from 2 to 3 whatever number was passed.
     */
    public void loadPapers(final Context context, int page){
        if (page == 1) {
            condition.page = 1;
        } else {
            condition.page++;
        }
        PaperLoadTask task = new PaperLoadTask();
        task.setup(context, new ApiRequestTask.ResponseListener<TestPaper>() {
            @Override
            public void onResponse(ApiResponse<TestPaper> response) {
                if (response.getErrCode() == 0) {
                    refreshView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    // A first-page result replaces everything loaded before.
                    if (condition.page == 1 && papers.size() > 0) {
                        papers.clear();
                    }
                    boolean hasData = false;
                    List<TestPaper> list = response.getList();
                    if (list != null && !list.isEmpty()) {
                        papers.addAll(list);
                        hasData = true;
                    } else if (condition.page > 1) {
                        condition.page--;
                    }

                    // An empty first page shows the placeholder adapter and drops the paper
                    // adapter, so the next data creates a new one and attaches it to the list.
                    if (condition.page == 1 && papers.isEmpty()) {
                        listView.setAdapter(new EmptyListAdapter(context));
                        adapter = null;
                    }
                    else if (hasData) {
                        if (adapter == null) {
                            adapter = new PaperAdapter(context, android.R.layout.simple_list_item_1, papers);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // Reached only when a later page came back empty; the user gets a short
                        // notice and the list is unchanged.
                        Toast.makeText(context, "没有数据啦。", Toast.LENGTH_SHORT).show();
                    }
                    modelListener.onDataLoaded();
                } else {
                    // A failed load-more rolls the page back too, so the next one asks for it again.
                    if (condition.page > 1) condition.page--;
                    modelListener.onError(response.getCode(), response.getErrCode(), response.getErrMsg());
                }
                // Called on success and failure alike, so the pull indicator always stops.
                refreshView.onRefreshComplete();
            }
        });
        task.execute(condition);
    }

    public void bindViews(PullToRefreshListView pullView, final PaperModelListener listener, final PaperViewListener viewListener){
        this.refreshView = pullView;
        this.modelListener = listener;
        this.viewListener = viewListener;

        // Both ends can be pulled: from the start triggers onRefresh, from the end onLoadMore.
        pullView.setMode(PullToRefreshBase.Mode.BOTH);
        pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // The last-updated label shows the time of this pull, with date and time
                // abbreviated.
                String label = DateUtils.formatDateTime(context.getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE |
                                DateUtils.FORMAT_ABBREV_ALL);
                listViewPullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                if (listViewPullToRefreshBase.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    listener.onRefresh();
                }
                else if (listViewPullToRefreshBase.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    listener.onLoadMore();
                }
            }
        });
        listView = pullView.getRefreshableView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Click positions run one ahead of papers, so position 1 maps to papers.get(0);
                // anything outside the list is ignored.
                int p = position - 1;
                if (p >= 0 && p < papers.size()) {
                    TestPaper tp = papers.get(p);
                    viewListener.onClick(tp);
                }
            }
        });
    }

    /**
     * Takes effect on the next loadPapers; the page number is left as it is.
     */
    public void setSearchTerms(String keyword, String years) {
        condition.keyword = keyword;
        condition.years = years;
    }

    /**
     * The course id goes into the query condition; course is dereferenced at once, so it cannot be
     * null.
     */
    public void setCourse(Course course) {
        this.course = course;
        condition.courseId = course.getId();
    }

    public interface PaperModelListener {
        void onDataLoaded();
        void onError(int code, int errCode, String errMsg);
        void onRefresh();
        void onLoadMore();
    }

    public interface PaperViewListener {
        View onGetView(TestPaper paper, View view, ViewGroup parent);
        void onClick(TestPaper paper);
    }
}
