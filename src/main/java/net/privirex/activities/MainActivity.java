/*
 * Main screen with a three-tab bottom bar. Tab clicks go through switchFragment, which builds each
 * tab's fragment once through the app profile, caches it and swaps it into the container. The
 * first tab is shown directly from onCreate. pressCount makes the first back press show an exit
 * hint, and it is reset on each tab switch and on resume.
 */
package net.privirex.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import net.privirex.AppConfig;
import net.privirex.res.AppResources;
import net.privirex.controls.MainNavBar;
import net.privirex.controls.OnTabClickListener;

/**
 * 主界面
 * 
 */
public class MainActivity extends FragmentActivity {

	private MainNavBar navBar; // 底部栏

	private Fragment[] fragments; // Fragment

	private int pressCount = 0; // back按钮计数

	/**
	 * 切换Fragment
	 * 
	 * @param oldIndex
	 *            原Fragment序号
	 * @param newIndex
	 *            新Fragment序号
	 */
	private void switchFragment(int oldIndex, int newIndex) {
		pressCount = 0;
		if (oldIndex == newIndex) {
			return;
		}

		Fragment fragment = fragments[newIndex];

		// Created on the first visit and cached in fragments, so returning to a tab reuses the
		// same instance. A null from the profile leaves the slot empty, so the next visit tries
		// again.
		if (fragment == null) {
			switch (newIndex) {
			case 0:
				fragment = AppConfig.getInstance().getProfile().createCourseListFragment();
				break;
			case 1:
				fragment = AppConfig.getInstance().getProfile().createResListFragment();
				break;
			case 2:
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
	 * 拦截按键事件
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The first back event is consumed with a hint and counted. Later ones reach the default
		// handling until a tab switch or onResume resets the count.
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
		setContentView(AppResources.Layout.activity_main);

		// 初始化导航条
		navBar = (MainNavBar) findViewById(AppResources.Id.navbar);
		navBar.setOnTabClickListener(new OnTabClickListener() {

			@Override
			public void onClick(View parentView, int oldIndex, int newIndex) {
				switchFragment(oldIndex, newIndex);
			}
		});
		// Three slots, one per tab index 0 to 2. Any other index would fail on the array access in
		// switchFragment.
		fragments = new Fragment[3];

		// 显示第一页
		switchFragment(-1, 0);
		// Passing -1 as the old index keeps switchFragment from returning early on first display,
		// and this call highlights tab 0 to match.
		navBar.changeStyle(-1, 0);
	}

	/**
	 * 恢复Activity状态
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// 处理Fragment自动重建
		if (savedInstanceState != null) {
			// Removed again after restoring; onCreate has already stripped this entry before
			// fragment restore.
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
