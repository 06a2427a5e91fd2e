/*
 * Exercises the rows of the main screen's "my" tab: settings with its about, feedback and logout
 * screens, the follows list, the resources and purchases lists with their provider periods, and
 * the login prompt shown when nobody is signed in. Each test builds its own MainActivity through
 * myTab, passing the label the tab should show for the current user. It then moves between screens
 * by clicking a text and taking the next started activity. Server state is set up through ExamApi,
 * buy or the server helper before the tab opens, so the lists load what the test put there.
 */
package net.privirex.jobs;

import static net.privirex.AppTestSupport.buy;
import static net.privirex.AppTestSupport.click;
import static net.privirex.AppTestSupport.list;
import static net.privirex.AppTestSupport.myTab;
import static net.privirex.AppTestSupport.next;
import static net.privirex.AppTestSupport.popupView;
import static net.privirex.AppTestSupport.pull;
import static net.privirex.AppTestSupport.returnResult;
import static net.privirex.AppTestSupport.row;
import static net.privirex.AppTestSupport.server;
import static net.privirex.AppTestSupport.signUp;
import static net.privirex.AppTestSupport.texts;
import static net.privirex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Calendar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.privirex.ExamApi;
import net.privirex.activities.AboutActivity;
import net.privirex.activities.FeedbackActivity;
import net.privirex.activities.LoginActivity;
import net.privirex.activities.MainActivity;
import net.privirex.activities.MyFollowsActivity;
import net.privirex.activities.MyPurchasedsActivity;
import net.privirex.activities.MyResourcesActivity;
import net.privirex.activities.ProviderHomeActivity;
import net.privirex.activities.ResPurchase2Activity;
import net.privirex.activities.SettingsActivity;
import net.privirex.res.R;

