/*
 * Drives the question-bank purchase that starts from the course screen's upgrade prompt, and
 * checks that the course is still gated after the order is paid. The test opens the question-bank
 * tab and opens the test menu twice. The first time it cancels the prompt, and the second time it
 * confirms it. It then builds the purchase screen from the intent the confirmation started, tries
 * both payment methods unpaid, and then pays. testFromMenu is used both before and after payment,
 * so the same prompt shows the gate has not changed.
 */
package net.privirex.jobs;

import static net.privirex.AppTestSupport.chooseMenu;
import static net.privirex.AppTestSupport.click;
import static net.privirex.AppTestSupport.course;
import static net.privirex.AppTestSupport.courseScreen;
import static net.privirex.AppTestSupport.payByAlipay;
import static net.privirex.AppTestSupport.payUnpaidByAlipay;
import static net.privirex.AppTestSupport.payUnpaidByWeChat;
import static net.privirex.AppTestSupport.popupTexts;
import static net.privirex.AppTestSupport.popupView;
import static net.privirex.AppTestSupport.texts;
import static net.privirex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import net.privirex.AppConfig;
import net.privirex.activities.CourseMainActivity;
import net.privirex.activities.QLPurchaseActivity;
import net.privirex.model.Course;
import net.privirex.res.AppResources;

/** Job 3: buying the question bank from the upgrade prompt; paid, the licence server still issues no serial. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPurchaseTest {

	/**
	 * The prompt the test menu ends in while the course has no serial; testFromMenu waits for this
	 * exact text each time.
	 */
	private static final String UPGRADE = "此功能需要升级后才能使用，是否现在升级？";

	@Test
	public void upgradePromptBuysTheQuestionBankButNoSerialComes() {
		// The purchase screen is opened only after this flag reports WeChat pay enabled, because
		// payUnpaidByWeChat later goes through that payment path.
		waitUntil(() -> AppConfig.getInstance().isWeixinPayEnabled());
		Course course = course(1);
		final CourseMainActivity courseMain = courseScreen(1);
		// Switches to the question-bank tab, and the wait below confirms the tab's title has
		// loaded before the menu is used.
		courseMain.findViewById(AppResources.Id.qlibGroup).performClick();
		waitUntil(() -> texts(courseMain).contains("综合知识 - 题库"));
		testFromMenu(courseMain);
		click(popupView(), "取消");
		// Cancelling must start nothing. The peek leaves the queue as it is, so it must find no
		// pending activity.
		assertNull(shadowOf(courseMain).peekNextStartedActivityForResult());
		testFromMenu(courseMain);
		click(popupView(), "确定");
		// Confirming must start an activity for a result with request code 0. Its intent is then
		// used to build the purchase screen here, because Robolectric does not launch it on its
		// own.
		IntentForResult started = shadowOf(courseMain).getNextStartedActivityForResult();
		assertEquals(0, started.requestCode);
		ActivityController<QLPurchaseActivity> controller = Robolectric.buildActivity(QLPurchaseActivity.class, started.intent).setup();
		final QLPurchaseActivity purchase = controller.get();
		// The product name, its description and the price ￥30.0 must all be shown before any
		// payment is tried.
		waitUntil(() -> texts(purchase).containsAll(Arrays.asList("综合知识题库", "解锁综合知识全部试题与答案。", "价格：￥30.0")));

		// An unpaid Alipay attempt still yields the order form, and its subject must be the
		// product name shown above.
		assertEquals("综合知识题库", payUnpaidByAlipay(purchase).get("subject"));
		payUnpaidByWeChat(controller);

		// Paid by the test's own calls: Alipay answers 9000 and the server's order is paid, so paycomplete answers.
		payByAlipay(purchase);
		// A completed payment must finish the purchase screen with RESULT_OK for the course
		// screen.
		assertEquals(Activity.RESULT_OK, shadowOf(purchase).getResultCode());

		// No serial came with it: the course is still gated.
		assertEquals(-1, AppConfig.getInstance().getSnService().hasSN(course));
		// The same menu path as before payment, so reaching the prompt again is compared under
		// identical steps.
		testFromMenu(courseMain);
	}

	/**
	 * Opens the test action from the activity's menu button and waits until the upgrade text is
	 * among the popup's texts. The caller then presses 取消 or 确定 on that popup.
	 */
	private static void testFromMenu(Activity activity) {
		chooseMenu(activity.findViewById(AppResources.Id.menuBtn), AppResources.Id.action_test);
		waitUntil(() -> popupTexts().contains(UPGRADE));
	}
}
