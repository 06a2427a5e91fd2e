/*
 * Lists the user's resources in a pull-to-refresh list through MyResListController. A hint layer
 * covers the list until data loads, or shows the load error instead. The initial load,
 * pull-to-refresh and the hint layer's retry all call loadData with 1, and loading more calls it
 * with 2. Tapping an item opens it through the app profile.
 */
package net.privirex.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.privirex.AppConfig;
import net.privirex.res.AppResources;
import net.privirex.controllers.MyResListController;
import net.privirex.controls.HintLayerView;
import net.privirex.model.Resource;
import net.privirex.views.ViewHelper;

public class MyBoughtResourcesFragment extends Fragment {

	private HintLayerView hintLayer;
	private PullToRefreshListView listView;
	private View view;
	private MyResListController controller;

	private MyResListController.ResModelListener modelListener = new MyResListController.ResModelListener() {

		@Override
		public void onError(int code, int errCode, String errMsg) {
			// The hint layer stays over the list until onDataLoaded hides it.
			hintLayer.showError(code, errCode, errMsg);
		}

		@Override
		public void onDataLoaded() {
			hintLayer.setVisibility(View.GONE);
		}

		@Override
		public void onRefresh() {
			controller.loadData(getActivity(), 1);
		}

		@Override
		public void onLoadMore() {
			controller.loadData(getActivity(), 2);
		}
	};

	private MyResListController.ResViewListener viewListener = new MyResListController.ResViewListener() {

		@Override
		public View onGetView(Resource item, View convertView, View parent) {
			return ViewHelper.getResourceItemView(getActivity(), convertView, parent, item);
		}

		@Override
		public void onClick(Resource item) {
			AppConfig.getInstance().getProfile().openResource(item, getActivity());
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept and reused, so the controller and list binding are made once.
		// Later calls do not trigger a new initial load.
		if (view != null) {
			return view;
		}

		view = inflater.inflate(AppResources.Layout.fragment_my_bought_services, container, false);

		hintLayer = (HintLayerView) view.findViewById(AppResources.Id.hintLayer);
		hintLayer.setOnActionListener(new HintLayerView.OnActionListener() {

			@Override
			public void onRefresh() {
				controller.loadData(getActivity(), 1);
			}
		});

		listView = (PullToRefreshListView) view.findViewById(AppResources.Id.listView);
		controller = new MyResListController(getActivity(), 2);
		controller.bindListView(listView, modelListener, viewListener);
		controller.loadData(getActivity(), 1);

		return this.view;
	}
}
