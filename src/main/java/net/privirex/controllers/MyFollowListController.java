/*
 * Drives a pull-to-refresh list of the user's follows: it fetches pages through ExamApi on a
 * background request task, keeps the rows in one list shared with the adapter, and lets callers
 * remove a follow. bindListView must run before the first loadData response arrives, because the
 * response handler writes to the bound views and the model listener. Pull gestures are not handled
 * here but passed to FollowModelListener.onRefresh or onLoadMore, and row rendering and clicks are
 * handed to FollowViewListener. The page counter is the paging state; it moves forward on each
 * load and is rolled back when a page fails or comes back empty.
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
import net.privirex.model.Follow;

public class MyFollowListController {

    /**
     * Last page requested; it starts at 0, so a first loadData with refresh other than 1 asks for
     * page 1.
     */
    private int pageIndex;
    private Context context;
    /**
     * Backing rows for the adapter; a refresh clears it, later pages append to it and deleteFollow
     * removes from it.
     */
    private List<Follow> follows;
    private PullToRefreshListView pullListView;
    private ListView listView;

    private FollowAdapter adapter;
    private FollowModelListener modelListener;
    private FollowViewListener viewListener;

    /**
     * Supplies each row view and handles taps, so the controller holds no layout of its own.
     */
    public interface FollowViewListener {
        View onGetView(Follow follow, View convertView, View parent);
        void onClick(Follow follow);
    }

    /**
     * onDataLoaded and onError report the outcome of loadData; onRefresh and onLoadMore are called
     * when the user pulls from the top or from the bottom.
     */
    public interface FollowModelListener {
        void onDataLoaded();
        void onError(int code, int errCode, String errMsg);
        void onRefresh();
        void onLoadMore();
    }

    private class FollowLoadTask extends ApiRequestTask {
        /**
         * Takes the page number from the first argument and runs the blocking API call.
         */
        protected ApiResponse<Follow> requestFollows(Integer... pageIndexs) {
            return ExamApi.getInstance().getMyFollows(pageIndexs[0]);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because loadData executes this task with an Integer array.
            return requestFollows((Integer[]) params);
        }
    }

    private class FollowAdapter extends ArrayAdapter<Follow> {

        public FollowAdapter(Context context, int textViewResourceId,
                List<Follow> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Follow follow = getItem(position);
            return viewListener.onGetView(follow, convertView, parent);
        }
    }

    private class FollowDeleteTask extends ApiRequestTask {
        protected ApiResponse<Integer> requestDelete(Integer... ids) {
            // Arguments are [providerId, follow flag]; the provider id is stored as the response
            // extra so the callback can find the row to remove.
            int providerId = ids[0];
            int follow = ids[1];
            ApiResponse<Integer> rep = ExamApi.getInstance().doFollow(providerId, follow);
            rep.setExtra(providerId);
            return rep;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestDelete((Integer[]) params);
        }
    }

    public MyFollowListController(Context context) {
        this.context = context;
        follows = new ArrayList<Follow>();
    }

    /**
     * refresh equal to 1 resets to page 1; any other value moves to the next page. The response
     * handler reads pageIndex when the reply arrives, not the value that was sent.
     */
    public void loadData(final Context context, int refresh) {
        if(refresh == 1) {
            pageIndex = 1;
        }
        else {
            pageIndex ++;
        }

        final FollowLoadTask task = new FollowLoadTask();
        task.setup(context, new ResponseListener<Follow>() {
            @Override
            public void onResponse(ApiResponse<Follow> rep) {
                if(rep.getErrCode() == 0) {

                    pullListView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    // Clearing only after a successful first page keeps the old rows visible if
                    // the refresh fails.
                    if(pageIndex == 1 && follows.size() > 0) {
                        follows.clear();
                    }
                    List<Follow> list = rep.getList();
                    boolean newItemAdded = false;
                    if(list != null && !list.isEmpty()) {
                        follows.addAll(list);
                        newItemAdded = true;
                    }
                    else {
                        // An empty page means there is no more data, so the counter is rolled
                        // back: if page 3 returns nothing, pageIndex goes back to 2 and the next
                        // pull asks for page 3 again.
                        if(pageIndex > 1) {
                            pageIndex--;
                        }
                    }
                    // Reached on an empty first page, or when a page-2 request came back empty,
                    // rolled the counter to 1 and no rows are held. The adapter is dropped so the
                    // next rows build a fresh one.
                    if(pageIndex == 1 && follows.isEmpty()) {
                        listView.setAdapter(new EmptyListAdapter(context));
                        adapter = null;
                    }
                    else {
                        if(newItemAdded) {
                            // The adapter wraps the follows list itself, so later appends only
                            // need notifyDataSetChanged.
                            if(adapter == null) {
                                adapter = new FollowAdapter(context, android.R.layout.simple_list_item_1, follows);
                                listView.setAdapter(adapter);
                            }
                            else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        else {
                            // A later page brought no rows: a short toast is shown and the rows
                            // already loaded stay.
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

                // Runs after both the success and the error branch, so the pull indicator is
                // released either way.
                pullListView.onRefreshComplete();
            }
        });

        task.execute(new Integer[]{pageIndex});
    }

    public void bindListView(PullToRefreshListView lv, FollowModelListener fml, FollowViewListener fvl) {

        pullListView = lv;
        modelListener = fml;
        viewListener = fvl;

        // Enables both pull directions: from the top for refresh and from the bottom for loading
        // more.
        lv.setMode(Mode.BOTH);

        lv.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the pull header with the current date and time in abbreviated form before
                // the gesture is dispatched.
                String label = DateUtils.formatDateTime(
                        context,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        label);

                if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) { // 下拉刷新
                    fml.onRefresh();
                }
                else if(refreshView.getCurrentMode() == Mode.PULL_FROM_END) {  // 上滑加载更多
                    fml.onLoadMore();
                }
            }
        });

        listView = lv.getRefreshableView();

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // List positions run one ahead of the data index here, so position 1 maps to
                // follows.get(0).
                Follow follow = follows.get(position - 1);
                fvl.onClick(follow);
            }
        });
    }

    /**
     * Sends a request with flag 0 for the provider; on success the callback removes the first
     * follow with that provider id and refreshes the adapter. An error response leaves the list
     * unchanged and is not reported to the listeners.
     */
    public void deleteFollow(Context context, int providerId) {
        FollowDeleteTask task = new FollowDeleteTask();
        task.setup(context, new ResponseListener<Integer>() {
            @Override
            public void onResponse(ApiResponse<Integer> rep) {
                if(rep.getErrCode() == 0) {
                    // Reads the id back from the response extra rather than from the method
                    // argument.
                    int providerId = (int) rep.getExtra();
                    Follow follow = null;
                    for(Follow f : follows) {
                        if(f.getProviderId() == providerId) {
                            follow = f;
                            break;
                        }
                    }
                    if(follow != null) {
                        follows.remove(follow);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        task.execute(new Integer[]{providerId, 0});
    }
}
