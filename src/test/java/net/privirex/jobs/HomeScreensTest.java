package net.privirex.jobs;

import static net.privirex.AppTestSupport.click;
import static net.privirex.AppTestSupport.texts;
import static net.privirex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.privirex.activities.Main2Activity;
import net.privirex.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

	@Test
	public void mainScreenTabsSwitchAndBackTwiceLeaves() {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> texts(main).contains("综合知识"));
		click(main, "资源");
		waitUntil(() -> texts(main).contains("高频考点知识卡"));
		click(main, "我的");
		waitUntil(() -> texts(main).contains("点击登录"));
		click(main, "课程");
		waitUntil(() -> texts(main).contains("论文写作"));
		pressBack(main);
		assertEquals("再按一次返回键退出。", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// A tab tap starts the count again.
		click(main, "资源");
		pressBack(main);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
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

	private static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
