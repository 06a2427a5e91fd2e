/*
 * Covers saving a finished paper test and reading saved results back. The main test answers the
 * three questions of a case-analysis paper while logged out. When it saves, it is asked to log in,
 * logs in from the result screen, and then finds the result in MyTestsActivity. There, the detail
 * screen lists the paper header, the section, and each question with the user's and the reference
 * answers. The other tests check two things: a load-more that failed while the server was stopped
 * is fetched again by the next pull, and a save that fails leaves the result screen open.
 */
package net.privirex.jobs;

import static net.privirex.AppTestSupport.click;
import static net.privirex.AppTestSupport.courseScreen;
import static net.privirex.AppTestSupport.enter;
import static net.privirex.AppTestSupport.list;
import static net.privirex.AppTestSupport.logIn;
import static net.privirex.AppTestSupport.next;
import static net.privirex.AppTestSupport.popupTexts;
import static net.privirex.AppTestSupport.popupView;
import static net.privirex.AppTestSupport.pull;
import static net.privirex.AppTestSupport.rowTexts;
import static net.privirex.AppTestSupport.server;
import static net.privirex.AppTestSupport.signUp;
import static net.privirex.AppTestSupport.texts;
import static net.privirex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.privirex.ExamApi;
import net.privirex.UserSession;
import net.privirex.activities.CourseMainActivity;
import net.privirex.activities.LoginActivity;
import net.privirex.activities.MyTestResultActivity;
import net.privirex.activities.MyTestsActivity;
import net.privirex.activities.QLPaperInfoActivity;
import net.privirex.activities.QLPaperResultActivity;
import net.privirex.activities.QLPaperTestActivity;
import net.privirex.model.TestQuestion;
import net.privirex.model.TestResult;
import net.privirex.res.R;

/** Saving a test's result (logging in first) and reading it back in "my tests". */
@RunWith(RobolectricTestRunner.class)
public class MyTestsTest {

	/**
	 * One account for every test in this class; each test signs it up at its start.
	 */
	private static final String MOBILE = "13800001234", PASSWORD = "secret12";

	@Test
	public void savedResultAfterLoggingInIsListedAndShownWithEachAnswerMarked() {
		signUp(MOBILE, PASSWORD);
		// Logging out right after sign-up means saving the result later has to go through the
		// login prompt.
		UserSession.getInstance().logout();

		QLPaperInfoActivity info = paperInfo();
		// startPaperTest is invoked by reflection, so the test starts without going through the
		// info screen's menu.
		ReflectionHelpers.callInstanceMethod(info, "startPaperTest");
		QLPaperTestActivity test = next(info);
		// The answers given: option 0 for the first question, typed text for the second, and for
		// the complex question 22天 followed by 赶工 and 快速跟进. Two of the three questions count as
		// correct.
		click(test, "0");
		test.findViewById(R.id.bottombar_next).performClick();
		enter(test.getWindow().getDecorView(), "赶工加资源，快速跟进并行。");
		test.findViewById(R.id.bottombar_next).performClick();
		click(test, "22天");
		click(test, "赶工");
		click(test, "快速跟进");
		test.findViewById(R.id.actionBtn).performClick();
		final QLPaperResultActivity result = next(test);
		assertTrue(texts(result).containsAll(Arrays.asList("2021年下半年案例分析真题", "共3题", "答对2题")));

		// logged out, saving asks to log in first
		result.findViewById(R.id.actionBtn).performClick();
		assertTrue(texts(popupView()).contains("登录后才能保存测试结果。"));
		click(popupView(), "去登录");
		final LoginActivity login = next(result);
		enter(login.findViewById(R.id.mobileEdit), MOBILE);
		enter(login.findViewById(R.id.passwdEdit), PASSWORD);
		// logIn is given the result screen so the login's outcome returns to it. The result screen
		// then saves and must finish with result code 1.
		logIn(login, result);
		waitUntil(() -> result.isFinishing());
		assertEquals(1, shadowOf(result).getResultCode());

		// my tests lists it; opened, it is read back from the server with each answer marked
		final MyTestsActivity myTests = Robolectric.buildActivity(MyTestsActivity.class).setup().get();
		waitUntil(() -> texts(myTests).contains("2021年下半年案例分析真题"));
		ListView list = list(myTests);
		// Row 0 of the list is a header, so position 1 holds the first saved result, whose total
		// score must be 25.
		assertEquals(25, ((TestResult) list.getItemAtPosition(1)).getTotalScore());
		list.performItemClick(null, 1, 0);
		final MyTestResultActivity mine = next(myTests);
		final ListView rows = (ListView) mine.findViewById(R.id.result_listview);
		// Five rows: the paper header, the section title, and one row for each of the three
		// questions.
		waitUntil(() -> rows.getCount() == 5);
		assertEquals(Arrays.asList("2021年下半年案例分析真题", "共3题", "答对2题"), rowTexts(rows, 0));
		assertEquals("案例题", rowTexts(rows, 1).get(0));
		assertEquals(Arrays.asList("关键路径上的活动总浮动时间通常为？", "你的答案：A", "参考答案：A"), rowTexts(rows, 2));
		// The first question's mark must be the correct drawable, compared by the resource id its
		// image was created from.
		assertEquals(R.drawable.correct, mark(rows.getAdapter().getView(2, null, rows)));
		assertTrue(rowTexts(rows, 3).contains("你的答案：赶工加资源，快速跟进并行。"));
		// The complex question's row holds one answer line per part: C for the first part, and A,B
		// for the second, which matches its reference.
		List<String> complex = rowTexts(rows, 4);
		assertTrue(complex.containsAll(Arrays.asList("你的答案：C", "你的答案：A,B", "参考答案：A,B")));
	}

