/*
 * Shows the questions of one test paper as a list and lets the user open a question or start a
 * timed test of the paper. The paper comes from the launching intent or from saved state, and a
 * QLPaperInfoController built on it loads the data into the list and reports back through two
 * listeners. Load errors go to the hint layer, whose refresh action reloads the paper. The menu's
 * test action first checks the course's serial number and either launches the test activity or
 * shows the upgrade prompt. Results from that activity either relaunch the test or forward the
 * returned intent to the mistake-redo screen.
 */
package net.privirex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;

import net.privirex.AppConfig;
import net.privirex.SnService;
import net.privirex.res.AppResources;
import net.privirex.controllers.QLPaperInfoController;
import net.privirex.controllers.QLPaperInfoController.PaperItem;
import net.privirex.controllers.QLPaperInfoController.PaperModelListener;
import net.privirex.controllers.QLPaperInfoController.PaperViewListener;
import net.privirex.controls.HintLayerView;
import net.privirex.controls.TitleBar;
import net.privirex.model.TestPaper;
import net.privirex.views.ViewHelper;

public class QLPaperInfoActivity extends CourseActivity {

	private HintLayerView hintLayer;
	private ViewGroup infoLayout;
	private ListView listView;
	private TestPaper paper;
	
	private boolean loading;
	private QLPaperInfoController controller;
	
	/**
	 * Load outcome from the controller: an error is shown on the hint layer, whose refresh action
	 * calls loadPaperInfo again, and a successful load hides the layer so the list is visible.
	 */
	private PaperModelListener modelListener = new PaperModelListener() {
		
		@Override
		public void onError(int code, int errCode, String errMsg) {
			
			hintLayer.showError(code, errCode, errMsg);
		}
		
		@Override
		public void onDataLoaded() {
			hintLayer.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Row rendering and taps for the list; a tap opens the question screen at the tapped index,
	 * passing the course and the paper the controller hands back.
	 */
	private PaperViewListener viewListener = new PaperViewListener() {
		
		@Override
		public void onClick(TestPaper paper, int index) {
			Intent intent = new Intent();
			intent.setClass(QLPaperInfoActivity.this, AppConfig.getInstance().getProfile().qlPaperQuestionActivityClass());
			intent.putExtra("course", course);
			intent.putExtra("paper", paper);
			intent.putExtra("index", index);
			startActivity(intent);
		}
		
		@Override
		public View onGetView(PaperItem item, View convertView, View parentView) {
			// Items of type 0 are section headers showing their title; any other type is drawn as
			// a question row whose text is the summary the question service builds from the item's
			// question.
			if (item.getType() == 0)
				return ViewHelper.getSimpleHeaderView(QLPaperInfoActivity.this, convertView, parentView, item.getTitle());
			
			return ViewHelper.getSimpleItemView(QLPaperInfoActivity.this, 
					convertView, parentView,
					AppConfig.getInstance().getQuestionService().getQuestionSummary(item.getQuestion().getQuestion()), 
					0);
		}
	};
	
	/**
	 * Used both at creation and by the hint layer's refresh action, so a retry goes through the
	 * same controller call as the first load.
	 */
	private void loadPaperInfo(){
		controller.loadPaper(this);
	}
	
	/**
	 * Takes the paper from the controller, not the field, and starts with request code 0 so the
	 * result comes back to onActivityResult, where code 1 runs this method again.
	 */
	private void startPaperTest() {
		Intent intent = new Intent();
		intent.setClass(this, AppConfig.getInstance().getProfile().qlPaperTestActivityClass());
		intent.putExtra("course", course);
		intent.putExtra("paper", controller.getPaper());
		startActivityForResult(intent, 0);
	}
	
	/**
	 * The serial check answers through a callback, so the test starts only when the callback
	 * reports the serial as found; otherwise the upgrade prompt is shown instead.
	 */
	private void verifySnAndStart() {
		AppConfig.getInstance().getSnService().checkSN(course, new SnService.OnCheckListener() {
			
			@Override
			public void onChecked(boolean found) {
				if (found) {
					startPaperTest();
				} else {
					AppConfig.getInstance().getProfile().showUpgradePrompt(QLPaperInfoActivity.this, course);
				}
			}
		});
	}
	
 	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked: result 1 restarts the test, and result 2 reuses the
		// returned intent with its extras, retargeted at the mistake-redo class with the course
		// added, so data must be non-null for result 2.
		if (resultCode == 1) {
			startPaperTest();
		} else if (resultCode == 2) {
			data.setClass(this, AppConfig.getInstance().getProfile().mistakeTestRedoActivityClass());
			data.putExtra("course", course);
			startActivityForResult(data, 0);
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.layout.activity_paper_info);

		hintLayer = (HintLayerView)findViewById(AppResources.id.hintLayer);
		hintLayer.setOnActionListener(new HintLayerView.OnActionListener() {
			
			@Override
			public void onRefresh() {
				loadPaperInfo();
			}
		});
		
		TitleBar titleBar = (TitleBar)findViewById(AppResources.id.titleBar);
		titleBar.setBackListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setMenuListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PopupMenu popup = new PopupMenu(QLPaperInfoActivity.this, v);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(AppResources.menu.activity_paper_info, popup.getMenu());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						if (item.getItemId() == AppResources.id.action_test) {
							verifySnAndStart();
						}
						// Returning false leaves the click marked as not consumed.
						return false;
					}
				});
				popup.show();
			}
		});
		
		infoLayout = (ViewGroup)findViewById(AppResources.id.paper_info_layout);
		listView = (ListView)findViewById(AppResources.id.paper_info_listview);
		
		// A fresh start reads the paper from the intent extras; a recreation reads the copy stored
		// by onSaveInstanceState under the same key.
		if (savedInstanceState == null) {
			paper = (TestPaper)getIntent().getExtras().getParcelable("paper");
		} else {
			paper = savedInstanceState.getParcelable("paper");
		}

		titleBar.setTitle(paper.getTitle());
		
		// The controller needs the paper, and its listeners are bound before loading so the first
		// load's outcome reaches the hint layer and the list.
		controller = new QLPaperInfoController(paper);
		controller.bindViews(listView, modelListener, viewListener);
		
		loading = false;
		loadPaperInfo();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the paper so the recreation branch in onCreate can find it.
		outState.putParcelable("paper", paper);
	}

}
