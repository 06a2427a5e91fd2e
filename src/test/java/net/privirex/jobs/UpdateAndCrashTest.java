package net.privirex.jobs;

import static net.privirex.AppTestSupport.click;
import static net.privirex.AppTestSupport.next;
import static net.privirex.AppTestSupport.popupView;
import static net.privirex.AppTestSupport.server;
import static net.privirex.AppTestSupport.texts;
import static net.privirex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.net.request.CrashHandler;

import net.privirex.activities.BrowserActivity;
import net.privirex.activities.Main2Activity;
import net.privirex.activities.MainActivity;
import net.privirex.controls.ExButton;
import net.privirex.controls.ExTextView;
import net.privirex.res.R;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndCrashTest {

	@Test
	public void versionCheckOffersOnlyNewerReleaseAndUpgrades() {
		// The app is current: the check runs after the course list, before the resource list loads.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> texts(main).contains("综合知识"));
		click(main, "资源");
		waitUntil(() -> texts(main).contains("高频考点知识卡"));
		assertNull(popupView());

		// A newer .apk release from the course list: "马上升级" downloads it.
		server().setLatestVersion(2, "1.1", "修复了若干问题", "{base}/download/app-1.1.apk");
		final MainActivity main2 = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> popupView() != null);
		assertTrue(texts(popupView()).containsAll(Arrays.asList("有新版本", "修复了若干问题", "下次再说", "马上升级")));
		click(popupView(), "马上升级");
		assertEquals("新版本已开始下载...", ShadowToast.getTextOfLatestToast());
		Context app = RuntimeEnvironment.getApplication();
		long id = app.getSharedPreferences("download", Context.MODE_PRIVATE).getLong("downid", -1);
		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals("http://localhost:18080/download/app-1.1.apk", shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString());

		// A page release from the single-course chapter list opens in the in-app browser.
		server().setLatestVersion(3, "1.2", "新增题库", "{base}/pages/license.html");
		final Main2Activity home = Robolectric.buildActivity(Main2Activity.class).setup().get();
		waitUntil(() -> popupView() != null && texts(popupView()).contains("新增题库"));
		click(popupView(), "马上升级");
		final BrowserActivity browser = next(home);
		assertTrue(texts(browser).contains("应用升级"));
		final WebView web = (WebView) browser.findViewById(net.privirex.res.R.id.webview);
		waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("用户协议"));
	}

	@Test
	public void uncaughtExceptionIsReportedAndShownBeforeExit() throws Exception {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof CrashHandler);
		// Android's own handler ends the process after the report: here it only records that it was reached.
		final AtomicReference<Throwable> exit = new AtomicReference<>();
		ReflectionHelpers.setField(handler, "defaultHandler", (Thread.UncaughtExceptionHandler) (t, e) -> exit.set(e));

		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("crash in a worker");
		});
		crashing.start();
		waitUntil(() -> !server().getKept("reporterror").isEmpty());
		String report = server().getKept("reporterror").get(0);
		assertTrue(report, report.startsWith("java.lang.IllegalStateException: crash in a worker"));
		assertTrue(report, report.contains("\tat net.privirex.jobs.UpdateAndCrashTest"));
		waitUntil(() -> "很抱歉，程序出现异常，即将退出。".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(exit.get());
		// Cut the handler's 6 s wait for the report short; then it hands over to the exit.
		crashing.interrupt();
		waitUntil(() -> exit.get() != null);
		assertEquals("crash in a worker", exit.get().getMessage());
	}

	@Test
	public void aTapOnAFontControlWhoseListenerWasClearedIsIgnored() {
		View[] controls = { new ExButton(RuntimeEnvironment.getApplication()), new ExTextView(RuntimeEnvironment.getApplication()) };
		for (View control : controls) {
			control.setOnClickListener(v -> { });
			control.setOnClickListener(null);
			control.performClick();
			assertTrue(control.isEnabled());
		}
	}

	@Test
	public void aNewerReleaseAnsweredAfterTheUserLeftTheListIsNotOffered() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		final ActivityController<Main2Activity> home = Robolectric.buildActivity(Main2Activity.class).setup();
		waitUntil(() -> texts(home.get()).contains("第一章 基础概念"));
		// the lists' own checks, as their first loads start them, are answered before the newer release is named
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		server().setLatestVersion(2, "1.1", "修复了若干问题", "{base}/download/app-1.1.apk");
		leaveBeforeTheOffer(main, "checkUpdate");
		leaveBeforeTheOffer(home, "checkForUpdate");
	}

	/** The list's check for a newer release, as its first load starts it, and the screen closed before the answer shows. */
	private static void leaveBeforeTheOffer(ActivityController<? extends FragmentActivity> screen, String check) throws Exception {
		ReflectionHelpers.callInstanceMethod(screen.get().getSupportFragmentManager().findFragmentById(R.id.fragments), check);
		// the answer reaches the UI thread meanwhile, which runs nothing till the screen is closed
		Thread.sleep(1000);
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(popupView());
	}
}
