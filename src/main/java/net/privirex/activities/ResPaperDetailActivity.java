/*
 * Shows the detail screen of a test paper resource: the paper's question list, a buy bar,
 * comments, like and share, an ad and a title-bar menu. onCreate fills the title and provider,
 * puts a loading adapter on the list and asks ResPaperController to load the paper. When data
 * arrives, modelListener updates the bought state and calls setupContent, which wires the
 * remaining views. viewListener draws the rows and opens ResPaperQuestionActivity when one is
 * tapped. Results from the test, login, purchase and comment screens come back through
 * onActivityResult, which updates the bought state and hides the buy bar.
 */
package net.privirex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.net.request.DialogUtils;

import net.privirex.AdProvider;
import net.privirex.AppConfig;
import net.privirex.LoadingListAdapter;
import net.privirex.UserSession;
import net.privirex.res.AppResources;
import net.privirex.controllers.ResPaperController;
import net.privirex.controllers.UserController;
import net.privirex.controls.DialogBox;
import net.privirex.controls.ProviderInfoView;
import net.privirex.controls.ResAdView;
import net.privirex.controls.ResCommentBar;
import net.privirex.controls.ResCommentList;
import net.privirex.controls.ResLikeAndShare;
import net.privirex.controls.TitleBar;
import net.privirex.model.Comment;
import net.privirex.model.RTestPaper;
import net.privirex.views.ViewHelper;

public class ResPaperDetailActivity extends ResContentActivity {
	private TitleBar titleBar;
	private ProviderInfoView providerInfoView;
	private LinearLayout buyLayout;
	private ListView listView;
	private ResCommentList commentList;
	private ResCommentBar commentBar;
	private ResLikeAndShare likeAndShareView;
	private ResAdView adView;
	
