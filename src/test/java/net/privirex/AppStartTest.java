/*
 * Runs the splash activity under Robolectric and advances the main looper so its delayed work
 * runs. It checks that the splash finishes and hands over to MainActivity, which then shows course
 * titles. A second test presses back on the splash and confirms that no further activity starts.
 * The screen image depends on the decor view having been laid out by setup().
 */
package net.privirex;

import static net.privirex.AppTestSupport.next;
import static net.privirex.AppTestSupport.texts;
import static net.privirex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import net.privirex.activities.MainActivity;
import net.privirex.activities.SplashActivity;

/**
 * The start: MyApplication, the launcher activity past its splash, the main screen with the server's courses.
 * It prints the activity showing and its texts, and saves a picture of the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherShowsMainScreenWithServerCourses() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Three seconds of looper time lets posted delayed work run. A splash delay longer than
		// that leaves the splash unfinished, and the next assertion fails.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(splash.isFinishing());
		final MainActivity main = next(splash);
		waitUntil(() -> texts(main).contains("综合知识"));
		assertTrue(texts(main).contains("论文写作"));
		show(main, new File("target/screen.png"));
	}

	private static void show(Activity activity, File file) throws Exception {
		System.out.println("Showing: " + activity.getClass().getName());
		for (String text : texts(activity)) {
			System.out.println("  " + text);
		}
		View root = activity.getWindow().getDecorView();
		// Bitmap.createBitmap throws if the decor view still has zero width or height.
		// FileOutputStream fails if the target directory does not exist.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + file.getAbsolutePath());
	}

	@Test
	public void backOnTheSplashLeavesTheAppWithoutTheMainScreen() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		splash.get().onBackPressed();
		// Destroying the splash before idling means any start it posted earlier must be cancelled,
		// or the next started activity would not be null.
		splash.pause().stop().destroy();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
