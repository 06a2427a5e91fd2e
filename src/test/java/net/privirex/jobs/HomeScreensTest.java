/*
 * Checks the two home screens. MainActivity switches tabs and changes each tab icon between its
 * plain and selected form, and Main2Activity shows the first course's chapters, exams and question
 * bank through its own tabs. Both screens need two presses of back to leave: the first press only
 * shows a toast. A tab tap in between makes the next back press count as a first press again.
 */
package net.privirex.jobs;

import static net.privirex.AppTestSupport.click;
import static net.privirex.AppTestSupport.texts;
import static net.privirex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.privirex.activities.Main2Activity;
import net.privirex.activities.MainActivity;
import net.privirex.res.R;

@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

	@Test
	public void mainScreenTabsSwitchAndBackTwiceLeaves() {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> texts(main).contains("综合知识"));
		// every tab shows its icon from the start, the selected one in its selected form
		assertEquals(Arrays.asList(R.drawable.tab_course2, R.drawable.tab_res1, R.drawable.tab_my1), icons(main));
		click(main, "资源");
		waitUntil(() -> texts(main).contains("高频考点知识卡"));
		// The selected icon follows the tab: the 2 form marks the selected tab and the 1 form the
		// others.
		assertEquals(Arrays.asList(R.drawable.tab_course1, R.drawable.tab_res2, R.drawable.tab_my1), icons(main));
		click(main, "我的");
		waitUntil(() -> texts(main).contains("点击登录"));
		click(main, "课程");
		waitUntil(() -> texts(main).contains("论文写作"));
		// The first back press only warns with a toast and keeps the screen open.
		pressBack(main);
		assertEquals("再按一次返回键退出。", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// A tab tap starts the count again.
		click(main, "资源");
		pressBack(main);
		// A second toast shows that the back press after the tab tap was treated as a first press
		// again.
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
		// An immediate second press leaves.
		pressBack(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void singleCourseHomeShowsFirstCourseTabs() {
		final Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
		waitUntil(() -> texts(main).contains("第一章 基础概念"));
		click(main, "考试");
		waitUntil(() -> texts(main).contains("2021年上半年综合知识真题"));
		click(main, "题库");
		waitUntil(() -> texts(main).contains("信息具有可传递性。"));
		click(main, "资源");
		waitUntil(() -> texts(main).contains("高频考点知识卡"));
		click(main, "我的");
		waitUntil(() -> texts(main).contains("点击登录"));
		pressBack(main);
		assertEquals("再按一次返回键退出。", ShadowToast.getTextOfLatestToast());
		pressBack(main);
		assertTrue(main.isFinishing());
	}

	/** The drawables that the main screen's three tabs show. */
	private static List<Integer> icons(Activity main) {
		List<Integer> shown = new ArrayList<Integer>();
		for (int image : new int[] { R.id.courseImage, R.id.resImage, R.id.myImage }) {
			// getCreatedFromResId gives the resource id the drawable was loaded from, so the check
			// compares ids rather than images.
			shown.add(shadowOf(((ImageView) main.findViewById(image)).getDrawable()).getCreatedFromResId());
		}
		return shown;
	}

	private static void pressBack(Activity activity) {
		// Both the down and the up event are sent, as with a real key press, so the screen sees
		// the whole press.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
