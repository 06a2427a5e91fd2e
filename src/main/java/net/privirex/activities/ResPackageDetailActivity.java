/*
 * Shows a package resource: its title, provider, the list of resources it contains, a buy bar,
 * comments, like and share controls and an ad. onCreate wires the views and a loading row, then
 * loadData fetches the package through a ResModelController. On success the bought count is
 * recorded and refreshView fills the list and builds the rest of the screen; on failure a message
 * is shown and the activity closes. Tapping a contained resource sets this package as its parent
 * and opens it through the app profile. onActivityResult applies the results of the comment, login
 * and purchase screens to the comment list and the buy bar.
 */
package net.privirex.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import com.net.request.DialogUtils;

import net.privirex.AdProvider;
import net.privirex.AppConfig;
import net.privirex.EmptyListAdapter;
import net.privirex.LoadingListAdapter;
import net.privirex.UserSession;
import net.privirex.res.AppResources;
import net.privirex.controllers.ResModelController;
import net.privirex.controllers.UserController;
import net.privirex.controls.ProviderInfoView;
import net.privirex.controls.ResAdView;
import net.privirex.controls.ResCommentBar;
import net.privirex.controls.ResCommentList;
import net.privirex.controls.ResLikeAndShare;
import net.privirex.controls.TitleBar;
import net.privirex.model.Comment;
import net.privirex.model.RPackage;
import net.privirex.model.Resource;
import net.privirex.utils.StringUtil;
import net.privirex.views.ViewHelper;

public class ResPackageDetailActivity extends ResContentActivity {
    /**
     * Holds the loaded package. The item click and refreshView read its resource list, so both
     * rely on loadData having succeeded.
     */
    private ResModelController<RPackage> packageController;

    private ProviderInfoView providerInfo;
    private ListView resourceList;
    private PackageResourceAdapter resourceAdapter;
    private LinearLayout buyLayout;
    private ScrollView scrollView;
    private ResCommentList commentList;
    private ResCommentBar commentBar;
    private ResLikeAndShare likeAndShareBar;
    private ResAdView adView;
    private View commentFirstView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A window feature must be requested before setContentView, so this order cannot be
        // swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppResources.Layout.activity_res_package_detail);
        TitleBar titleBar = (TitleBar) findViewById(AppResources.Id.titleBar);
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView titleText = (TextView) findViewById(AppResources.Id.resTitleText);
        titleText.setText(resource.getTitle());

        providerInfo = (ProviderInfoView) findViewById(AppResources.Id.providerInfoView);
        providerInfo.setProviderInfo(resource.getProviderId(), resource.getProviderName(), providerInfoListener);

        scrollView = (ScrollView) findViewById(AppResources.Id.scrollView);
        commentFirstView = findViewById(AppResources.Id.commentFirstView);

