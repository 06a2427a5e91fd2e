/*
 * Shows a knowledge resource: its title and provider, a list of article titles, a buy bar,
 * comments, like and share controls and an ad. onCreate wires the views and shows a loading row,
 * then loadData fetches the knowledge item through a ResModelController. On success, refreshView
 * swaps in the article adapter and builds the buy bar, comment list, comment bar, like bar and ad
 * from the loaded state. Tapping an article opens it when canPreview allows; otherwise a dialog
 * offers purchase or login. onActivityResult takes the results of the comment, login and purchase
 * screens and updates the comment list and the buy bar.
 */
package net.privirex.activities;

import android.content.Context;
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
import net.privirex.LoadingListAdapter;
import net.privirex.UserSession;
import net.privirex.res.AppResources;
import net.privirex.controllers.ResModelController;
import net.privirex.controllers.UserController;
import net.privirex.controls.DialogBox;
import net.privirex.controls.ProviderInfoView;
import net.privirex.controls.ResAdView;
import net.privirex.controls.ResCommentBar;
import net.privirex.controls.ResCommentList;
import net.privirex.controls.ResLikeAndShare;
import net.privirex.controls.TitleBar;
import net.privirex.model.Comment;
import net.privirex.model.RKnowledge;
import net.privirex.model.RKnowledgeArticle;
import net.privirex.views.ViewHelper;

public class ResKnowledgeDetailActivity extends ResContentActivity {
    /**
     * Holds the loaded knowledge item and its bought count. getItem and getTotal are read by
     * canPreview, refreshView and the article tap after loadData reports success.
     */
    private ResModelController<RKnowledge> knowledgeController;

    private ProviderInfoView providerInfo;
    private ListView articleList;
    private KnowledgeArticleAdapter articleAdapter;
    private LinearLayout buyLayout;
    private ScrollView scrollView;
    private ResCommentList commentList;
    private ResCommentBar commentBar;
    private ResLikeAndShare likeAndShareBar;
    private ResAdView adView;
    /**
     * Marks where the comments start; its y is the scroll target when the comment bar asks to show
     * comments.
     */
    private View commentFirstView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A window feature must be requested before setContentView, so this order cannot be
        // swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppResources.Layout.activity_res_knowledge_detail);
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

