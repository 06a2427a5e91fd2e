/*
 * Lists a course's questions in a pull-to-refresh list and starts the test flow from its menu. The
 * fragment inflates no menu button of its own: it names its menu through getMenuResource and
 * handles picks in handleMenuItem. onCreateView builds the view once, binds
 * QLQuestionListController with modelListener and viewListener, and starts the first refresh. The
 * controller then calls back for refresh, paging, loaded data, errors, row views and taps.
 * onActivityResult chains test results into the mistake-redo screen and applies filter values
 * returned with request code 3.
 */
package net.privirex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import net.privirex.AppConfig;
import net.privirex.SnService;
import net.privirex.res.AppResources;
import net.privirex.controllers.QLQuestionListController;
import net.privirex.controls.HintLayerView;
import net.privirex.model.Question;
import net.privirex.views.ViewHelper;

public class QLQuestionListFragment extends CourseFragment {
    private View rootView;
    private HintLayerView hintLayer;
    private PullToRefreshListView listView;
    private QLQuestionListController controller;

    @Override
    public boolean handleMenuItem(MenuItem item) {
        if (item.getItemId() == AppResources.Id.action_test) {
            // The SN check answers asynchronously: if the course exists the test is launched,
            // otherwise an upgrade prompt is shown.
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
        // false is returned for every item, whether or not it was action_test.
        return false;
    }

    @Override
    public int getMenuResource() {
        // The menu inflated for this fragment is the same question-list menu whose action_test
        // item is handled above.
        return AppResources.MenuRes.activity_question_list;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == 1) {
                launchTest();
            }
        } else if (requestCode == 2) {
            // On result 2 from the test (request code 2), the returned intent is redirected to the
            // mistake-redo activity with the course added and started again under code 2, so its
            // result loops back here.
            if (resultCode == 2) {
                data.setClass(getActivity(), AppConfig.getInstance().getProfile().mistakeTestRedoActivityClass());
                data.putExtra("course", course);
                startActivityForResult(data, 2);
            }
        } else if (requestCode == 3) {
            // The filter strings replace the controller's filters, and loading restarts from page
            // one so rows from the old filter are dropped.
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
            // The course is restored before the cached-view check, so it is set even when the
            // existing rootView is returned.
            course = savedInstanceState.getParcelable("course");
        }
        // A view that already exists is reused, which avoids binding the list twice and firing a
        // second initial load.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(AppResources.Layout.fragment_question_list, container, false);
        hintLayer = (HintLayerView) rootView.findViewById(AppResources.Id.hintLayer);
        hintLayer.setOnActionListener(new HintLayerView.OnActionListener() {
            @Override
            public void onRefresh() {
                loadQuestions(1, true);
            }
        });
        listView = (PullToRefreshListView) rootView.findViewById(AppResources.Id.listView);
        controller = new QLQuestionListController(getActivity());
        // The course is set before binding and the first load so the initial request uses it.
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
     * The list's pull-down reloads in mode 1 and its end-of-list event loads more in mode 2.
     * Loaded data hides the hint layer, and errors show it with the codes and a refresh action.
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