        resourceList = (ListView) findViewById(AppResources.Id.listView);
        resourceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                RPackage model = packageController.getItem();
                // The tapped position indexes straight into the package's resource list, the same
                // list the adapter shows.
                Resource r = model.getResources().get(position);
                // The child resource carries this package as its parent into openResource.
                r.setParent(resource);
                AppConfig.getInstance().getProfile().openResource(r, ResPackageDetailActivity.this);
            }
        });
        resourceList.setAdapter(new LoadingListAdapter(this));

        packageController = new ResModelController<RPackage>();

        loadData(true);
    }

    private void loadData(boolean refresh) {
        packageController.loadItem(this, resource.getId(), RPackage.class, new ResModelController.ResModelListener() {
            @Override
            public void onDataLoaded() {
                // The count is recorded before refreshView, which reads isBought for the buy bar
                // and the ad.
                markBought(packageController.getTotal());
                refreshView();
            }
            @Override
            public void onError(int code, int errCode, String errMsg) {
                // The package could not be read: say so and close.
                DialogUtils.showMessageWithAction(ResPackageDetailActivity.this, getString(AppResources.StringIds.text_access_error),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
            }
        });
    }

    private void refreshView() {
        RPackage resourcePackage = packageController.getItem();
        // An empty package gets an empty-list adapter and leaves resourceAdapter null, so a later
        // load with items still builds the real adapter.
        if(resourcePackage.getResources().size()==0) {
            resourceList.setAdapter(new EmptyListAdapter(this));
        }
        else if(resourceAdapter==null) {
            resourceAdapter = new PackageResourceAdapter(this, android.R.layout.simple_list_item_1, resourcePackage.getResources());
            resourceList.setAdapter(resourceAdapter);
        }
        else
            resourceAdapter.notifyDataSetChanged();

        // buyLayout is first assigned here, so the purchase and login results can hide it only
        // after a load has finished. This method only ever shows the bar.
        buyLayout = (LinearLayout) findViewById(AppResources.Id.buyLayout);
        TextView buyButton = (TextView) findViewById(AppResources.Id.buyText);
        buyButton.setOnClickListener(new View.OnClickListener() { // 购买事件
            @Override
            public void onClick(View view) {
                purchase();
            }
        });
        boolean bought = isBought();
        if (!isFree() && !bought)
            buyLayout.setVisibility(View.VISIBLE);

        ListView commentListView = (ListView) findViewById(AppResources.Id.commentListView);
        // A new comment list is made and loaded on each refresh; a posted comment goes to
        // whichever list was made last.
        commentList = new ResCommentList(this, resource, commentListView);
        commentList.loadData();

        commentBar = (ResCommentBar) findViewById(AppResources.Id.commentBarView);
        commentBar.setResource(resource);
        commentBar.setOnShowCommentListener(new ResCommentBar.OnShowCommentListener() {
            @Override
            public void onShowComment(int state) {
                // State 0 scrolls to y 1. Otherwise scroll to where the first comment sits in
                // the scroll view.
                if(state == 0)
                    scrollView.smoothScrollTo(0, 1);
                else {
                    int scrollY = (int) commentFirstView.getY();
                    scrollView.smoothScrollTo(0, scrollY);
                }
            }
        });

        likeAndShareBar = (ResLikeAndShare) findViewById(AppResources.Id.likeAndShareView);
        likeAndShareBar.setResource(resource);

        adView = (ResAdView) findViewById(AppResources.Id.adView);
        // The bought state is passed to the ad view, which stays hidden until its ad reports
        // loaded.
        adView.setResource(resource, bought, new AdProvider.AdUnitListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 打包项列表适配器
     */
    private class PackageResourceAdapter extends ArrayAdapter<Resource> {
        public PackageResourceAdapter(Context context, int textViewResourceId, List<Resource> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        /**
         * Two row types let the list recycle a row only into a row of the same kind.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            Resource entry = getItem(position);
            // Type 0 needs both a recommend flag of 1 and a non-empty cover. A recommended entry
            // with an empty cover gives type 1, as does any entry whose flag is not 1.
            if(entry.getRecommend()==1 && !StringUtil.isEmpty(entry.getCover())) // 如果是推荐项
                return 0;
            else                        // 普通项
                return 1;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // The row comes from ViewHelper, the same builder ResListFragment uses, and is given
            // the recycled view.
            Resource entry = getItem(position);
            return ViewHelper.getResourceItemView(getContext(), view, viewGroup, entry);
        }
    }

    /**
     * The cases match ResKnowledgeDetailActivity: the request code picks the case, and any other
     * code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 201) { // 如果刚刚提交了评论
            if (resultCode == RESULT_OK) {
                // The comment screen returns the new comment in the extra "comment". It is shown
                // at once instead of reloading the list.
                Comment comment = (Comment) data.getExtras().get("comment");
                commentList.showComment(comment); // 立刻显示之
            }
        }
        else if(requestCode == 101) { // 如果刚刚登录了
            if(resultCode == RESULT_OK && UserSession.getInstance().isLoggedIn()) {
                // 如果已经登录，读取购买数量
                new UserController().loadData(ResPackageDetailActivity.this, resource.getId(),
                        new UserController.UserActionListener() {
                            @Override
                            public void onSuccess(Object value) {
                                int total = ((Integer) value);
                                // The count is stored first so that isBought below sees the new
                                // value. If the package is still not bought, purchase starts
                                // straight away. A failed lookup is ignored and the screen is left
                                // as it was.
                                markBought(total);
                                if (isBought()) // 已经购买
                                    buyLayout.setVisibility(View.GONE);
                                else // 未购买；
                                    // 提示是否购买
                                    AppConfig.getInstance().getProfile().startResourcePurchase(resource, ResPackageDetailActivity.this);
                            }
                            @Override
                            public void onError(String message) {
                            }
                        });
            }
        }
        else if(requestCode == 212) {
            // Codes 212 and 213 are handled the same way: an OK result counts one purchase and
            // hides the buy bar.
            if (resultCode == RESULT_OK) {
                markBought(1);
                buyLayout.setVisibility(View.GONE);
            }
        }
        else if(requestCode == 213) {
            if (resultCode == RESULT_OK) {
                markBought(1);
                buyLayout.setVisibility(View.GONE);
            }
        }
    }

}
