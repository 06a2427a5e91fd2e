/*
 * Lists a course's questions in a pull-to-refresh list, under a title bar coloured by the resource
 * service that has its own popup menu, and starts the test flow. onCreateView builds the view
 * once, binds QLQuestionListController to the list with modelListener and viewListener, and starts
 * the first refresh. From then on the controller calls back for refresh, paging, loaded data,
 * errors, row views and taps. The test menu action checks the course through the SN service, then
 * either launches QLQuestionTestActivity or shows an upgrade prompt. onActivityResult sends test
 * results on to the mistake-redo screen and applies filter values returned with request code 3.
 */
package net.privirex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import net.privirex.AppConfig;
import net.privirex.SnService;
import net.privirex.res.AppResources;
import net.privirex.controllers.QLQuestionListController;
import net.privirex.controls.HintLayerView;
import net.privirex.model.Question;
import net.privirex.views.ViewHelper;

public class QLQuestionList2Fragment extends CourseFragment {
    private View rootView;
    private HintLayerView hintLayer;
    private PullToRefreshListView listView;
    private QLQuestionListController controller;

    @Override
    public boolean handleMenuItem(MenuItem item) {
        // Only action_test is handled. The SN check answers through a callback, so the test launch
        // or upgrade prompt happens later, not before this method returns.
        if (item.getItemId() == AppResources.Id.action_test) {
            AppConfig.getInstance().getSnService().checkSN(course, new SnService.OnCheckListener() {
                @Override
                public void onChecked(boolean isExist) {
                    if (isExist) {
                        launchTest();
                    } else {
                        AppConfig.getInstance().getProfile().showUpgradePrompt(getActivity(), course);
                    }
                }
            });
        }
        // false is returned for every item, and the popup listener passes this value on as its own
        // result.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result of 1 for request code 1 starts a fresh test.
        if (requestCode == 1) {
            if (resultCode == 1) {
                launchTest();
            }
        } else if (requestCode == 2) {
            // Request code 2 is the one launchTest uses. On result 2, the returned intent is
            // reused: it is pointed at the mistake-redo activity, given the course and started
            // again with code 2, so that screen's result also comes back here.
            if (resultCode == 2) {
                data.setClass(getActivity(), AppConfig.getInstance().getProfile().mistakeTestRedoActivityClass());
                data.putExtra("course", course);
                startActivityForResult(data, 2);
            }
        } else if (requestCode == 3) {
            // For request code 3, the returned filter strings replace the controller's filters and
            // the list reloads from the start, so rows from the old filter are dropped.
            if (resultCode == Activity.RESULT_OK) {
                String keyWord = data.getExtras().getString("keyword");
                String years = data.getExtras().getString("years");
                String types = data.getExtras().getString("types");
                controller.setFilterTexts(keyWord, years, types);
                loadQuestions(1, true);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The course is restored before the rootView check, so a restored fragment keeps its
            // course even when the cached view is returned.
            course = savedInstanceState.getParcelable("course");
        }
        // A view that already exists is returned as is, so recreating the view neither rebuilds
        // the list nor reloads it.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(AppResources.Layout.fragment_question_list2, container, false);

        View titleBar = rootView.findViewById(AppResources.Id.titleBar);
        titleBar.setBackgroundResource(AppConfig.getInstance().getResourceService().getTitlebarBgDrawable());
        TextView titleText = (TextView) rootView.findViewById(AppResources.Id.titleText);
        titleText.setTextColor(AppConfig.getInstance().getResourceService().getTitlebarTextColor());

        final View menuButton = rootView.findViewById(AppResources.Id.menuBtn);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the menu button, and its picks go through
                // handleMenuItem like any other menu path.
                PopupMenu popup = new PopupMenu(getActivity(), menuButton);
                popup.getMenuInflater().inflate(AppResources.MenuRes.activity_question_list, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return handleMenuItem(item);
                    }
                });
                popup.show();
            }
        });

        hintLayer = (HintLayerView) rootView.findViewById(AppResources.Id.hintLayer);
        // The hint layer's refresh action reloads page one, which lets the user retry after an
        // error shown by onError.
        hintLayer.setOnActionListener(new HintLayerView.OnActionListener() {
            @Override
            public void onRefresh() {
                loadQuestions(1, true);
            }
        });
        listView = (PullToRefreshListView) rootView.findViewById(AppResources.Id.listView);
        controller = new QLQuestionListController(getActivity());
        // The course is set before binding and loading so that the first request already targets
        // it.
        controller.setCourse(course);
        controller.bindListView(listView, modelListener, viewListener);
        loadQuestions(1, true);
        return rootView;
    }

    private void launchTest() {
        Intent it = new Intent();
        it.setClass(getActivity(), QLQuestionTestActivity.class);
        it.putExtra("course", course);
        startActivityForResult(it, 2);
    }

    // mode: 1 refreshes the list, 2 loads more
    private void loadQuestions(int mode, boolean autoRefresh) {
        controller.loadQuestions(getActivity(), mode);
    }

    /**
     * The controller calls these callbacks: a pull-down reloads in mode 1, reaching the end loads
     * more in mode 2, and the hint layer is hidden on data or shows the error codes on failure.
     */
    private QLQuestionListController.QuestionModelListener modelListener = new QLQuestionListController.QuestionModelListener() {
        @Override
        public void onRefresh() {
            controller.loadQuestions(getActivity(), 1);
        }

        @Override
        public void onLoadMore() {
            controller.loadQuestions(getActivity(), 2);
        }

        @Override
        public void onDataLoaded() {
            hintLayer.setVisibility(View.GONE);
        }

        @Override
        public void onError(int code, int errCode, String errMsg) {
            hintLayer.showError(code, errCode, errMsg);
        }
    };

    private QLQuestionListController.QuestionViewListener viewListener = new QLQuestionListController.QuestionViewListener() {
        @Override
        public View onGetView(Question question, View convertView, ViewGroup parent) {
            // Each row is a simple item view whose text is the question summary from the question
            // service.
            return ViewHelper.getSimpleItemView(getActivity(), convertView, parent, AppConfig.getInstance().getQuestionService().getQuestionSummary(question), 0);
        }

        @Override
        public void onClick(ArrayList<Question> questions, int index) {
            Intent it = new Intent();
            it.setClass(getActivity(), AppConfig.getInstance().getProfile().qlQuestionInfoActivityClass());
            it.putParcelableArrayListExtra("questions", questions);
            it.putExtra("index", index);
            it.putExtra("course", course);
            startActivity(it);
        }
    };
}
