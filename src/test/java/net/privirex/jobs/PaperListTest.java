/*
 * Checks course 1's past-paper lists and a paper's info screen. The first test loads the papers,
 * checks which ids are free, and pulls for a page that turns out empty. It then stops the server,
 * clears the free ids, and opens the single-course home, which must show the same papers and
 * restore the free ids from the cache. The second test checks the info screen's section and
 * question rows and the test menu's upgrade prompt, whose OK opens the purchase screen. The third
 * feeds a keyword to the list fragment, then calls the search endpoints directly.
 */
package net.privirex.jobs;

import static net.privirex.AppTestSupport.chooseMenu;
import static net.privirex.AppTestSupport.click;
import static net.privirex.AppTestSupport.courseScreen;
import static net.privirex.AppTestSupport.list;
import static net.privirex.AppTestSupport.next;
import static net.privirex.AppTestSupport.popupTexts;
import static net.privirex.AppTestSupport.popupView;
import static net.privirex.AppTestSupport.pull;
import static net.privirex.AppTestSupport.server;
import static net.privirex.AppTestSupport.signUp;
import static net.privirex.AppTestSupport.texts;
import static net.privirex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import android.app.Activity;
import android.content.Intent;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.net.request.ApiResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.privirex.AppConfig;
import net.privirex.ExamApi;
import net.privirex.activities.CourseMainActivity;
import net.privirex.activities.Main2Activity;
import net.privirex.activities.QLPaperInfoActivity;
import net.privirex.activities.QLPurchaseActivity;
import net.privirex.model.Course;
import net.privirex.res.R;

/** Past papers: the course screen's and the single-course home's paper lists, and a paper's info screen. */
@RunWith(RobolectricTestRunner.class)
public class PaperListTest {

	/**
	 * The two papers course 1 lists, named by the ids used in the free-question checks.
	 */
	private static final String PAPER_501 = "2021年上半年综合知识真题", PAPER_502 = "2022年上半年综合知识真题";

	@Test
	public void paperListsPageKeepTheGatedPapersAndServeTheCacheWithoutTheServer() {
		final CourseMainActivity main = paperList();
		assertTrue(texts(main).containsAll(Arrays.asList("综合知识 - 试卷", PAPER_501, PAPER_502)));
		// 502 counts as free and 501 does not.
		assertTrue(AppConfig.getInstance().isFreeQuestion(502));
		assertFalse(AppConfig.getInstance().isFreeQuestion(501));

		// pulling for a second page finds nothing more and keeps the list
		pull((PullToRefreshListView) main.findViewById(R.id.listView), true);
		// This toast means the second page came back empty. The first page must still be listed.
		waitUntil(() -> "没有数据啦。".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(texts(main).containsAll(Arrays.asList(PAPER_501, PAPER_502)));

		// without the server, the single-course home's test tab shows the same papers and gated ids from the cache
		server().stop();
		// Clearing the free ids while the server is stopped means the later checks prove the ids
		// were read back from the cache.
		AppConfig.getInstance().setFreeQuestionIds("");
		final Main2Activity home = Robolectric.buildActivity(Main2Activity.class).setup().get();
		// The home's fragment must exist before its test tab is clicked.
		waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragments) != null);
		home.findViewById(R.id.testGroup).performClick();
		waitUntil(() -> texts(home).containsAll(Arrays.asList("试卷", PAPER_501, PAPER_502)));
		assertTrue(AppConfig.getInstance().isFreeQuestion(502));
		assertFalse(AppConfig.getInstance().isFreeQuestion(501));
	}

	@Test
	public void paperInfoListsSectionsWithTheirQuestionsAndItsTestAsksForTheSerial() {
		CourseMainActivity main = paperList();
		// Position 1 is the first paper, PAPER_501, after the list header.
		list(main).performItemClick(null, 1, 0);
		final QLPaperInfoActivity info = next(main);
		waitUntil(() -> texts(info).contains("判断与多选题"));
		// The rows in order: the paper title, then each section header followed by its questions,
		// each question with its > marker.
		assertEquals(Arrays.asList(PAPER_501, "单项选择题", "以下哪项不属于信息的特征？", ">", "信息系统生命周期的第一个阶段是？", ">",
				"范围基准不包括以下哪项？", ">", "判断与多选题", "信息具有可传递性。", ">", "以下属于软件工程要素的有？", ">"), texts(info));

		// the licence server refuses: "开始考试" ends in the upgrade prompt; cancel stays, OK opens the purchase screen
		chooseMenu(info.findViewById(R.id.menuBtn), R.id.action_test);
		waitUntil(() -> popupTexts().contains("此功能需要升级后才能使用，是否现在升级？"));
		click(popupView(), "取消");
		assertNull(shadowOf(info).getNextStartedActivity());
		chooseMenu(info.findViewById(R.id.menuBtn), R.id.action_test);
		waitUntil(() -> popupTexts().contains("确定"));
		click(popupView(), "确定");
		Intent purchase = shadowOf(info).getNextStartedActivity();
		assertEquals(QLPurchaseActivity.class.getName(), purchase.getComponent().getClassName());
		// The purchase intent carries the course as a parcelable extra, which is checked by its
		// product number.
		assertEquals("P10037001", ((Course) purchase.getParcelableExtra("course")).getProductNo());
	}

	/**
	 * Opens course 1's screen and waits until the second paper is listed before the list is used.
	 */
	private static CourseMainActivity paperList() {
		final CourseMainActivity main = courseScreen(1);
		waitUntil(() -> texts(main).contains(PAPER_502));
		return main;
	}

	@Test
	public void searchesFindByTitleAndSendTheirKeywordsWhole() {
		// the search screen's answer filters the cached papers by their titles
		final CourseMainActivity main = paperList();
		// Calls the first fragment's onActivityResult with request code 1 and the keyword 2022, as
		// if the search screen had answered. Only PAPER_502 has 2022 in its title, so PAPER_501
		// must leave the list.
		main.getSupportFragmentManager().getFragments().get(0).onActivityResult(1, Activity.RESULT_OK,
				new Intent().putExtra("keyword", "2022").putExtra("years", ""));
		waitUntil(() -> !texts(main).contains(PAPER_501));
		assertTrue(texts(main).contains(PAPER_502));

		// keywords with Chinese text or a space reach the server as typed
		signUp("13900000019", "search-pass");
		ExamApi api = ExamApi.getInstance();
		// Signed up just before these calls, so they run logged in. A keyword of Chinese text
		// finds the 2022 paper on the server.
		assertEquals(PAPER_502, api.getTestPapers(1, "2022年上半年", "", 1).getList().get(0).getTitle());
		// An errCode of 0 with an empty list means each request went through and simply matched
		// nothing.
		for (ApiResponse<?> found : Arrays.asList(api.getTestPapers(1, "上半年 真题", "", 1), api.getQuestions(1, 0, "信息 特征", "", "", 1),
				api.getResources(0, "冲刺 讲义", 0, 1, 3), api.getMyResources("冲刺 讲义", 1), api.getMyPurchased("冲刺 讲义", 1))) {
			assertEquals(0, found.getErrCode());
			assertTrue(found.getList().isEmpty());
		}
	}
}