/** The "my" tab's rows: settings, follows, resources and purchases, and the login they need. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

	/**
	 * The main screen of the running test. Each test sets it, and returnResult hands finished
	 * child screens back to it.
	 */
	private MainActivity main;

	@Test
	public void settingsFeedbackAboutAndLogout() {
		// After signUp the app is logged in, and the tab shows 用户 followed by the number's last
		// four digits, for example 用户3333 for this number.
		signUp("13800003333", "secret1");
		main = myTab("用户3333");
		click(main, "设置");
		SettingsActivity settings = next(main);

		click(settings, "关于");
		AboutActivity about = next(settings);
		// The about screen must show an app image, the version text 1.0 and the current year. The
		// year check prints all texts if it fails.
		assertTrue(((ImageView) about.findViewById(R.id.appImage)).getDrawable() != null);
		assertTrue(texts(about).contains("1.0"));
		assertTrue(texts(about).toString(), texts(about).toString().contains("" + Calendar.getInstance().get(Calendar.YEAR)));

		click(settings, "意见反馈");
		FeedbackActivity feedback = next(settings);
		feedback.findViewById(R.id.actionBtn).performClick();
		// Submitting with an empty editor is refused with a prompt, and the screen stays open.
		assertTrue(texts(popupView()).contains("请输入内容。"));
		click(popupView(), "确定");
		((EditText) feedback.findViewById(R.id.feedback_editor)).setText("希望增加夜间模式");
		feedback.findViewById(R.id.actionBtn).performClick();
		// The popup is checked only once it exists and carries the thank-you text, because sending
		// waits for the server's answer.
		waitUntil(() -> popupView() != null && texts(popupView()).contains("已提交，感谢您的反馈"));
		click(popupView(), "确定");
		assertTrue(feedback.isFinishing());
		// The server keeps the feedback text exactly as it was typed.
		assertEquals(Arrays.asList("希望增加夜间模式"), server().getKept("feedback"));

		// Logging out finishes settings. returnResult delivers that result to the main screen,
		// which must then show the login label again.
		click(settings, "退出登录");
		assertTrue(settings.isFinishing());
		returnResult(settings, main);
		assertTrue(texts(main).contains("点击登录"));
	}

	@Test
	public void myFollowsUnfollowAndOpenProvider() {
		signUp("13800004444", "secret1");
		// The first argument of doFollow is the provider id: 1 and 2 are the two names awaited
		// below. A second argument of 1 follows, and 0 unfollows, as the last test shows.
		ExamApi.getInstance().doFollow(1, 1);
		ExamApi.getInstance().doFollow(2, 1);
		main = myTab("用户4444");
		click(main, "我的关注");
		MyFollowsActivity follows = next(main);
		ListView list = list(follows);
		waitUntil(() -> texts(list).containsAll(Arrays.asList("名师工作室", "考试研究院")));

		click(list, "考试研究院");
		ProviderHomeActivity home = next(follows);
		// The provider screen must be opened with the clicked row's provider id and name as
		// extras.
		assertEquals(2, home.getIntent().getIntExtra("providerid", 0));
		assertEquals("考试研究院", home.getIntent().getStringExtra("providername"));

		View row = row(list, "名师工作室");
		// 取消关注 is a button inside the row, so it is clicked within that row's view rather than in
		// the list.
		click(row, "取消关注");
		waitUntil(() -> !texts(list).contains("名师工作室"));
		assertTrue(texts(list).contains("考试研究院"));
		// After the unfollow, only provider 2 may remain among the server's follows.
		assertEquals(1, ExamApi.getInstance().getMyFollows(1).getList().size());
		assertEquals(2, ExamApi.getInstance().getMyFollows(1).getList().get(0).getProviderId());
	}

	@Test
	public void myResourcesAndPurchasesOpenDetailsAndRenew() {
		signUp("13800005555", "secret1");
		// Purchases are set up before the tab opens. Items 602 and 605 are bought outright, and
		// M2-30 and M3-30 are period products marked paid through buyPeriod.
		buy(602);
		buy(605);
		buyPeriod("M2-30");
		buyPeriod("M3-30");
		main = myTab("用户5555");

		click(main, "我的资源");
		MyResourcesActivity resources = next(main);
		ListView mine = list(resources);
		// Bought outright, and opened by the running period of the provider of "关键路径视频讲解".
		waitUntil(() -> texts(mine).containsAll(Arrays.asList("项目管理精讲（连载）", "考前模拟卷（一）", "关键路径视频讲解")));
		// Opening a resource row starts a detail screen that shows that resource's title.
		click(mine, "项目管理精讲（连载）");
		Activity detail = next(resources);
		assertTrue(texts(detail).toString(), texts(detail).contains("项目管理精讲（连载）"));

		click(main, "我的购买");
		MyPurchasedsActivity purchases = next(main);
		ListView bought = list(purchases);
		waitUntil(() -> texts(bought).containsAll(Arrays.asList("项目管理精讲（连载）", "考前模拟卷（一）")));
		// The purchases list holds only items bought outright, so the video reached through a
		// provider's period must not appear.
		assertFalse(texts(bought).contains("关键路径视频讲解"));
		click(bought, "考前模拟卷（一）");
		Activity paper = next(purchases);
		assertTrue(texts(paper).toString(), texts(paper).contains("考前模拟卷（一）"));

		// The 服务 tab switches the purchases screen to the bought periods, one row per provider.
		click(purchases, "服务");
		waitUntil(() -> texts(list(purchases)).containsAll(Arrays.asList("考试研究院", "学习资料社")));
		ListView periods = list(purchases);
		// Each row shows its provider's picture.
		waitUntil(() -> picture(row(periods, "考试研究院")) != null && picture(row(periods, "学习资料社")) != null);
		// The top-left pixels of the two avatars differ, which shows each row loaded its own
		// provider's picture rather than one shared image.
		assertNotEquals(picture(row(periods, "考试研究院")).getPixel(0, 0), picture(row(periods, "学习资料社")).getPixel(0, 0));

		// 续费 on a row opens the period purchase screen for that row's provider, id 3 here, and its
		// period product name must load.
		click(row(periods, "学习资料社"), "续费");
		ResPurchase2Activity renew = next(purchases);
		assertEquals(3, renew.getIntent().getIntExtra("providerid", 0));
		waitUntil(() -> texts(renew).contains("学习资料社月卡"));

		// Clicking the row itself, not its 续费 button, opens the provider's home instead.
		click(periods, "考试研究院");
		ProviderHomeActivity home = next(purchases);
		assertEquals(2, home.getIntent().getIntExtra("providerid", 0));
	}

	@Test
	public void rowsNeedingLoginAskForIt() {
		// With nobody logged in, the tab shows the login label.
		main = myTab("点击登录");
		// Each of these rows must ask for a login. 取消 starts nothing, and 去登录 starts
		// LoginActivity. getNextStartedActivity takes the intent off the queue, so each round's
		// cancel check starts from an empty queue.
		for (String entry : new String[] { "我的关注", "我的测试", "我的笔记", "我的资源", "我的购买" }) {
			click(main, entry);
			assertTrue(texts(popupView()).containsAll(Arrays.asList("请先登录", "取消", "去登录")));
			click(popupView(), "取消");
			assertTrue(shadowOf(main).getNextStartedActivity() == null);
			click(main, entry);
			click(popupView(), "去登录");
			Intent login = shadowOf(main).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		}
		// 设置 needs no login and opens settings straight away.
		click(main, "设置");
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Buys a provider's period product as its payment would: the order the app asks for, then the payment provider's notice. */
	private static void buyPeriod(String productNo) {
		// getPaySignForPeriod asks the server for an order of the given period product, and that
		// order's tradeNo is then marked paid. No payment screen is involved.
		server().markOrderPaid(ExamApi.getInstance().getPaySignForPeriod(null, productNo, "2").getDataMap().get("tradeNo"));
	}

	/** The picture the row's avatar shows, or null while it shows none from the server. */
	private static Bitmap picture(View row) {
		Object drawable = ((ImageView) row.findViewById(R.id.avatarImage)).getDrawable();
		// Only a BitmapDrawable counts as a loaded picture. Any other drawable, or none, gives
		// null, which the waits above treat as not loaded yet.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	@Test
	public void myFollowsShowTheRowsOfARefreshAfterAnEmptyOne() {
		signUp("13800006666", "secret1");
		ExamApi.getInstance().doFollow(1, 1);
		main = myTab("用户6666");
		click(main, "我的关注");
		MyFollowsActivity follows = next(main);
		final ListView list = list(follows);
		// The pull-to-refresh wrapper of the same list, needed to trigger refreshes and to see
		// when one has ended.
		final PullToRefreshListView view = (PullToRefreshListView) follows.findViewById(R.id.listView);
		waitUntil(() -> texts(list).contains("名师工作室"));
		ExamApi.getInstance().doFollow(1, 0);
		pull(view, false);
		// Unfollowing leaves the refresh empty. The wait also requires the refresh to have ended,
		// so the next pull starts only after this one is over.
		waitUntil(() -> !texts(list).contains("名师工作室") && !view.isRefreshing());
		ExamApi.getInstance().doFollow(2, 1);
		pull(view, false);
		// The row from a refresh that follows an empty one must still appear.
		waitUntil(() -> texts(list).contains("考试研究院"));
	}
}
