package net.privirex.jobs;

import static net.privirex.AppTestSupport.chooseMenu;
import static net.privirex.AppTestSupport.click;
import static net.privirex.AppTestSupport.course;
import static net.privirex.AppTestSupport.courseScreen;
import static net.privirex.AppTestSupport.next;
import static net.privirex.AppTestSupport.popupTexts;
import static net.privirex.AppTestSupport.popupView;
import static net.privirex.AppTestSupport.texts;
import static net.privirex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import android.app.Activity;

import com.net.request.SdkClient;
import com.net.request.util.HashUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.privirex.AppConfig;
import net.privirex.ExamDao;
import net.privirex.ExamDataRepository;
import net.privirex.SnService;
import net.privirex.activities.ChapterMainActivity;
import net.privirex.activities.CourseMainActivity;
import net.privirex.activities.QLPaperInfoActivity;
import net.privirex.activities.QLPaperQuestionActivity;
import net.privirex.activities.QLPurchaseActivity;
import net.privirex.model.Course;
import net.privirex.model.SerialNumber;
import net.privirex.res.AppResources;

/** Job 4: the serial-number gate, with the licence server refusing every serial. */
@RunWith(RobolectricTestRunner.class)
public class SerialGateTest {

	private static final String UPGRADE = "此功能需要升级后才能使用，是否现在升级？";

	@Test
	public void everyGatedPlaceShowsTheUpgradePrompt() {
		waitUntil(() -> AppConfig.getInstance().getFreeQuestionNum() == 2);
		final CourseMainActivity courseMain = courseScreen(1);

		// Paper test, from the paper list's gated paper.
		waitUntil(() -> texts(courseMain).contains("2022年上半年综合知识真题"));
		click(courseMain, "2022年上半年综合知识真题");
		final QLPaperInfoActivity paperInfo = next(courseMain);
		waitUntil(() -> texts(paperInfo).contains("WBS的最底层是工作包。"));
		menuTest(paperInfo);
		assertPromptThenCancel();

		// Answers in the gated paper: the first two are free, the third asks for the upgrade; no serial, so ads show.
		click(paperInfo, "以下哪种模型适合需求不明确的项目？");
		QLPaperQuestionActivity first = next(paperInfo);
		assertTrue(texts(first).contains("广告"));
		click(first, "显示答案");
		assertTrue(texts(first).contains("隐藏答案"));
		click(paperInfo, "WBS的最底层是工作包。");
		QLPaperQuestionActivity third = next(paperInfo);
		click(third, "显示答案");
		assertPromptThenCancel();
		assertFalse(texts(third).contains("隐藏答案"));

		// A paper outside the server's NotFree list is never gated.
		click(courseMain, "2021年上半年综合知识真题");
		final QLPaperInfoActivity freePaper = next(courseMain);
		waitUntil(() -> texts(freePaper).contains("信息具有可传递性。"));
		click(freePaper, "信息具有可传递性。");
		QLPaperQuestionActivity fourth = next(freePaper);
		click(fourth, "显示答案");
		assertTrue(texts(fourth).contains("隐藏答案"));

		// Question-bank test.
		courseMain.findViewById(AppResources.Id.qlibGroup).performClick();
		waitUntil(() -> texts(courseMain).toString().contains("信息具有可传递性"));
		menuTest(courseMain);
		assertPromptThenCancel();

		// Chapter test, from the course's chapter list.
		courseMain.findViewById(AppResources.Id.chtGroup).performClick();
		waitUntil(() -> texts(courseMain).contains("第一章 基础概念"));
		click(courseMain, "第一章 基础概念");
		final ChapterMainActivity chapterMain = next(courseMain);
		chapterMain.findViewById(AppResources.Id.qlibGroup).performClick();
		waitUntil(() -> texts(chapterMain).contains("第一章 基础概念 - 习题"));
		menuTest(chapterMain);
		assertPromptThenCancel();
	}

	@Test
	public void licenceCheckAsksTheServerKeepsNothingAndAnswersFalse() {
		Course course = course(1);
		SnService sn = AppConfig.getInstance().getSnService();
		final Boolean[] found = new Boolean[1];
		sn.checkSN(course, result -> found[0] = result);
		waitUntil(() -> found[0] != null);
		assertFalse(found[0]);
		assertEquals(-1, sn.hasSN(course));
		assertFalse(sn.hasSN());
		assertTrue(new ExamDataRepository().getSerialNumbers(false).getList().isEmpty());
	}

	@Test
	public void serialWhoseChecknumDoesNotVerifyIsDropped() {
		// Checknum made without the app key: it does not verify, whether handed in or found in the local table.
		SerialNumber forged = new SerialNumber();
		forged.setProductNo("P10037001");
		forged.setNumber("SN-0001");
		forged.setChecknum(HashUtils.hash("P10037001" + "SN-0001" + SdkClient.getInstance().getDeviceId()));
		assertFalse(AppConfig.getInstance().verifySerialNumber(forged));
		ExamDao dao = new ExamDao(AppConfig.getInstance());
		dao.saveSerialNumbers(Arrays.asList(forged));
		dao.close();
		assertFalse(AppConfig.getInstance().getSnService().hasSN());
		assertEquals(-1, AppConfig.getInstance().getSnService().hasSN(course(1)));
	}

	/** The title bar's menu, then its test item. */
	private static void menuTest(Activity activity) {
		chooseMenu(activity.findViewById(AppResources.Id.menuBtn), AppResources.Id.action_test);
	}

	private static void assertPromptThenCancel() {
		waitUntil(() -> popupTexts().contains(UPGRADE));
		click(popupView(), "取消");
		assertFalse(popupTexts().contains(UPGRADE));
	}
}
