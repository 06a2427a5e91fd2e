package net.privirex.jobs;

import static net.privirex.AppTestSupport.click;
import static net.privirex.AppTestSupport.first;
import static net.privirex.AppTestSupport.next;
import static net.privirex.AppTestSupport.payByAlipay;
import static net.privirex.AppTestSupport.payUnpaidByAlipay;
import static net.privirex.AppTestSupport.payUnpaidByWeChat;
import static net.privirex.AppTestSupport.popupTexts;
import static net.privirex.AppTestSupport.popupView;
import static net.privirex.AppTestSupport.returnResult;
import static net.privirex.AppTestSupport.server;
import static net.privirex.AppTestSupport.signUp;
import static net.privirex.AppTestSupport.texts;
import static net.privirex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Map;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.net.request.pay.wxpay.WxPayHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import net.privirex.AppConfig;
import net.privirex.AppTestSupport;
import net.privirex.ExamApi;
import net.privirex.ExamDataRepository;
import net.privirex.UserSession;
import net.privirex.activities.BrowserActivity;
import net.privirex.activities.LoginActivity;
import net.privirex.activities.MyPurchasedsActivity;
import net.privirex.activities.ResDocumentDetailActivity;
import net.privirex.activities.ResKnowledgeArticleActivity;
import net.privirex.activities.ResKnowledgeDetailActivity;
import net.privirex.activities.ResPackageDetailActivity;
import net.privirex.activities.ResPurchase2Activity;
import net.privirex.activities.ResPurchaseActivity;
import net.privirex.model.Resource;
import net.privirex.res.AppResources;

