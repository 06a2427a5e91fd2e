/*
 * Shows a pull-to-refresh list of resources with a hint layer over it for errors. onCreateView
 * inflates the layout once, tints the title bar from the app's resource service, binds a
 * ResListController to the list with two listeners and loads page 1. The model listener turns the
 * controller's refresh, load-more, loaded and error events into page loads and hint layer changes.
 * The view listener builds each row and opens a tapped resource through the app profile.
 */
package net.privirex.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.privirex.AppConfig;
import net.privirex.res.AppResources;
import net.privirex.controllers.ResListController;
import net.privirex.controls.HintLayerView;
import net.privirex.model.Resource;
import net.privirex.views.ViewHelper;

public class ResListFragment extends Fragment {
    private View rootView;
    private HintLayerView hintLayer;
    private PullToRefreshListView listView;
    private ResListController listController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in the field and returned again when the fragment's view is
        // recreated. This means the layout, listeners and first load happen only on the first
        // call.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(AppResources.Layout.fragment_res_list, container, false);

        View titleBar = rootView.findViewById(AppResources.Id.titleBar);
        int bgId = AppConfig.getInstance().getResourceService().getTitlebarBgDrawable();
        titleBar.setBackgroundResource(bgId);
        TextView titleText = (TextView) rootView.findViewById(AppResources.Id.titleText);
        titleText.setTextColor(AppConfig.getInstance().getResourceService().getTitlebarTextColor());

        hintLayer = (HintLayerView) rootView.findViewById(AppResources.Id.hintLayer);
        // The hint layer's refresh action restarts from page 1.
        hintLayer.setOnActionListener(new HintLayerView.OnActionListener() {
            @Override
            public void onRefresh() {
                loadPage(1, true);
            }
        });

        listView = (PullToRefreshListView) rootView.findViewById(AppResources.Id.listView);
        listController = new ResListController(getActivity(), 0);
        // modelListener and viewListener are field initializers, so both are already set when they
        // are bound here.
        listController.bindListView(listView, modelListener, viewListener);

        loadPage(1, true);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    private void loadPage(int page, boolean refresh) {
        listController.loadResources(getActivity(), page);
    }

    private ResListController.ResModelListener modelListener = new ResListController.ResModelListener() {
        @Override
        public void onRefresh() {
            listController.loadResources(getActivity(), 1);
        }

        @Override
        public void onLoadMore() {
            listController.loadResources(getActivity(), 2);
        }

        // A successful load clears the hint layer. An error brings it back with the error details,
        // and its refresh action then reloads page 1.
        @Override
        public void onDataLoaded() {
            hintLayer.setVisibility(View.GONE);
        }

        @Override
        public void onError(int code, int errCode, String errMsg) {
            hintLayer.showError(code, errCode, errMsg);
        }
    };

    private ResListController.ResViewListener viewListener = new ResListController.ResViewListener() {
        @Override
        public View onGetView(Resource entry, View convertView, View parent) {
            return ViewHelper.getResourceItemView(getActivity(), convertView, parent, entry);
        }

        @Override
        public void onClick(Resource resource) {
            // Opening is handed to the app profile, with this fragment's activity as the context.
            AppConfig.getInstance().getProfile().openResource(resource, getActivity());
        }
    };

}
