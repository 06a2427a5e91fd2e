/*
 * Shows one chapter of a course as three tabs. Each tab is a ChapterFragment that the app profile
 * creates on first use and that is then kept in the fragments array for reuse. The course and
 * chapter come from intent extras on first launch and from the saved state after re-creation;
 * onSaveInstanceState writes them back under the same keys. Nav bar taps and the first call in
 * onCreate all go through switchTab. It sets the title, the menu button and the shown fragment,
 * and records currentFragment for the title bar's popup menu.
 */
package net.privirex.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import net.privirex.AppConfig;
import net.privirex.res.AppResources;
import net.privirex.controls.ChapterNavBar;
import net.privirex.controls.OnTabClickListener;
import net.privirex.controls.TitleBar;
import net.privirex.model.Chapter;
import net.privirex.model.Course;

public class ChapterMainActivity extends FragmentActivity {
    /**
     * Tab titles in nav bar order. The array length sizes fragments, and one tab index selects
     * from both, so a new tab needs an entry here and a case in switchTab.
     */
    private static final String[] tabTitles = new String[]{"文章", "习题","笔记"};

    private TitleBar titleBar;
    private ChapterNavBar navBar;
    /**
     * Filled lazily with one slot per tab; a slot stays null until its tab is first shown.
     */
    private ChapterFragment[] fragments;
    /**
     * Null until the first switchTab has shown a fragment, which is why the menu listener checks
     * it.
     */
    private ChapterFragment currentFragment;

    //parameters
    private Course course;
    private Chapter chapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs are built anew below, so the saved tab fragments are not restored.
        if (savedInstanceState != null) {
            // The key has to go before super.onCreate, because that call reads the bundle to
            // rebuild fragments.
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layout.activity_chapter_main);

        if (savedInstanceState == null) {
            // The launching intent must carry both parcelables. getExtras() returns null for an
            // intent without extras, which would throw here.
            course = getIntent().getExtras().getParcelable("course");
            chapter = getIntent().getExtras().getParcelable("chapter");
        } else {
            course = savedInstanceState.getParcelable("course");
            chapter = savedInstanceState.getParcelable("chapter");
        }

        titleBar = (TitleBar) findViewById(AppResources.Id.titleBar);
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setMenuListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu resource is read from whichever fragment is current at tap time, so the
                // popup follows the visible tab.
                if (currentFragment != null) {
                    PopupMenu popup = new PopupMenu(ChapterMainActivity.this, v);
                    popup.getMenuInflater().inflate(currentFragment.getMenuResource(), popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            return currentFragment.handleMenuItem(item);
                        }
                    });
                    popup.show();
                }
            }
        });

        navBar = (ChapterNavBar) findViewById(AppResources.Id.navbar);
        navBar.setOnTabClickListener(new OnTabClickListener() {
            @Override
            public void onClick(View view, int fromTab, int tabIndex) {
                switchTab(fromTab, tabIndex);
            }
        });
        navBar.init(chapter);

        fragments = new ChapterFragment[tabTitles.length];

        // A fromTab of -1 never equals a real index, so this first call always shows tab 0.
        // changeStyle gets the same pair so the nav bar's style matches.
        switchTab(-1, 0);
        navBar.changeStyle(-1, 0);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Removes the same key from the bundle handed to the restore step, as onCreate does.
            savedInstanceState.remove("android:support:fragments");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These are the keys onCreate reads when savedInstanceState is non-null.
        outState.putParcelable("course", course);
        outState.putParcelable("chapter", chapter);
    }

    private void switchTab(int fromTab, int tab) {
        // Tapping the tab already shown does nothing, so a fragment is never replaced with itself.
        if (fromTab != tab) {
            //change title
            String chapterName = chapter.getName();
            // For example, a chapter named "Ch1" on tab 1 gets the title "Ch1 - " followed by
            // tabTitles[1].
            titleBar.setTitle(String.format("%s - %s", chapterName, tabTitles[tab]));

            //switch new fragment
            ChapterFragment fragment = fragments[tab];
            // On a tab's first visit, the profile's factory result is cast to the concrete class
            // so the chapter and course are set before the fragment is first committed.
            if (fragment == null) {
                switch (tab) {
                    case 0:
                        ChArticleListFragment articleFragment = (ChArticleListFragment) AppConfig.getInstance().getProfile().createChArticleListFragment();
                        fragment = articleFragment;
                        articleFragment.setChapterCourse(chapter, course);
                        break;
                    case 1:
                        ChQuestionListFragment qFragment = (ChQuestionListFragment) AppConfig.getInstance().getProfile().createChQuestionListFragment();
                        fragment = qFragment;
                        qFragment.setChapterCourse(chapter, course);
                        break;
                    case 2:
                        ChNoteListFragment noteFragment = (ChNoteListFragment) AppConfig.getInstance().getProfile().createChNoteListFragment();
                        fragment = noteFragment;
                        noteFragment.setChapterCourse(chapter, course);
                        break;
                    default:
                        break;
                }
                // Because the fragment is cached, it keeps its chapter, course and own state
                // across later tab switches.
                fragments[tab] = fragment;
            }
            if (fragment != null) {
                // A menu resource of 0 or less hides the title bar's menu button, so a tab without
                // a menu offers no popup.
                titleBar.setMenuVisibility(fragment.getMenuResource() > 0 ? View.VISIBLE : View.GONE);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(AppResources.Id.fragments, fragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // The switch goes through even after state was saved. Losing it from the saved
                // state does not matter, because onCreate discards saved fragments anyway.
                transaction.commitAllowingStateLoss();

                // Set after the transaction is queued, so from now on the popup menu uses the new
                // tab's menu resource and handler.
                currentFragment = fragment;
            }
        }
    }
}
