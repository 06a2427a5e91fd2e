/*
 * Shows the course list, opens a course's main screen on tap, and offers an app upgrade after a
 * load. CourseListController owns the pull-to-refresh list and calls back through modelListener
 * for load results and refreshes, and through viewListener for rows and clicks. pageState is
 * passed to each load; a pull-to-refresh sets it to 1, and onDataLoaded skips the version check in
 * that state. The root view is built once and reused on later onCreateView calls, so the
 * controller and list are set up only once per fragment instance.
 */
package net.privirex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.net.request.SdkClient;
import com.net.request.VersionInfo;

import net.privirex.AppConfig;
import net.privirex.res.AppResources;
import net.privirex.controllers.CourseListController;
import net.privirex.controls.DialogBox;
import net.privirex.controls.HintLayerView;
import net.privirex.model.Course;
import net.privirex.views.ViewHelper;

public class CourseListFragment extends Fragment {
    private View rootView;
    private PullToRefreshListView listView;
    private HintLayerView hintLayer;

    private CourseListController controller;
    /**
     * Starts at 0 and is set to 1 only by onRefresh; nothing here sets it back, so every load
     * after the first pull also skips the update check.
     */
    private int pageState;

    private void loadCourses(boolean showError) {
        controller.loadCourses(getActivity(), pageState);
    }

    private CourseListController.CourseModelListener modelListener = new CourseListController.CourseModelListener() {
        @Override
        public void onDataLoaded() {
            // Hides the hint layer once data has arrived. onError shows it again with the error
            // codes, and its refresh action retries the load.
            hintLayer.setVisibility(View.GONE);

            // no update check after a pull-to-refresh
            if (pageState != 1) {
                checkUpdate();
            }
        }

        @Override
        public void onError(int code, int errCode, String errMsg) {
            hintLayer.showError(code, errCode, errMsg);
        }

        @Override
        public void onRefresh() {
            // Set before loading so both the controller and the later onDataLoaded see the refresh
            // state.
            pageState = 1;
            loadCourses(false);
        }
    };

    private CourseListController.CourseViewListener viewListener = new CourseListController.CourseViewListener() {
        @Override
        public void onClick(Course course) {
            Intent intent = new Intent();
            // The target activity class comes from the profile, and the Course goes in the
            // "course" extra that CourseMainActivity reads on first launch.
            intent.setClass(getActivity(), AppConfig.getInstance().getProfile().courseMainActivityClass());
            intent.putExtra("course", course);
            startActivity(intent);
        }

        @Override
        public View onGetView(Course item, View convertView, ViewGroup parent) {
            // convertView is passed through so the helper can reuse a recycled row; each row shows
            // the course name.
            return ViewHelper.getSimpleItemView(getActivity(), convertView, parent, item.getName(), 0);
        }
    };

    protected void checkUpdate() {
        SdkClient client = SdkClient.getInstance();
        // The dialog is posted to the UI thread, so it is shown there whatever thread delivers
        // this callback.
        client.checkVersion(new SdkClient.VersionCallback() {
            @Override
            public void onVersion(final VersionInfo version) {
                // The user may have left the list before the answer came, or leave before the
                // dialog is shown; the offer is then dropped.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        DialogBox.show(getActivity(), "有新版本", version.getDescription(), new String[]{"下次再说", "马上升级"}, new DialogBox.OnClickListener() {
                            @Override
                            public void onClick(View view, int btnIndex) {
                                // Index 1 is the second button, which starts the upgrade; the
                                // other button triggers nothing here.
                                if (btnIndex == 1) {
                                    startUpgrade(version.getReleaseUrl());
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    protected void startUpgrade(String url) {
        // A URL ending in ".apk" is downloaded through SdkClient with a toast; any other URL opens
        // in the profile's browser. endsWith is case-sensitive, so ".APK" goes to the browser.
        if (url.endsWith(".apk")) {
            SdkClient client = SdkClient.getInstance();
            client.downloadApk(url);
            Toast.makeText(getActivity(), "新版本已开始下载...", Toast.LENGTH_SHORT).show();
        } else {
            AppConfig.getInstance().getProfile().openBrowser(url, "应用升级", getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returning the kept view skips inflating again, a second controller and a second load
        // when the framework asks for the view again.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(AppResources.Layout.fragment_course_list, container, false);
        // The title bar's background, text colour and title come from the resource service rather
        // than the layout.
        rootView.findViewById(AppResources.Id.titleBar).setBackgroundResource(AppConfig.getInstance().getResourceService().getTitlebarBgDrawable());
        TextView titleTextView = (TextView) rootView.findViewById(AppResources.Id.titleText);
        titleTextView.setTextColor(AppConfig.getInstance().getResourceService().getTitlebarTextColor());
        titleTextView.setText(AppConfig.getInstance().getResourceService().getDefaultTitle());

        hintLayer = (HintLayerView) rootView.findViewById(AppResources.Id.hintLayer);
        hintLayer.setOnActionListener(new HintLayerView.OnActionListener() {
            @Override
            public void onRefresh() {
                // The hint layer's retry reuses the current pageState.
                loadCourses(true);
            }
        });

        listView = (PullToRefreshListView) rootView.findViewById(AppResources.Id.listView);

        // Created only after listView is found, since initListView wires that list to both
        // listeners.
        controller = new CourseListController(getActivity());
        controller.initListView(listView, modelListener, viewListener);
        loadCourses(true);

        // Runs once per root view, since later onCreateView calls return early above.
        AppConfig.getInstance().getAdManager().loadInitAd(getActivity());

        return rootView;
    }
}
