/*
 * Main screen with a five-tab bottom bar whose first three tabs are given a course. On creation,
 * LoadCourseTask loads the course list in the background. The first course is kept, and only then
 * is tab 0 shown. Tab clicks go through switchFragment, which builds each tab's fragment once
 * through the app profile, caches it in fragments and swaps it into the container. pressCount
 * drives the press-back-twice hint and is reset on every tab switch and on resume.
 */
package net.privirex.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.net.request.ApiRequestTask;
import com.net.request.ApiResponse;

import net.privirex.AppConfig;
import net.privirex.ExamDataRepository;
import net.privirex.res.AppResources;
import net.privirex.controls.MainNavBar2;
import net.privirex.controls.OnTabClickListener;
import net.privirex.model.Course;

/**
 * 主界面
 * 
 */
public class Main2Activity extends FragmentActivity {

	private MainNavBar2 navBar; // 底部栏

	private Fragment[] fragments; // Fragment

	private int pressCount = 0; // back按钮计数

	private Course course; // 课程

	/**
	 * 切换Fragment
	 * 
	 * @param oldIndex
	 *            原Fragment序号
	 * @param newIndex
	 *            新Fragment序号
	 */
	private void switchFragment(int oldIndex, int newIndex) {
		// Any tab tap, even on the current tab, resets the back-press count, so a later back press
		// shows the hint again.
		pressCount = 0;
		if (oldIndex == newIndex) {
			return;
		}

		Fragment fragment = fragments[newIndex];

		// Fragments are created on the first visit and cached. Tabs 0 to 2 get the loaded course;
		// tabs 3 and 4 do not. If the profile returns null, the slot stays empty and nothing is
		// shown, so the next visit tries again.
		if (fragment == null) {
			switch (newIndex) {
			case 0:
				fragment = AppConfig.getInstance().getProfile().createChapterListFragment();
				((CourseFragment) fragment).setCourse(course);
				break;
			case 1:
				fragment = AppConfig.getInstance().getProfile().createQLPaperList2Fragment();
				((CourseFragment) fragment).setCourse(course);
				break;
			case 2:
				fragment = AppConfig.getInstance().getProfile().createQLQuestionList2Fragment();
				((CourseFragment) fragment).setCourse(course);
				break;
			case 3:
				fragment = AppConfig.getInstance().getProfile().createResListFragment();
				break;
			case 4:
				fragment = AppConfig.getInstance().getProfile().createMyFragment();
				break;
			}
			fragments[newIndex] = fragment;
		}

		if (fragment != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(AppResources.Id.fragments, fragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		}
	}

	/**
	 * 加载课程资料
	 * 
	 */
	private class LoadCourseTask extends ApiRequestTask {

		protected ApiResponse<Course> loadCourses(Integer... params) {
			ExamDataRepository repository = new ExamDataRepository();
			return repository.getCourses();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// The Integer[] given to execute arrives here as params. loadCourses ignores it and
			// asks the repository for the courses.
			return loadCourses((Integer[]) params);
		}
	}

	/**
	 * 拦截按键事件
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The first back event is swallowed with a hint and counted. While pressCount is non-zero,
		// back events go to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && pressCount == 0) {
			Toast.makeText(this, "再按一次返回键退出。", Toast.LENGTH_SHORT).show();
			pressCount++;
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * 创建Activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tabs are built anew below, so the saved tab fragments are not restored.
		if (savedInstanceState != null) {
			savedInstanceState.remove("android:support:fragments");
		}
		super.onCreate(savedInstanceState);
		setContentView(AppResources.Layout.activity_main2);

		// 初始化导航条
		navBar = (MainNavBar2) findViewById(AppResources.Id.navbar);
		navBar.setOnTabClickListener(new OnTabClickListener() {

			@Override
			public void onClick(View parentView, int oldIndex, int newIndex) {
				switchFragment(oldIndex, newIndex);
			}
		});
		// Five slots, one per tab index 0 to 4, filled lazily by switchFragment.
		fragments = new Fragment[5];

		LoadCourseTask task = new LoadCourseTask();
		task.setup(this, new ApiRequestTask.ResponseListener<Course>() {

			@Override
			public void onResponse(ApiResponse<Course> response) {
				// Only the first course of the response is used. Passing -1 as the old index means
				// switchFragment never takes its same-tab early return, and changeStyle highlights
				// tab 0 to match.
				course = response.getList().get(0);
				// 显示第一页
				switchFragment(-1, 0);
				navBar.changeStyle(-1, 0);
			}
		});
		task.execute(new Integer[] { 0 });
	}

	/**
	 * 恢复Activity状态
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// 处理Fragment自动重建
		if (savedInstanceState != null) {
			savedInstanceState.remove("android:support:fragments");
		}
	}

	/**
	 * 激活Activity
	 */
	@Override
	protected void onResume() {
		pressCount = 0;
		super.onResume();
	}
}