	private ResPaperController paperController;
	/**
	 * Receives load results from paperController; errors only show a generic access-error message,
	 * and the list keeps whatever it had.
	 */
	private ResPaperController.ResPaperModelListener modelListener = new ResPaperController.ResPaperModelListener() {
		@Override
		public void onError(int code, int errCode, String errMsg) {
			DialogUtils.showMessage(ResPaperDetailActivity.this, getString(AppResources.StringIds.text_access_error));
		}
		
		@Override
		public void onDataLoaded(int count) {
			// The bought state is updated before setupContent, because setupContent reads isBought
			// to decide whether the buy bar and ads are shown.
			markBought(paperController.getPaperId());
			setupContent(count);
		}
	};
	private ResPaperController.ResPaperViewListener viewListener = new ResPaperController.ResPaperViewListener() {
		@Override
		public View onGetView(ResPaperController.PaperItem item, View convertView, View parent) {
			// Type 0 rows are section headers showing the item title; any other type is a question
			// row showing the summary built by the question service.
			if (item.getType() == 0)
				return ViewHelper.getSimpleHeaderView(ResPaperDetailActivity.this, convertView, parent, item.getTitle());
			else 
				return ViewHelper.getSimpleItemView(ResPaperDetailActivity.this, convertView, parent, AppConfig.getInstance().getQuestionService().getQuestionSummary(item.getQuestion().getQuestion()), 0);
		}

		@Override
		public void onClick(RTestPaper paper, int index) {
			// ResPaperQuestionActivity reads "paper" and "index" from these extras to open the
			// tapped question, and "resource" reaches it through ResContentActivity.
			Intent intent = new Intent();
			intent.setClass(ResPaperDetailActivity.this, ResPaperQuestionActivity.class);
			intent.putExtra("resource", resource);
			intent.putExtra("paper", paper);
			intent.putExtra("index", index);
			startActivity(intent);
		}
	};
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Request 201 returns the new comment in its extras, which is appended to the visible
    	// comment list.
    	if (requestCode == 201) {
    		if (resultCode == RESULT_OK) {
    			Bundle args = data.getExtras();
    			Comment comment = (Comment)args.get("comment");
    			commentList.showComment(comment);
    		}
    	} else if (requestCode == 101) {
    		if (resultCode == RESULT_OK) {
    			// Runs only if a login actually happened; user data for this resource is reloaded
    			// and its Integer result becomes the bought flag, and the buy bar is hidden only
    			// when that makes isBought true. Load errors are ignored.
    			if (UserSession.getInstance().isLoggedIn()) {
    				UserController controller = new UserController();
    				controller.loadData(this, resource.getId(), new UserController.UserActionListener() {
						@Override
						public void onSuccess(Object data) {
							markBought((Integer)data);
							if (isBought())
								buyLayout.setVisibility(View.GONE);
						}
						@Override
						public void onError(String err) {
						}
        			});
    			}
    		}
    	} else if (requestCode == 212) {
    		if (resultCode == RESULT_OK) {
				// Requests 212 and 213 both treat RESULT_OK as a completed purchase: bought is
				// forced to 1 without asking the server.
				markBought(1);
				buyLayout.setVisibility(View.GONE);
    		}
    	} else if (requestCode == 213) {
    		if (resultCode == RESULT_OK) {
				markBought(1);
				buyLayout.setVisibility(View.GONE);
    		}
    	} else if (requestCode == 215) {
    		// result code 2: redo the mistaken questions
    		if (resultCode == 2) {
    			// The returned intent is reused as is, keeping its extras, and redirected to
    			// MistakeTestRedoActivity. Because it is started again with 215, a redo screen
    			// that also answers with code 2 starts another redo round.
    			data.setClass(this, MistakeTestRedoActivity.class);
    			data.putExtra("resource", resource);
    			startActivityForResult(data, 215);
    		}
    	}
    }
	
	/**
	 * Does its work only when count is 1; any other count leaves buyLayout, commentList, the ad
	 * and the menu unset, and the code that uses them later depends on this having run.
	 */
	private void setupContent(int count) {
		if (count == 1) {
			buyLayout = (LinearLayout)findViewById(AppResources.Id.buyLayout);
			TextView textView = (TextView)findViewById(AppResources.Id.buyText);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					purchase();
				}
	    	});
			// Read once and passed to the ad view, so a purchase made later does not change the ad
			// setup.
			boolean bought = isBought();
			// The bar appears only for a paid resource that is not yet bought; otherwise it keeps
			// its layout default.
			if (!isFree() && !bought) 
				buyLayout.setVisibility(View.VISIBLE);
			
			ListView commentListView = (ListView)findViewById(AppResources.Id.commentListView);
			commentList = new ResCommentList(this, resource, commentListView);
			commentList.loadData();

			commentBar = (ResCommentBar)findViewById(AppResources.Id.commentBarView);
			commentBar.setResource(resource);

			likeAndShareView = (ResLikeAndShare)findViewById(AppResources.Id.likeAndShareView);
			likeAndShareView.setResource(resource);
			
			adView = (ResAdView)findViewById(AppResources.Id.adView);
			// The ad view stays at its layout default until an ad has loaded.
			adView.setResource(resource, bought, new AdProvider.AdUnitListener() {
				@Override
				public void onAdLoaded() {
					adView.setVisibility(View.VISIBLE);
				}
			});
			
	    	titleBar.setMenuListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View view) {
					PopupMenu popup = new PopupMenu(ResPaperDetailActivity.this, view);
					MenuInflater inflater = popup.getMenuInflater();
					inflater.inflate(AppResources.MenuRes.activity_paper_info, popup.getMenu());
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							// Returning false leaves any further handling of the menu click to the
							// platform.
							if (item.getItemId() == AppResources.Id.action_test)
								startTest();
							return false;
						}
					});
					popup.show();
				}
	    	});
		}
	}
	
	private void startTest() {
		// Free or bought resources go straight to the profile's test screen; request 215 lets
		// onActivityResult catch the redo result code 2.
		if (isFree() || isBought()) {
			Intent intent = new Intent();
			intent.setClass(this, AppConfig.getInstance().getProfile().resPaperTestActivityClass());
			intent.putExtra("paper", paperController.getPaper());
			intent.putExtra("resource", resource);
			startActivityForResult(intent, 215);
		} else {
			// The wording and the second button depend on the login state; only button index 1
			// acts, starting a purchase when logged in and a login otherwise.
			String message, purchaseText;
			if (UserSession.getInstance().isLoggedIn()) {
				message = "需要购买后才能查看答案。";
				purchaseText = "去购买";
			} else {
				message = "需要购买后才能查看答案，请登录后购买。";
				purchaseText = "去登录";				
			}
			DialogBox.show(this, message, new String[] { "稍后再说", purchaseText }, new DialogBox.OnClickListener() {
				@Override
				public void onClick(View view, int buttonIndex) {
					if (buttonIndex == 1) {
						if (UserSession.getInstance().isLoggedIn())
							AppConfig.getInstance().getProfile().startResourcePurchase(resource, ResPaperDetailActivity.this);
						else
							AppConfig.getInstance().getProfile().startLogin(ResPaperDetailActivity.this);
					}
				}
			});
		}			
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(AppResources.Layout.activity_res_paper_detail);

		titleBar = (TitleBar)findViewById(AppResources.Id.titleBar);
    	titleBar.setBackListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View view) {
    			finish();
    		}
    	});
    	
    	TextView textView = (TextView)findViewById(AppResources.Id.resTitleText);
    	// resource belongs to ResContentActivity and is read right after super.onCreate, so it
    	// must be ready by then.
    	textView.setText(resource.getTitle());
    	providerInfoView = (ProviderInfoView)findViewById(AppResources.Id.providerInfoView);
    	providerInfoView.setProviderInfo(resource.getProviderId(), resource.getProviderName(), providerInfoListener);
    	
    	listView = (ListView)findViewById(AppResources.Id.listView);
		// Shows a loading state until the controller fills the list.
		listView.setAdapter(new LoadingListAdapter(this));
		
		paperController = new ResPaperController();
		// Listeners are registered before loadPaper so that the load callbacks have somewhere to
		// go.
		paperController.setListeners(listView, modelListener, viewListener);
		paperController.loadPaper(this, resource.getId());
	}
}
