package net.privirex.jobs;

import static net.privirex.AppTestSupport.click;
import static net.privirex.AppTestSupport.popupTexts;
import static net.privirex.AppTestSupport.popupView;
import static net.privirex.AppTestSupport.server;
import static net.privirex.AppTestSupport.stepUntil;
import static net.privirex.AppTestSupport.texts;
import static net.privirex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Map;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupMenu;

import com.net.request.pay.PayTask;
import com.net.request.pay.wxpay.WxPayHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import net.privirex.AppConfig;
import net.privirex.ExamDataRepository;
import net.privirex.activities.CourseMainActivity;
import net.privirex.activities.QLPurchaseActivity;
import net.privirex.model.Course;
import net.privirex.res.AppResources;

/** Job 3: buying the question bank from the upgrade prompt; paid, the licence server still issues no serial. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPurchaseTest {

	private static final String UPGRADE = "此功能需要升级后才能使用，是否现在升级？";

	@Test
	public void upgradePromptBuysTheQuestionBankButNoSerialComes() {
		waitUntil(() -> AppConfig.getInstance().isWeixinPayEnabled());
		Course course = null;
		for (Course c : new ExamDataRepository().getCourses().getList()) {
			course = c.getId() == 1 ? c : course;
		}
		final CourseMainActivity courseMain = Robolectric.buildActivity(CourseMainActivity.class,
				new Intent(AppConfig.getInstance().getContext(), CourseMainActivity.class).putExtra("course", course)).setup().get();
		courseMain.findViewById(AppResources.Id.qlibGroup).performClick();
		waitUntil(() -> texts(courseMain).contains("综合知识 - 题库"));
		testFromMenu(courseMain);
		click(popupView(), "取消");
		assertNull(shadowOf(courseMain).peekNextStartedActivityForResult());
		testFromMenu(courseMain);
		click(popupView(), "确定");
		IntentForResult started = shadowOf(courseMain).getNextStartedActivityForResult();
		assertEquals(0, started.requestCode);
		ActivityController<QLPurchaseActivity> controller = Robolectric.buildActivity(QLPurchaseActivity.class, started.intent).setup();
		final QLPurchaseActivity purchase = controller.get();
		waitUntil(() -> texts(purchase).containsAll(Arrays.asList("综合知识题库", "解锁综合知识全部试题与答案。", "价格：￥30.0")));

		final Map<String, String> before = PayTask.getLastParams();
		purchase.findViewById(AppResources.Id.purchase_alipay).performClick();
		waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(PayTask.getLastParams() != before && PayTask.getLastParams().get("subject").equals("综合知识题库"));

		final Map<String, String> wxBefore = WxPayHelper.getLastParams();
		purchase.findViewById(AppResources.Id.purchase_wxpay).performClick();
		waitUntil(() -> WxPayHelper.getLastParams() != wxBefore);
		controller.pause().resume();
		waitUntil(() -> popupTexts().contains("支付未完成。"));
		click(popupView(), "确定");

		// Paid by the test's own calls: Alipay answers 9000 and the server's order is paid, so paycomplete answers.
		PayTask.setNextResultStatus("9000");
		final Map<String, String> paidBefore = PayTask.getLastParams();
		purchase.findViewById(AppResources.Id.purchase_alipay).performClick();
		stepUntil(() -> PayTask.getLastParams() != paidBefore);
		server().markOrderPaid(PayTask.getLastParams().get("tradeNo"));
		waitUntil(() -> popupTexts().contains("支付成功。"));
		click(popupView(), "确定");
		assertEquals(Activity.RESULT_OK, shadowOf(purchase).getResultCode());

		// No serial came with it: the course is still gated.
		assertEquals(-1, AppConfig.getInstance().getSnService().hasSN(course));
		testFromMenu(courseMain);
	}

	private static void testFromMenu(Activity activity) {
		activity.findViewById(AppResources.Id.menuBtn).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(AppResources.Id.action_test));
		waitUntil(() -> popupTexts().contains(UPGRADE));
	}
}