        articleList = (ListView) findViewById(AppResources.Id.listView);
        articleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Preview is decided by row position, which is also the article index passed to
                // the next screen.
                if (canPreview(position)) {
                    Intent intent = new Intent();
                    // The article screen class comes from the app profile. It receives the
                    // resource, the whole knowledge item and the tapped index, so it gets all
                    // articles along with which one was chosen.
                    intent.setClass(ResKnowledgeDetailActivity.this, AppConfig.getInstance().getProfile().resKnowledgeArticleActivityClass());
                    intent.putExtra("resource", resource);
                    intent.putExtra("knowledge", knowledgeController.getItem());
                    intent.putExtra("index", position);
                    startActivity(intent);
                } else {
                    String tip;
                    String prompt;
                    // The dialog text and second button depend on the login state at tap time. The
                    // button action checks the state again when it is pressed.
                    if (UserSession.getInstance().isLoggedIn()) {
                        tip = "需要购买后才能查看内容。";
                        prompt = "去购买";
                    } else {
                        tip = "需要购买后才能查看内容，请登录后购买。";
                        prompt = "去登录";
                    }
                    DialogBox.show(ResKnowledgeDetailActivity.this, tip, new String[]{"稍后再说", prompt},
                            new DialogBox.OnClickListener() {
                                @Override
                                public void onClick(View view, int index) {
                                    // Index 1 is the second button, the purchase or login one;
                                    // index 0 only closes the dialog. Case 1 runs on into default,
                                    // which does nothing.
                                    switch (index) {
                                        case 1:
                                            if(UserSession.getInstance().isLoggedIn())
                                                AppConfig.getInstance().getProfile().startResourcePurchase(resource, ResKnowledgeDetailActivity.this);
                                            else
                                                AppConfig.getInstance().getProfile().startLogin(ResKnowledgeDetailActivity.this);
                                        default:
                                            break;
                                    }
                                }
                            });
                }
            }
        });
        articleList.setAdapter(new LoadingListAdapter(this));  // 加载过程中的默认条目

        knowledgeController = new ResModelController<>();
        // Loads on every creation; the loading row stays in the list until the item arrives.
        loadData(true);
    }

    /**
     * Free or bought resources open every article; otherwise only the first getFreeNum rows open.
     * With a free count of 3, positions 0 to 2 open and position 3 shows the buy dialog. A free
     * count of 0 locks every row.
     */
    private boolean canPreview(int index) {
        if(isFree())
            return true;
        if(isBought())
            return true;
        return index < knowledgeController.getItem().getFreeNum();
    }

    private void loadData(boolean refresh) {
        // On success the bought count is stored on the resource before refreshView, which reads
        // isBought(). A failed load is told in a message and leaves the loading placeholder in place.
        knowledgeController.loadItem(this, resource.getId(), RKnowledge.class, new ResModelController.ResModelListener() {
            @Override
            public void onDataLoaded() {
                resource.setBought(knowledgeController.getTotal());
                refreshView();
            }
            @Override
            public void onError(int code, int errCode, String errMsg) {
                DialogUtils.showMessage(ResKnowledgeDetailActivity.this, getString(AppResources.StringIds.text_access_error));
            }
        });
    }

    private void refreshView() {
        // The adapter is built once, around the article list of the first loaded item; later calls
        // only ask it to redraw.
        if (articleAdapter == null) {
            articleAdapter = new KnowledgeArticleAdapter(this, android.R.layout.simple_list_item_1, knowledgeController.getItem().getArticles());
            articleList.setAdapter(articleAdapter);
        } else
            articleAdapter.notifyDataSetChanged();

        // buyLayout is first assigned here, so the purchase and login results can hide it only
        // after a load has finished. This method only ever shows the bar; hiding is left to
        // onActivityResult.
        buyLayout = (LinearLayout) findViewById(AppResources.Id.buyLayout);
        TextView buyButton = (TextView) findViewById(AppResources.Id.buyText);
        buyButton.setOnClickListener(new View.OnClickListener() { // 购买事件
            @Override
            public void onClick(View view) {
                purchase();
            }
        });
        // The bought state is read once and used both for the buy bar and for the ad view.
        boolean bought = isBought();
        if (!isFree() && !bought)
            buyLayout.setVisibility(View.VISIBLE);

        ListView commentListView = (ListView) findViewById(AppResources.Id.commentListView);
        // A new comment list is made and loaded on each refresh; onActivityResult adds a posted
        // comment to whichever list was made last.
        commentList = new ResCommentList(this, resource, commentListView);
        commentList.loadData();

        commentBar = (ResCommentBar) findViewById(AppResources.Id.commentBarView);
        commentBar.setResource(resource);
        commentBar.setOnShowCommentListener(new ResCommentBar.OnShowCommentListener() {
            @Override
            public void onShowComment(int state) {
                // State 0 scrolls to y 1. Otherwise scroll to the first comment's y inside the
                // scroll view.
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
        // The ad view stays hidden until its ad reports loaded.
        adView.setResource(resource, bought, new AdProvider.AdUnitListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shows each article by its title alone, using the shared simple item view.
     */
    private class KnowledgeArticleAdapter extends ArrayAdapter<RKnowledgeArticle> {
        public KnowledgeArticleAdapter(Context context, int textViewResourceId, List<RKnowledgeArticle> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Every row stays enabled, locked ones included, so tapping a locked row still reaches
            // the click handler and its buy dialog.
            return true;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            RKnowledgeArticle entry = getItem(position);
            String text = entry.getTitle();
            return ViewHelper.getSimpleItemView(getContext(), view, viewGroup, text, 0);
        }
    }

    /**
     * The request code picks the case, and any other code is ignored.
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
            // Only a successful login while a session is active leads to the bought-count lookup.
            if(resultCode == RESULT_OK && UserSession.getInstance().isLoggedIn()) {
                // 如果已经登录，读取购买数量
                new UserController().loadData(ResKnowledgeDetailActivity.this, resource.getId(),
                        new UserController.UserActionListener() {
                            @Override
                            public void onSuccess(Object value) {
                                int total = ((Integer) value);
                                // The count is stored first so that isBought below sees the new
                                // value. If the resource is still not bought, purchase starts
                                // straight away. A failed lookup is ignored and the screen is left
                                // as it was.
                                markBought(total);
                                if (isBought()) // 已经购买
                                    buyLayout.setVisibility(View.GONE);
                                else // 未购买；
                                    // 提示是否购买
                                    AppConfig.getInstance().getProfile().startResourcePurchase(resource, ResKnowledgeDetailActivity.this);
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
