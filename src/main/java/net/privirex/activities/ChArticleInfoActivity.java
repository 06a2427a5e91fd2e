/*
 * Shows the articles of one chapter one at a time, with previous and next buttons, an "n / total"
 * counter, tappable images and an ad. The chapter, the article list and the starting index come
 * from the intent or the saved state. ChArticleInfoController tracks the current index and calls
 * the listener: onLoading resets the screen for an article and onShow fills it. Each article gets
 * a fresh ChArticleWebView in the inner content layout. The ad unit is attached to the outer
 * layout and is loaded with the inherited course for each shown article. The title bar menu opens
 * the note popup for the course and chapter.
 */
package net.privirex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;

import net.privirex.AdUnit;
import net.privirex.AppConfig;
import net.privirex.res.AppResources;
import net.privirex.controllers.ChArticleInfoController;
import net.privirex.controls.ChArticleWebView;
import net.privirex.controls.TitleBar;
import net.privirex.model.Chapter;
import net.privirex.model.ChapterArticle;
import net.privirex.utils.StringUtil;

public class ChArticleInfoActivity extends CourseActivity
{
    private ViewGroup layout;
    private ViewGroup contentLayout;

    private ImageView prevButton;
    private ImageView nextButton;

    private TitleBar titleBar;

    private TextView countText;

    private ChArticleWebView webView;

    /**
     * Image URLs of the article on screen. They are cleared in onLoading, so a tap before onShow
     * opens nothing.
     */
    private String[] images;

    private AdUnit adUnit;

    private Chapter chapter;
    private ArrayList<ChapterArticle> articles;

    private ChArticleInfoController controller;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(AppResources.Layout.activity_chapterarticle_info);
        this.titleBar = (TitleBar) this.findViewById(AppResources.Id.titleBar);
        this.titleBar.setBackListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ChArticleInfoActivity.this.finish();
            }
        });
        this.titleBar.setMenuListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PopupMenu popupMenu = new PopupMenu(ChArticleInfoActivity.this, v);
                popupMenu.getMenuInflater().inflate(AppResources.MenuRes.activity_chapter_article, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        // Only the note item is handled, and returning false reports the click as
                        // not consumed.
                        if (item.getItemId() == AppResources.Id.action_note)
                        {
                            controller.showNotePopup(ChArticleInfoActivity.this, course.getId(), chapter.getId());
                        }
                        return false;
                    }
                });
                popupMenu.show();
            }
        });

        prevButton = (ImageView) this.findViewById(AppResources.Id.article_info_prev);
        prevButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                controller.showPrevious();
            }
        });

        nextButton = (ImageView) this.findViewById(AppResources.Id.article_info_next);
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                controller.showNext();
            }
        });

        this.countText = (TextView) this.findViewById(AppResources.Id.articleNoText);

        this.layout = (ViewGroup) this.findViewById(AppResources.Id.article_info_layout);
        this.contentLayout = (ViewGroup) this.findViewById(AppResources.Id.article_info_layout2);

        this.adUnit = AppConfig.getInstance().getAdManager().createAdUnit(this, layout);

        int index;
        // Restored state takes precedence, so a recreated screen reopens the index saved from
        // controller.getCurrentIndex().
        if (savedInstanceState == null)
        {
            chapter = this.getIntent().getExtras().getParcelable("chapter");
            articles = this.getIntent().getExtras().getParcelableArrayList("articles");
            index = this.getIntent().getExtras().getInt("index");
        }
        else
        {
            chapter = savedInstanceState.getParcelable("chapter");
            articles = savedInstanceState.getParcelableArrayList("articles");
            index = savedInstanceState.getInt("index");
        }

        controller = new ChArticleInfoController(this, articles);
        // The listener is set before loadArticle so the first article's callbacks reach it.
        controller.setListener(listener);
        controller.loadArticle(index);
    }

    private ChArticleInfoController.ArticleViewListener listener = new ChArticleInfoController.ArticleViewListener()
    {

        @Override
        public void onShow(ChapterArticle article, int index)
        {
            if (!StringUtil.isEmpty(article.getImages()))
            {
                // Image URLs are stored separated by ';'. The web view's image index selects an
                // entry, and indexes outside the array (or any, with no image list) are ignored.
                images = article.getImages().split(";");
            }

            // onShow writes into the web view created by onLoading, because webView stays null
            // until onLoading has run.
            webView.loadDataWithBaseURL("", article.getContent(), "text/html", "utf-8", "");
            // The click listener is set on each new web view, since onLoading replaces the view
            // for every article.
            webView.setOnImageClickListener(new ChArticleWebView.OnImageClickListener()
            {

                @Override
                public void showImage(int index)
                {
                    if (images != null && index >= 0 && index < images.length)
                    {
                        Intent intent = new Intent();
                        intent.setClass(ChArticleInfoActivity.this, AppConfig.getInstance().getProfile().chArticleImageActivityClass());
                        intent.putExtra("imageUrl", images[index]);
                        ChArticleInfoActivity.this.startActivity(intent);
                    }
                }
            });

            // The ad is loaded after the content and unloaded again in onLoading before the next
            // article.
            adUnit.loadAd(course);
        }


        @Override
        public void onLoading(ChapterArticle article, int index)
        {
            // Resets the screen before the content arrives: sets the title, clears the images,
            // unloads the ad and adds a new web view showing loading text.
            titleBar.setTitle(article.getTitle());
            images = null;

            adUnit.unloadAd();
            if (webView != null)
            {
                // The old web view is removed and dropped rather than reused, so nothing from the
                // previous article, including its image listener, carries over.
                contentLayout.removeView(webView);
                webView = null;
            }
            webView = new ChArticleWebView(ChArticleInfoActivity.this);
            webView.loadDataWithBaseURL("", "读取数据...", "text/html", "utf-8", "");
            contentLayout.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // With 5 articles at index 0, previous is disabled, next is enabled and the counter
            // reads "1 / 5". At index 4, next is disabled because 4 < 4 is false.
            prevButton.setEnabled(index > 0);

            nextButton.setEnabled(index < articles.size() - 1);

            countText.setText(String.format("%d / %d", index + 1, articles.size()));
        }
    };

    @Override
    protected void onDestroy()
    {
        // Checked for null because it is only set partway through onCreate.
        if (adUnit != null)
        {
            adUnit.unloadAd();
        }
        super.onDestroy();
    }

    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable("chapter", chapter);
        outState.putParcelableArrayList("articles", articles);
        // The index is read from the controller rather than the onCreate local, so navigation done
        // since creation is kept.
        outState.putInt("index", controller.getCurrentIndex());
    }

}
