/*
 * Lists the user's past test results in a pull-to-refresh list driven by MyTestListController. The
 * controller calls back into modelListener on pull-to-refresh and load-more, and both re-enter
 * loadData. It also reports errors or success, so the hint layer either shows the error or hides.
 * viewListener builds rows by recycling views through a ViewHolder tag. On a tap it starts the
 * result screen class chosen by the app profile, passing the TestResult as a parcel extra. The
 * controller is bound to the list in onCreate before the first load.
 */
package net.privirex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.privirex.AppConfig;
import net.privirex.controllers.MyTestListController;
import net.privirex.controls.HintLayerView;
import net.privirex.controls.TitleBar;
import net.privirex.model.TestResult;
import net.privirex.res.AppResources;

public class MyTestsActivity extends Activity {
	private HintLayerView hintLayer;
	
	private MyTestListController testController;
	private PullToRefreshListView refreshListView;
	
	/**
	 * Action 1 is sent for a pull-to-refresh and action 2 for loading more, the same values used
	 * by the initial load and the retry.
	 */
	private MyTestListController.TestModelListener modelListener = new MyTestListController.TestModelListener() {
		@Override
		public void onRefresh() {
			testController.loadData(MyTestsActivity.this, 1);
		}
		
		@Override
		public void onLoadMore() {
			testController.loadData(MyTestsActivity.this, 2);
		}
		
		@Override
		public void onError(int code, int errCode, String errMsg) {
			hintLayer.showError(code, errCode, errMsg);
		}
		
		@Override
		public void onDataLoaded() {
			hintLayer.setVisibility(View.GONE);
		}
	};
	
	private MyTestListController.TestViewListener viewListener
			= new MyTestListController.TestViewListener() {
		@Override
		public View onGetView(TestResult result, View resultView, View parent) {
			// When the list passes a null view, a new row is inflated and its title view is cached
			// in the tag. A recycled row reuses the cached holder, which saves a findViewById on
			// each bind.
			ViewHolder viewHolder;
			
			if (resultView == null) {
				resultView = LayoutInflater.from(MyTestsActivity.this).inflate(
					AppResources.Layout.listview_testresult_item, null);
				
				viewHolder = new ViewHolder();
				viewHolder.titleView = (TextView)resultView.findViewById(
					AppResources.Id.titleText);
						
				resultView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)resultView.getTag();
			}
			
			viewHolder.titleView.setText(result.getTitle());
					
			return resultView;
		}
		
		@Override
		public void onClick(TestResult result) {
			Intent intent = new Intent();
			intent.setClass(MyTestsActivity.this, 
					AppConfig.getInstance().getProfile().myTestResultActivityClass());
			// The key "result" matches what MyTestResultActivity reads from its extras.
			intent.putExtra("result", result);
			startActivity(intent);
		}
		
		class ViewHolder {
			private TextView titleView;
		}
	};
	
	/**
	 * The reload flag is not forwarded; only the action reaches the controller.
	 */
	private void loadTests(int action, boolean reload) {
		testController.loadData(MyTestsActivity.this, action);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(AppResources.Layout.activity_my_tests);
		
		TitleBar titleBar = (TitleBar)findViewById(AppResources.Id.titleBar);
		titleBar.setBackListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				MyTestsActivity.this.finish();
			}
		});
		
		hintLayer = (HintLayerView)findViewById(AppResources.Id.hintLayer);
		hintLayer.setOnActionListener(new HintLayerView.OnActionListener() {	
			@Override
			public void onRefresh() {
				// The hint layer's retry runs the same action-1 load as onCreate.
				loadTests(1, true);
			}
		});
		
		refreshListView = (PullToRefreshListView)findViewById(AppResources.Id.listView);
		testController = new MyTestListController(this);
		testController.bindListView(refreshListView, modelListener, viewListener);
		loadTests(1, true);
	}

}
