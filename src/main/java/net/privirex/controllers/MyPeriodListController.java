/*
 * Loads the user's periods page by page into a pull-to-refresh list: loadData starts a background
 * ExamApi request whose handler merges the page into the periods list and updates the adapter.
 * bindListView must be called first, since the handler uses the bound views and the model
 * listener. Pull gestures go to PeriodModelListener, while row views and taps go to
 * PeriodViewListener. Rows are split into two view types by whether their end time is still in the
 * future.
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
import java.util.Date;
import java.util.List;

import net.privirex.EmptyListAdapter;
import net.privirex.ExamApi;
import net.privirex.model.UserPeriod;
import net.privirex.utils.DateUtil;

public class MyPeriodListController {

    /**
     * Starts at 0; a first load with refresh other than 1 advances it to page 1.
     */
    private int pageIndex;
    private Context context;
    /**
     * Shared with the adapter: a successful page 1 replaces its contents and later pages append.
     */
    private List<UserPeriod> periods;
    private PullToRefreshListView pullListView;
    private ListView listView;
    
    private PeriodAdapter adapter;
    private PeriodModelListener modelListener;
    private PeriodViewListener viewListener;

    /**
     * Builds each row and handles taps; it receives recycled views that match the row's view type.
     */
    public interface PeriodViewListener {
        View onGetView(UserPeriod period, View convertView, View parent);
        void onClick(UserPeriod period);
    }

    public interface PeriodModelListener {
        void onDataLoaded();
        void onError(int code, int errCode, String errMsg);
        void onRefresh();
        void onLoadMore();
    }
    
    private class PeriodLoadTask extends ApiRequestTask {
        protected ApiResponse<UserPeriod> requestPeriods(Integer... args) {
            // Sends only the first argument, the page number.
            return ExamApi.getInstance().getUserPeriods(args[0]);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast works because loadData executes this task with an Integer array.
            return requestPeriods((Integer[]) params);
        }
    }

    private class PeriodAdapter extends ArrayAdapter<UserPeriod> {

        public PeriodAdapter(Context context, int textViewResourceId,
                List<UserPeriod> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public int getViewTypeCount() {
            // Two types so the ListView keeps separate recycle pools for open and ended periods.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            UserPeriod period = getItem(position);
            // Type 0 when the parsed end time is after the current time, 1 when it has passed or
            // equals now. It is computed on every call, so a row can change type as time passes.
            return DateUtil.parseDateTime(period.getEndTime()).after(new Date()) ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserPeriod period = getItem(position);
            return viewListener.onGetView(period, convertView, parent);
        }
    }

    public MyPeriodListController(Context context) {
        this.context = context;
        periods = new ArrayList<UserPeriod>();
    }

    /**
     * refresh 1 restarts at page 1; any other value asks for the next page. pageIndex is read
     * again inside the handler when the reply arrives.
     */
    public void loadData(final Context context, int refresh) {
        if(refresh == 1) {
            pageIndex = 1;
        }
        else {
            pageIndex ++;
        }
        
        final PeriodLoadTask task = new PeriodLoadTask();
        task.setup(context, new ResponseListener<UserPeriod>() {
            @Override
            public void onResponse(ApiResponse<UserPeriod> rep) {
                if(rep.getErrCode() == 0) {
                    pullListView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    // Clearing waits for a successful first page, so a failed refresh keeps the
                    // existing rows.
                    if(pageIndex == 1 && periods.size() > 0) {
                        periods.clear();
                    }
                    List<UserPeriod> list = rep.getList();
                    boolean newItemAdded = false;
                    if(list != null && !list.isEmpty()) {
                        periods.addAll(list);
                        newItemAdded = true;
                    }
                    else {
                        // An empty page undoes the advance: after asking for page 4 and getting
                        // nothing, pageIndex returns to 3.
                        if(pageIndex > 1) {
                            pageIndex--;
                        }
                    }
                    // An empty list on page 1 shows the placeholder adapter and drops
                    // PeriodAdapter, so the next non-empty result creates a new one over the same
                    // periods list.
                    if(pageIndex == 1 && periods.isEmpty()) {
                        listView.setAdapter(new EmptyListAdapter(context));
                        adapter = null;
                    }
                    else {
                        if(newItemAdded) {
                            if(adapter == null) {
                                adapter = new PeriodAdapter(context, android.R.layout.simple_list_item_1, periods);
                                listView.setAdapter(adapter);
                            }
                            else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        else {
                            // A later page brought nothing new; the toast is shown and the rows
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

                // Called after either branch to end the pull animation.
                pullListView.onRefreshComplete();
            }
        });
        
        task.execute(new Integer[]{pageIndex});
    }

    public void bindListView(PullToRefreshListView lv, PeriodModelListener pml, PeriodViewListener pvl) {

        pullListView = lv;
        modelListener = pml;
        viewListener = pvl;

        // Both ends of the list can be pulled.
        lv.setMode(Mode.BOTH);

        lv.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        context,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        label);

                // A pull from the top asks for a refresh and a pull from the bottom for more; the
                // listener decides what to load.
                if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) { // 下拉刷新
                    pml.onRefresh();
                }
                else if(refreshView.getCurrentMode() == Mode.PULL_FROM_END) {  // 上滑加载更多
                    pml.onLoadMore();
                }
            }
        });

        listView = lv.getRefreshableView();

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Positions run one ahead of the data index, so position 1 is periods.get(0).
                UserPeriod period = periods.get(position - 1);
                pvl.onClick(period);
            }
        });
    }
}
