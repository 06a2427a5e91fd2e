/*
 * Shows the user's resources in a pull-to-refresh list, choosing at construction between two
 * ExamApi queries, one for own resources and one for purchased ones. loadData packs the keyword
 * and page into a ResQuery and runs the matching background task; both tasks report into the
 * single loadCallback, which merges the page into the resources list and updates the adapter.
 * bindListView must be called before a response arrives, because loadCallback uses the bound views
 * and the model listener. Gestures go to ResModelListener, and row rendering and taps to
 * ResViewListener.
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
import net.privirex.model.Resource;
import net.privirex.utils.StringUtil;

public class MyResListController {

    private Context context;
    private List<Resource> resources;
    private PullToRefreshListView pullListView;
    private ListView listView;
    /**
     * Set to 1 by the constructor, so a first loadData with refresh other than 1 asks for page 2.
     */
    private int pageIndex;
    /**
     * Copied into every query; no code here changes it after initialization.
     */
    private String keyword = "";
    private ResAdapter adapter;
    /**
     * 1 selects MyResourcesTask and 2 selects PurchasedResourcesTask; any other value makes
     * loadData send nothing.
     */
    private int resType;

    private ResModelListener modelListener;
    private ResViewListener viewListener;

    public interface ResViewListener {
        View onGetView(Resource res, View convertView, View parent);
        void onClick(Resource res);
    }

    public interface ResModelListener {
        void onDataLoaded();
        void onError(int code, int errCode, String errMsg);
        void onRefresh();
        void onLoadMore();
    }

    /**
     * Carries the keyword and page into the background task as one argument.
     */
    private class ResQuery {
        private String keyword;
        private int page;
    }

    private class MyResourcesTask extends ApiRequestTask {
        protected ApiResponse<Resource> requestMyResources(ResQuery... args) {
            ResQuery query = args[0];
            // Only the first query in the arguments is used.
            return ExamApi.getInstance().getMyResources(
                    query.keyword, query.page);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because loadData executes this task with a ResQuery array.
            return requestMyResources((ResQuery[]) params);
        }
    }

    private class PurchasedResourcesTask extends ApiRequestTask {
        protected ApiResponse<Resource> requestPurchased(ResQuery... args) {
            ResQuery query = args[0];
            // Same query fields as MyResourcesTask, sent to the purchased-resources call instead.
            return ExamApi.getInstance().getMyPurchased(
                    query.keyword, query.page);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestPurchased((ResQuery[]) params);
        }
    }

    /**
     * Shared by both tasks, so the merge rules do not depend on resType. It reads pageIndex when
     * the reply comes in, which is the value left by the latest loadData.
     */
    private ResponseListener<Resource> loadCallback = new ResponseListener<Resource>() {
        @Override
        public void onResponse(ApiResponse<Resource> rep) {
            if(rep.getErrCode() == 0) {

                pullListView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                // Only a successful first page clears, so a failed refresh keeps the old rows.
                if(pageIndex == 1 && resources.size() > 0) {
                    resources.clear();
                }
                List<Resource> list = rep.getList();
                boolean newItemAdded = false;
                if(list != null && !list.isEmpty()) {
                    resources.addAll(list);
                    newItemAdded = true;
                }
                else {
                    // An empty page rolls the counter back: a request for page 3 that returns
                    // nothing leaves pageIndex at 2.
                    if(pageIndex > 1) {
                        pageIndex--;
                    }
                }
                // An empty first page installs the placeholder adapter and nulls ResAdapter, so
                // the next rows get a fresh adapter over the same list.
                if(pageIndex == 1 && resources.isEmpty()) {
                    listView.setAdapter(new EmptyListAdapter(context));
                    adapter = null;
                }
                else {
                    if(newItemAdded) {
                        // ResAdapter wraps resources directly, so appended rows need only
                        // notifyDataSetChanged.
                        if(adapter == null) {
                            adapter = new ResAdapter(context, android.R.layout.simple_list_item_1, resources);
                            listView.setAdapter(adapter);
                        }
                        else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(context, "没有数据啦。", Toast.LENGTH_SHORT).show();
                    }
                }
                modelListener.onDataLoaded();
            }
            else {
                // A failed load-more rolls the counter back too, so the next pull-up asks for the
                // same page again.
                if(pageIndex > 1) {
                    pageIndex--;
                }
                modelListener.onError(rep.getCode(), rep.getErrCode(), rep.getErrMsg());
            }

            // Ends the pull animation on success and on error alike.
            pullListView.onRefreshComplete();
        }
    };

    /**
     * @param context
     * @param type 1 or 2, selects the request used by loadData
     */
    public MyResListController(Context context, int type) {
        this.context = context;
        this.resType = type;
        resources = new ArrayList<Resource>();
        pageIndex = 1;
    }

    public void loadData(Context context, int refresh) {

        // refresh 1 restarts paging; any other value takes the next page. The counter moves even
        // when resType matches neither branch below.
        if(refresh == 1) {
            pageIndex = 1;
        }
        else {
            pageIndex ++;
        }

        // A new query object per call, so a running task keeps its own keyword and page.
        ResQuery query = new ResQuery();
        query.keyword = keyword;
        query.page = pageIndex;

        if(resType == 1) {
            MyResourcesTask task = new MyResourcesTask();
            task.setup(context, loadCallback);
            task.execute(new ResQuery[]{query});    
        }
        else if(resType == 2) {
            PurchasedResourcesTask task = new PurchasedResourcesTask();
            task.setup(context, loadCallback);
            task.execute(new ResQuery[]{query});    
        }
    }

    public void bindListView(PullToRefreshListView lv, ResModelListener rml, ResViewListener rvl) {

        pullListView = lv;
        modelListener = rml;
        viewListener = rvl;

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

                // The gesture is handed to the model listener; nothing is loaded here directly.
                if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) { // 下拉刷新
                    rml.onRefresh();
                }
                else if(refreshView.getCurrentMode() == Mode.PULL_FROM_END) {  // 上滑加载更多
                    rml.onLoadMore();
                }
            }
        });

        listView = lv.getRefreshableView();

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Positions run one ahead of the data index, so position 1 is resources.get(0).
                Resource res = resources.get(position - 1);
                rvl.onClick(res);
            }
        });
    }

    private class ResAdapter extends ArrayAdapter<Resource> {

        public ResAdapter(Context context, int textViewResourceId,
                List<Resource> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public int getViewTypeCount() {
            // Two recycle pools: recommended rows with a cover, and all other rows.
            return 2;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Declares every row enabled, so none is treated as a separator.
            return true;
        }

        @Override
        public int getItemViewType(int position) {
            Resource res = getItem(position);
            // Type 0 only when recommend is 1 and the cover is non-empty per StringUtil.isEmpty;
            // for example, recommend 1 with no cover gives type 1.
            return (res.getRecommend() == 1 && !StringUtil.isEmpty(res.getCover())) ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The view listener gets the recycled view of the matching type and builds the row.
            Resource res = getItem(position);
            return viewListener.onGetView(res, convertView, parent);
        }
    }
}
