/*
 * Manages a paged list of resources of one type, shown either in a pull-to-refresh list or in a
 * plain list inside a pull-to-refresh scroll view. loadResources sends the shared Condition to a
 * request task, and the callback appends to or replaces the shared resources list, switches
 * between the empty placeholder and ResAdapter, then reports to the model listener. One of the two
 * bind methods must run before the first load, because the callback uses the list, the pull view
 * and the listener they store. A pull only notifies the model listener, which is expected to call
 * loadResources.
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
import android.widget.ScrollView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.net.request.ApiRequestTask;
import com.net.request.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import net.privirex.EmptyListAdapter;
import net.privirex.ExamDataRepository;
import net.privirex.utils.StringUtil;
import net.privirex.model.Resource;

public class ResListController {
    private Context context;
    /**
     * Fixed at construction and copied into the Condition, so every request from this controller
     * uses this type.
     */
    private int type;
    private ArrayList<Resource> resources;
    private ListView listView;
    private ResModelListener modelListener;
    /**
     * Held as the base type so either bind method can store its view here; the callback only calls
     * setVisibility and onRefreshComplete on it.
     */
    private PullToRefreshBase pullToRefreshView;
    private ResViewListener viewListener;
    /**
     * Only type and page are set in this class; courseId stays 0 and keyword stays empty.
     */
    private Condition condition;
    private ResAdapter adapter;

    public ResListController(Context context, int type) {
        this.context = context;
        this.type = type;
        resources = new ArrayList<Resource>();
        condition = new Condition();
        condition.type = type;
        condition.page = 1;
    }

    private class ResLoadTask extends ApiRequestTask<Condition, Integer, ApiResponse<Resource>> {
        @Override
        protected ApiResponse<Resource> doInBackground(Condition ... params) {
            Condition p = params[0];
            // A new repository per request; course, keyword, type and page are passed in that
            // order.
            return new ExamDataRepository().getResources(p.courseId, p.keyword, p.type, p.page);
        }
    }

    /**
     * Page 1 restarts, and any other value advances by one. Example: page is 2, load more asks for
     * 3, and a failed or empty page 3 steps the counter back to 2.
     */
    public void loadResources(final Context context, int page) {
        if (page == 1) condition.page = 1;
        else condition.page++;

        ResLoadTask task = new ResLoadTask();
        task.setup(context, new ApiRequestTask.ResponseListener<Resource>() {
            @Override
            public void onResponse(ApiResponse<Resource> response) {
                if (response.getErrCode() == 0) {
                    pullToRefreshView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);

                    // Clearing happens only after a successful first page, so old rows stay on
                    // screen during a refresh and after a failed one.
                    if (condition.page == 1 && resources.size() > 0) resources.clear();
                    int count = 0;
                    List<Resource> addedResources = response.getList();
                    if ((addedResources != null) && (!addedResources.isEmpty())) {
                        count = addedResources.size();
                        resources.addAll(addedResources);
                    } else if (condition.page > 1) {
                        condition.page--;
                    }

                    // No rows after page 1 puts the placeholder in and drops the adapter, so the
                    // next non-empty result builds a new one.
                    if (condition.page == 1 && resources.isEmpty()) {
                        listView.setAdapter(new EmptyListAdapter(context));
                        adapter = null;
                    } else if (count > 0) {
                        if (adapter == null) {
                            adapter = new ResAdapter(context, android.R.layout.simple_list_item_1, resources);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty later page keeps the current rows and only shows a short
                        // no-more-data toast.
                        Toast.makeText(context, "没有数据啦。", Toast.LENGTH_SHORT).show();
                    }

                    modelListener.onDataLoaded();
                } else {
                    // A failed load-more rolls the page back too, so the next one asks for it again.
                    if (condition.page > 1) condition.page--;
                    modelListener.onError(response.getCode(), response.getErrCode(), response.getErrMsg());
                }
                // Runs after both success and error, so the pull indicator stops either way.
                pullToRefreshView.onRefreshComplete();
            }
        });
        task.execute(condition);
    }

    public void bindListView(PullToRefreshListView pullToRefreshView, final ResModelListener modelListener, final ResViewListener viewListener) {
        this.modelListener = modelListener;
        this.viewListener = viewListener;

        // BOTH allows pulling from either end; the current mode picks refresh or load more.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL) ;
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    modelListener.onRefresh();
                } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    modelListener.onLoadMore();
                }
            }
        });

        listView = pullToRefreshView.getRefreshableView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is shifted down by one before indexing resources, so row 1 maps to
                // index 0, unlike the scroll view variant.
                Resource resource = resources.get(position - 1);
                viewListener.onClick(resource);
            }
        });

        // Stored last, and the load callback reads this field, so loads should start only after
        // this method returns.
        this.pullToRefreshView = pullToRefreshView;
    }

    /**
     * The caller supplies the ListView placed inside the scroll view, since the pull view here
     * wraps a ScrollView rather than a list.
     */
    public void bindScrollView(final PullToRefreshScrollView pullToRefreshView,
                               ListView listView,
                               final ResModelListener modelListener,
                               final ResViewListener viewListener) {
        this.modelListener = modelListener;
        this.viewListener = viewListener;
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL) ;
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    modelListener.onRefresh();
                } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    modelListener.onLoadMore();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A plain list has no header row, so the position is the index in resources.
                Resource resource = resources.get(position);
                viewListener.onClick(resource);
            }
        });

        this.listView = listView;
        this.pullToRefreshView = pullToRefreshView;
    }

    private static class Condition implements Parcelable {
        private int courseId;
        private int type;
        private String keyword;
        private int page;

        /**
         * Only keyword gets a value; the ints stay 0 until the controller sets type and page.
         */
        public Condition() {
            keyword = "";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order courseId, type, keyword, page must match the read order in
            // Condition(Parcel).
            dest.writeInt(this.courseId);
            dest.writeInt(this.type);
            dest.writeString(this.keyword);
            dest.writeInt(this.page);
        }

        public static final Creator<Condition> CREATOR = new Creator() {
            @Override
            public Condition createFromParcel(Parcel source) {
                return new Condition(source);
            }

            @Override
            public Object[] newArray(int size) {
                return new Condition[size];
            }
        };

        public Condition(Parcel source) {
            this();
            this.courseId = source.readInt();
            this.type = source.readInt();
            this.keyword = source.readString();
            this.page = source.readInt();
        }
    }

    public interface ResModelListener {
        public void onRefresh();
        public void onLoadMore();
        public void onDataLoaded();
        public void onError(int code, int errCode, String errMsg);
    }

    public interface ResViewListener {
        public void onClick(Resource resource);
        /**
         * Builds every row; parent arrives as the list's ViewGroup.
         */
        public View onGetView(Resource resource, View convertView, View parent);
    }

    private class ResAdapter extends ArrayAdapter<Resource> {
        public ResAdapter(Context context, int resource, List<Resource> resources) {
            super(context, resource, resources);
        }

        /**
         * Two row types let the list recycle views separately. Example: recommend 1 with a
         * non-empty cover gives type 0, while recommend 1 with an empty cover, or recommend 0,
         * gives type 1.
         */
        @Override
        public int getItemViewType(int position) {
            Resource resource = getItem(position);
            return (resource.getRecommend() == 1 && !StringUtil.isEmpty(resource.getCover())) ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            // Must stay in step with getItemViewType, which returns only 0 or 1.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Resource resource = getItem(position);
            // The convertView handed on here was built for the same view type, so onGetView can
            // reuse it as that type.
            return viewListener.onGetView(resource, convertView, parent);
        }
    }
}
