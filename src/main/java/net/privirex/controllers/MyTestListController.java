/*
 * Lists the user's test results in a pull-to-refresh list, fetched page by page from ExamApi on a
 * background task. loadData sets the page and starts the request; its handler clears on a first
 * page, appends later pages, rolls the page back on empty or failed results, and tells
 * TestModelListener the outcome. bindListView has to run before any response, since the handler
 * writes to the bound views. Row views and taps are delegated to TestViewListener, and pull
 * gestures to TestModelListener.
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
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.net.request.ApiRequestTask;
import com.net.request.ApiRequestTask.ResponseListener;
import com.net.request.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import net.privirex.EmptyListAdapter;
import net.privirex.ExamApi;
import net.privirex.model.TestResult;

public class MyTestListController {

    /**
     * Defaults to 0, so the first non-refresh load requests page 1.
     */
    private int pageIndex;
    private Context context;
    /**
     * Backing list handed to TestAdapter; cleared on a successful page 1 and appended to by later
     * pages.
     */
    private List<TestResult> results;
    private PullToRefreshListView pullListView;
    private ListView listView;

    private TestAdapter adapter;
    private TestModelListener modelListener;
    private TestViewListener viewListener;

    public interface TestViewListener {
        View onGetView(TestResult result, View convertView, View parent);
        void onClick(TestResult result);
    }

    public interface TestModelListener {
        void onDataLoaded();
        void onError(int code, int errCode, String errMsg);
        void onRefresh();
        void onLoadMore();
    }

    private class TestLoadTask extends ApiRequestTask {
        protected ApiResponse<TestResult> requestResults(Integer... pageIndexs) {
            // Unboxes the first argument as the page number for the blocking call.
            return ExamApi.getInstance().getMyTestResults(pageIndexs[0].intValue());
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast succeeds because loadData passes an Integer array.
            return requestResults((Integer[]) params);
        }
    }

    /**
     * One view type only; every row, recycled or new, is built by the view listener.
     */
    private class TestAdapter extends ArrayAdapter<TestResult> {

        public TestAdapter(Context context, int textViewResourceId,
                List<TestResult> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TestResult result = getItem(position);
            return viewListener.onGetView(result, convertView, parent);
        }
    }

    public MyTestListController(Context context) {
        this.context = context;
        results = new ArrayList<TestResult>();
    }

    /**
     * refresh 1 goes back to page 1, anything else to the next page. The handler reads pageIndex
     * at reply time.
     */
    public void loadData(final Context context, int refresh) {
        if(refresh == 1) {
            pageIndex = 1;
        }
        else {
            pageIndex ++;
        }

        final TestLoadTask task = new TestLoadTask();
        task.setup(context, new ResponseListener<TestResult>() {
            @Override
            public void onResponse(ApiResponse<TestResult> rep) {
                if(rep.getErrCode() == 0) {

                    pullListView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    // Waiting for success before clearing keeps old results on screen if a refresh
                    // fails.
                    if(pageIndex == 1 && results.size() > 0) {
                        results.clear();
                    }
                    List<TestResult> list = rep.getList();
                    boolean newItemAdded = false;
                    if(list != null && !list.isEmpty()) {
                        results.addAll(list);
                        newItemAdded = true;
                    }
                    else {
                        // An empty page means the end was passed: page 5 with no rows sets
                        // pageIndex back to 4.
                        if(pageIndex > 1) {
                            pageIndex--;
                        }
                    }
                    // An empty list at page 1 swaps in the placeholder adapter and forgets
                    // TestAdapter, so the next results create a new one.
                    if(pageIndex == 1 && results.isEmpty()) {
                        listView.setAdapter(new EmptyListAdapter(context));
                        adapter = null;
                    }
                    else {
                        if(newItemAdded) {
                            if(adapter == null) {
                                adapter = new TestAdapter(context, android.R.layout.simple_list_item_1, results);
                                listView.setAdapter(adapter);
                            }
                            else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        else {
                            // A later page added nothing; only the toast is shown.
                            Toast.makeText(context, "没有数据啦。", Toast.LENGTH_SHORT).show();
                        }
                    }
                    modelListener.onDataLoaded();
                }
                else {
                    // A failed load-more rolls the counter back too, so the next pull-up asks
                    // for the same page again.
                    if(pageIndex > 1) {
                        pageIndex--;
                    }
                    modelListener.onError(rep.getCode(), rep.getErrCode(), rep.getErrMsg());
                }

                // Reached in both branches, releasing the pull indicator.
                pullListView.onRefreshComplete();
            }
        });

        task.execute(new Integer[]{pageIndex});
    }

    public void bindListView(PullToRefreshListView lv, TestModelListener tml, TestViewListener tvl) {

        pullListView = lv;
        modelListener = tml;
        viewListener = tvl;

        lv.setMode(Mode.BOTH);

        lv.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The header label shows the current date and time, abbreviated.
                String label = DateUtils.formatDateTime(
                        context,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        label);

                // Top pulls ask the listener to refresh and bottom pulls to load more; a mode
                // other than these two does nothing.
                if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) { // 下拉刷新
                    tml.onRefresh();
                }
                else if(refreshView.getCurrentMode() == Mode.PULL_FROM_END) {  // 上滑加载更多
                    tml.onLoadMore();
                }
            }
        });

        listView = lv.getRefreshableView();

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Positions run one ahead of results, so position 1 is results.get(0).
                TestResult result = results.get(position - 1);
                tvl.onClick(result);
            }
        });
    }
}