	/**
	 * Opens course 2's paper list and clicks position 1, the first paper after the header. It
	 * waits until the info list has four rows, then returns the info screen.
	 */
	private static QLPaperInfoActivity paperInfo() {
		final CourseMainActivity main = courseScreen(2);
		waitUntil(() -> texts(main).contains("2021年下半年案例分析真题"));
		list(main).performItemClick(null, 1, 0);
		final QLPaperInfoActivity info = next(main);
		waitUntil(() -> ((ListView) info.findViewById(R.id.paper_info_listview)).getCount() == 4);
		return info;
	}

	/**
	 * Gives the drawable resource id behind the row's result image, so marks are compared as
	 * resource ids.
	 */
	private static int mark(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.question_result_image)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aLoadMoreThatFailedIsAskedForAgain() throws Exception {
		signUp(MOBILE, PASSWORD);
		// Twenty-one results are saved directly: one more than the 20 rows of the first page, so a
		// second page is needed.
		for (int i = 1; i <= 21; i++) {
			TestResult saved = new TestResult();
			saved.setTitle("测试" + i);
			saved.setUserAnswers(new HashMap<String, TestQuestion>());
			ExamApi.getInstance().saveTestResult(saved);
		}
		final MyTestsActivity myTests = Robolectric.buildActivity(MyTestsActivity.class).setup().get();
		final ListView list = list(myTests);
		final PullToRefreshListView view = (PullToRefreshListView) myTests.findViewById(R.id.listView);
		// The list's count includes two extra rows, so count minus 2 is the number of results: 20
		// after the first page.
		waitUntil(() -> list.getCount() - 2 == 20);
		// With the server stopped, the load-more pull fails. Waiting for the refresh to end makes
		// sure that failure has been handled before the server comes back.
		server().stop();
		pull(view, true);
		waitUntil(() -> !view.isRefreshing());
		// 18080 is the port of the local server, the same one the image URL in PaperStudyTest
		// points at.
		server().start(18080);
		pull(view, true);
		waitUntil(() -> list.getCount() - 2 == 21);
		// With 21 results at positions 1 to 21, position 21 is the last row. It holds 测试1, the
		// first one saved, so the list runs newest first.
		assertEquals("测试1", ((TestResult) list.getItemAtPosition(21)).getTitle());
	}

	@Test
	public void aResultThatCouldNotBeSavedKeepsItsScreen() {
		signUp(MOBILE, PASSWORD);
		QLPaperInfoActivity info = paperInfo();
		ReflectionHelpers.callInstanceMethod(info, "startPaperTest");
		QLPaperTestActivity test = next(info);
		// Submitting with no answers still opens the result screen.
		test.findViewById(R.id.actionBtn).performClick();
		QLPaperResultActivity result = next(test);
		server().stop();
		result.findViewById(R.id.actionBtn).performClick();
		// A save that fails shows the access-error prompt, and the result screen must not finish.
		waitUntil(() -> popupTexts().contains("访问异常，请重试"));
		assertFalse(result.isFinishing());
	}
}
