/*
 * Drives the course list, the course screen's tabs, the chapter list and the chapter screen's tabs
 * through MainActivity and Main2Activity. tab, toCourse and toChapter are package-visible helpers
 * that ContentCacheTest also uses to reach a chapter. Each helper taps a view and then polls until
 * an expected text appears, so the next step does not run on an empty screen. The last test
 * rebuilds each screen as a device turn would and checks which fragments survive.
 */
package net.privirex.jobs;

import static net.privirex.AppTestSupport.click;
import static net.privirex.AppTestSupport.next;
import static net.privirex.AppTestSupport.texts;
import static net.privirex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import net.privirex.activities.ChapterMainActivity;
import net.privirex.activities.CourseMainActivity;
import net.privirex.activities.Main2Activity;
import net.privirex.activities.MainActivity;
import net.privirex.res.R;

/** Jobs 1-4: the course list, the course screen's tabs, the chapter lists and the chapter screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class CourseChapterTest {

	static void tab(final Activity activity, int group, final String shows) {
		// group is the id of the tab's clickable view, and shows is a text that only the opened
		// tab's content displays.
		activity.findViewById(group).performClick();
		waitUntil(() -> texts(activity).contains(shows));
	}

	/** Home, then the course tapped there. */
	static CourseMainActivity toCourse(final String name) {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> texts(main).contains(name));
		click(main, name);
		// next returns the activity that the tap started.
		return next(main);
	}

	/** The course screen's chapter tab, then the chapter tapped there. */
	static ChapterMainActivity toChapter(CourseMainActivity course, String name) {
		// The chapter tab has to show the name before click can find it.
		tab(course, R.id.chtGroup, name);
		click(course, name);
		return next(course);
	}

	@Test
	public void homeListsTheServerCoursesAndOpensTheTappedOne() {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> texts(main).contains("面试指导"));
		assertTrue(texts(main).containsAll(Arrays.asList("综合知识", "案例分析", "论文写作")));

		click(main, "案例分析");
		CourseMainActivity course = next(main);
		// The course screen's title joins the course name and the label of the first tab.
		assertTrue(texts(course).contains("案例分析 - 试卷"));
	}

	@Test
	public void courseScreenOpensEachTabAndTheChapterTabOnlyForACourseWithChapters() {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> texts(main).contains("面试指导"));
		click(main, "综合知识");
		final CourseMainActivity course = next(main);
		waitUntil(() -> texts(course).contains("2021年上半年综合知识真题"));

		tab(course, R.id.qlibGroup, "综合知识 - 题库");
		tab(course, R.id.chtGroup, "第三章 法律法规");
		assertTrue(texts(course).containsAll(Arrays.asList("综合知识 - 知识点", "第一章 基础概念", "第二章 项目管理")));
		tab(course, R.id.noteGroup, "综合知识 - 笔记");
		// The notes tab shows the empty-list text because there are no notes.
		waitUntil(() -> texts(course).contains("暂无数据."));

		// The home screen is still usable after a course has been opened from it.
		click(main, "面试指导");
		CourseMainActivity noChapters = next(main);
		// This course has no chapters, so its chapter tab is GONE while the other three tabs
		// remain.
		assertEquals(View.GONE, noChapters.findViewById(R.id.chtGroup).getVisibility());
		assertTrue(texts(noChapters).containsAll(Arrays.asList("试卷", "题库", "笔记")));
	}

	@Test
	public void chapterListsOpenTheChapterScreenWithItsTabs() {
		final CourseMainActivity course = toCourse("综合知识");
		final ChapterMainActivity chapter = toChapter(course, "第二章 项目管理");
		waitUntil(() -> texts(chapter).contains("项目范围管理"));
		assertTrue(texts(chapter).contains("第二章 项目管理 - 文章"));
		tab(chapter, R.id.qlibGroup, "范围基准不包括以下哪项？");
		assertTrue(texts(chapter).containsAll(Arrays.asList("习题", "第二章 项目管理 - 习题")));
		tab(chapter, R.id.noteGroup, "第二章 项目管理 - 笔记");
		waitUntil(() -> texts(chapter).contains("暂无数据."));

		click(course, "第三章 法律法规");
		ChapterMainActivity noQuestions = next(course);
		// The third chapter has no questions, so its question tab is hidden.
		assertEquals(View.GONE, noQuestions.findViewById(R.id.qlibGroup).getVisibility());

		// Main2Activity lists the first course's chapters directly.
		final Main2Activity home = Robolectric.buildActivity(Main2Activity.class).setup().get();
		waitUntil(() -> texts(home).contains("第一章 基础概念"));
		click(home, "第一章 基础概念");
		final ChapterMainActivity first = next(home);
		waitUntil(() -> texts(first).contains("信息系统生命周期"));
		assertTrue(texts(first).containsAll(Arrays.asList("信息与信息化", "软件工程概述")));
	}

	@Test
	public void screensTurnedWithTheDeviceHoldOnlyTheTabTheyBuildAnew() {
		final CourseMainActivity course = toCourse("综合知识");
		final ChapterMainActivity chapter = toChapter(course, "第二章 项目管理");
		// Each call passes the screen, the tab to open before the turn, and a text from the
		// screen's first tab.
		turn(Robolectric.buildActivity(MainActivity.class).setup(), R.id.resGroup, "综合知识");
		turn(Robolectric.buildActivity(Main2Activity.class).setup(), R.id.myGroup, "第一章 基础概念");
		// The chapter screen is rebuilt from the intent of the one opened earlier.
		turn(Robolectric.buildActivity(ChapterMainActivity.class, chapter.getIntent()).setup(), R.id.noteGroup, "项目范围管理");
	}

	/** Opens a tab, turns the device, and waits for the first tab: no other fragment is kept from before the turn. */
	private static void turn(ActivityController<? extends FragmentActivity> screen, int tab, final String shows) {
		waitUntil(() -> texts(screen.get()).contains(shows));
		screen.get().findViewById(tab).performClick();
		// recreate destroys the activity and builds it again, as a rotation does.
		screen.recreate();
		waitUntil(() -> texts(screen.get()).contains(shows));
		FragmentManager fragments = screen.get().getSupportFragmentManager();
		// After the turn, the fragment manager holds only the fragment in R.id.fragments. A
		// fragment restored from the tab opened before the turn would make the list longer.
		assertEquals(Arrays.asList(fragments.findFragmentById(R.id.fragments)), fragments.getFragments());
	}
}