/**
 * Buying resources: a priced one from its buy bar (the knowledge cards, 80 beans, 1 of 3 articles free), a monthly
 * one through its provider's period products, and the purchase re-checked after a login from the resource screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcePurchaseTest {

	@Test
	public void buyBarBuysResourceUnpaidThenPaidAndOpensItsContent() {
		signUp("13800000121", "secret1");
		// The WeChat pay button depends on a config flag, so the test waits for it after sign-up.
		waitUntil(() -> AppConfig.getInstance().isWeixinPayEnabled());
		ResKnowledgeDetailActivity detail = open(603, ResKnowledgeDetailActivity.class);
		detail.findViewById(AppResources.Id.buyText).performClick();
		IntentForResult started = startedForResult(detail, 212);
		// The purchase screen is built from the captured intent so that the test holds its
		// controller and can pause and resume it.
		ActivityController<ResPurchaseActivity> controller = Robolectric.buildActivity(ResPurchaseActivity.class, started.intent).setup();
		final ResPurchaseActivity purchase = controller.get();
		// The screen shows the title, the price in yuan with its beans, and the provider.
		assertTrue(texts(purchase).containsAll(Arrays.asList("高频考点知识卡", "￥8.0 (学豆：80)", "考试研究院")));

		// Alipay: getpaysignforres makes the order, the billing stand-in answers unpaid.
		payUnpaidByAlipay(purchase);

		// WeChat: back in the app, the server's trade state is unpaid.
		payUnpaidByWeChat(controller);

		purchase.findViewById(AppResources.Id.payfaqs_text).performClick();
		// The payment FAQ link opens a browser screen, whose page is loaded asynchronously.
		final BrowserActivity faq = next(purchase);
		assertTrue(texts(faq).contains("支付问题"));
		waitUntil(() -> page(faq).contains("支付成功后内容会自动开通"));

		// Paid: the test's own calls answer the stand-in paid and mark the server's order paid.
		payByAlipay(purchase);
		returnResult(purchase, detail);
		// When the paid result returns to the detail screen, the buy bar is hidden.
		assertEquals(View.GONE, detail.findViewById(AppResources.Id.buyLayout).getVisibility());

		((ListView) detail.findViewById(AppResources.Id.listView)).performItemClick(null, 2, 2);
		final ResKnowledgeArticleActivity article = next(detail);
		assertTrue(texts(article).contains("知识点三：风险应对"));
		waitUntil(() -> page(article).contains("消极风险的应对策略"));
	}

	@Test
	public void monthlyResourceSubscribesToAPickedProductAndMyPurchasesRenews() {
		signUp("13800000122", "secret1");
		waitUntil(() -> AppConfig.getInstance().isWeixinPayEnabled());
		ResDocumentDetailActivity detail = open(612, ResDocumentDetailActivity.class);
		detail.findViewById(AppResources.Id.buyText).performClick();
		IntentForResult started = startedForResult(detail, 213);
		// Monthly resource 612 starts the period-product screen with request 213.
		ActivityController<ResPurchase2Activity> controller = Robolectric.buildActivity(ResPurchase2Activity.class, started.intent).setup();
		final ResPurchase2Activity purchase = controller.get();
		waitUntil(() -> texts(purchase).containsAll(Arrays.asList("学习资料社月卡", "学习资料社年卡", "￥100.0 (学豆：1000)")));

		// The pay buttons wait for a pick.
		assertFalse(purchase.findViewById(AppResources.Id.purchase_alipay).isEnabled());
		assertFalse(purchase.findViewById(AppResources.Id.purchase_wxpay).isEnabled());
		((ListView) purchase.findViewById(AppResources.Id.listView)).performItemClick(null, 1, 1);
		assertTrue(purchase.findViewById(AppResources.Id.purchase_alipay).isEnabled());

		assertEquals("学习资料社年卡", payUnpaidByAlipay(purchase).get("subject"));

		// WeChat, paid by the test's own call on the server's order.
		final Map<String, String> wxBefore = WxPayHelper.getLastParams();
		purchase.findViewById(AppResources.Id.purchase_wxpay).performClick();
		waitUntil(() -> WxPayHelper.getLastParams() != wxBefore);
		server().markOrderPaid(WxPayHelper.getLastParams().get("tradeNo"));
		// Pausing and resuming stands for returning from WeChat, which makes the screen check the
		// order again and report success.
		controller.pause().resume();
		waitUntil(() -> popupTexts().contains("支付成功。"));
		click(popupView(), "确定");
		returnResult(purchase, detail);
		assertEquals(View.GONE, detail.findViewById(AppResources.Id.buyLayout).getVisibility());

		// My purchases: the provider's period, renewed through the same screen.
		final MyPurchasedsActivity mine = Robolectric.buildActivity(MyPurchasedsActivity.class).setup().get();
		mine.findViewById(AppResources.Id.periodLayout).performClick();
		waitUntil(() -> texts(mine).contains("学习资料社") && texts(mine).contains("续费"));
		mine.findViewById(AppResources.Id.renewText).performClick();
		IntentForResult renew = shadowOf(mine).getNextStartedActivityForResult();
		// The mask keeps the low 16 bits, where the request code sits if a fragment started the
		// screen.
		assertEquals(213, renew.requestCode & 0xffff);
		// Renewing carries the provider's id, 3.
		assertEquals(3, renew.intent.getIntExtra("providerid", 0));
	}

	@Test
	public void loginFromResourceScreenRechecksThePurchase() {
		signUp("13800000123", "secret1");
		// An order for 603 is made straight through the API and marked paid, so the account owns
		// the cards before the screen opens logged out.
		String tradeNo = ExamApi.getInstance().getPaySignForRes(null, "603", "3").getDataMap().get("tradeNo");
		server().markOrderPaid(tradeNo);
		UserSession.getInstance().logout();

		// Logged out, the buy bar asks to log in first; back from the login the bought cards hide the bar.
		ResKnowledgeDetailActivity cards = open(603, ResKnowledgeDetailActivity.class);
		cards.findViewById(AppResources.Id.buyText).performClick();
		assertTrue(popupTexts().contains("请先登录。"));
		click(popupView(), "去登录");
		// Logging in from the popup returns to the cards screen, which re-checks and hides its
		// bar.
		logIn(cards, "13800000123", "secret1");
		waitUntil(() -> cards.findViewById(AppResources.Id.buyLayout).getVisibility() == View.GONE);

		// The package is not bought: back from the login the purchase screen opens.
		UserSession.getInstance().logout();
		ResPackageDetailActivity pack = open(607, ResPackageDetailActivity.class);
		pack.findViewById(AppResources.Id.buyText).performClick();
		click(popupView(), "去登录");
		logIn(pack, "13800000123", "secret1");
		// The package is not owned, so once the login result returns, the purchase screen starts
		// for 607.
		waitUntil(() -> shadowOf(pack).peekNextStartedActivityForResult() != null);
		IntentForResult started = startedForResult(pack, 212);
		assertEquals(607, ((Resource) started.intent.getParcelableExtra("resource")).getId());
	}

	/** The resource screen as the app opens it from a resource list (logged out, or as the user), up with its buy bar. */
	private static <T extends Activity> T open(int resourceId, Class<T> screen) {
		Resource resource = null;
		// The last matching entry wins; an id not in the list leaves a null resource in the extra.
		for (Resource r : new ExamDataRepository().getResources(0, "", 0, 1).getList()) {
			if (r.getId() == resourceId) {
				resource = r;
			}
		}
		Intent intent = new Intent(AppConfig.getInstance().getContext(), screen).putExtra("resource", resource);
		final T detail = Robolectric.buildActivity(screen, intent).setup().get();
		// The buy bar shows only after the screen has loaded and checked the purchase, so callers
		// start from a ready screen.
		waitUntil(() -> detail.findViewById(AppResources.Id.buyLayout).getVisibility() == View.VISIBLE);
		return detail;
	}

	private static IntentForResult startedForResult(Activity from, int requestCode) {
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		// Unlike the renew check, this compares the request code exactly.
		assertEquals(requestCode, started.requestCode);
		return started;
	}

	/** The login screen that the resource screen started (request 101), filled in and sent; its result goes back. */
	private static void logIn(Activity from, String mobile, String password) {
		IntentForResult started = startedForResult(from, 101);
		// The login screen is built from the intent the resource screen started, so its result can
		// return to that screen.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
		((EditText) login.findViewById(AppResources.Id.mobileEdit)).setText(mobile);
		((EditText) login.findViewById(AppResources.Id.passwdEdit)).setText(password);
		AppTestSupport.logIn(login, from);
	}

	/** The HTML that the screen's web view was given last. */
	private static String page(Activity activity) {
		return AppTestSupport.page(first(activity.getWindow().getDecorView(), WebView.class));
	}

	@Test
	public void aFailedOrderGivesThePayButtonsBack() {
		signUp("13800000124", "secret1");
		ResKnowledgeDetailActivity cards = open(603, ResKnowledgeDetailActivity.class);
		cards.findViewById(AppResources.Id.buyText).performClick();
		Activity purchase = Robolectric.buildActivity(ResPurchaseActivity.class, startedForResult(cards, 212).intent).setup().get();
		ResDocumentDetailActivity monthly = open(612, ResDocumentDetailActivity.class);
		monthly.findViewById(AppResources.Id.buyText).performClick();
		final Activity purchase2 = Robolectric.buildActivity(ResPurchase2Activity.class, startedForResult(monthly, 213).intent).setup().get();
		waitUntil(() -> texts(purchase2).contains("学习资料社年卡"));
		((ListView) purchase2.findViewById(AppResources.Id.listView)).performItemClick(null, 1, 1);

		// No network: the order cannot be made, and the user may try again.
		server().stop();
		for (Activity screen : new Activity[] { purchase, purchase2 }) {
			final View pay = screen.findViewById(AppResources.Id.purchase_alipay);
			pay.performClick();
			assertFalse(pay.isEnabled());
			waitUntil(() -> pay.isEnabled());
		}
	}
}
