package net.privirex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.net.request.util.HashUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.ExamServer;

/** What the tests share: the exam server of the running test, waiting on the app's work, and reading the screen. */
public class AppTestSupport {

	public static ExamServer server() {
		return TestMyApplication.server;
	}

	/** Runs the main looper until the condition holds (the app's requests run on their own threads). */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not met in 10 s");
	}

	/** The texts of the visible text views under the view, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Starts the activity that the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			fail("no activity started from " + from.getClass().getSimpleName());
		}
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts of the popup window shown last (the app's DialogBox and MessageBox), none when it is closed. */
	public static List<String> popupTexts() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup == null || !popup.isShowing() ? new ArrayList<String>() : texts(popup.getContentView());
	}

	/** Runs the main looper one task at a time until the condition holds, so that a test can act between two of the app's steps. */
	public static void stepUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("condition not met in 10 s");
				}
				if (shadowOf(Looper.getMainLooper()).isIdle()) {
					Thread.sleep(20);
				} else {
					shadowOf(Looper.getMainLooper()).runOneTask();
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Clicks the visible view showing the text under root (or its nearest parent that has a click listener). */
	public static void clickText(View root, String text) {
		View view = find(root, text);
		while (view != null && !view.hasOnClickListeners()) {
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		}
		if (view == null) {
			fail("nothing clickable shows " + text);
		}
		view.performClick();
	}

	/** Clicks the button showing the text in the popup window shown last. */
	public static void clickPopup(String text) {
		clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Registers a new user with the SMS code the server sent, through the app's own API with the password hashed as
	 * the app's sign-up sends it; the app is then logged in.
	 */
	public static void signUp(String mobile, String password) {
		ExamApi.getInstance().sendVerifyCode(mobile, "reg");
		String code = server().getVerifyCode(mobile, "reg");
		if (ExamApi.getInstance().registerUser(mobile, code, HashUtils.hash(password)).getErrCode() != 0) {
			fail("sign-up failed for " + mobile);
		}
	}

	/** Taps the row showing text in the list under root, as a finger would (the list's own position). */
	public static void clickItem(View root, String text) {
		View row = find(root, text);
		if (row == null) {
			fail("no row " + text + " in " + texts(root));
		}
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** Pulls the list down from its top (refresh) or, scrolled to its end, up (more), and lets go. */
	public static void pull(PullToRefreshListView view, boolean up) {
		ListView list = view.getRefreshableView();
		if (up) {
			list.setSelection(list.getCount() - 1);
		}
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, from = view.getHeight() * (up ? 0.9f : 0.1f);
		float step = view.getHeight() * (up ? -0.08f : 0.08f);
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + i * step, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, from + 10 * step, 0));
	}

	/** The windows on the screen (activities, popups), oldest first. */
	public static List<View> windows(Activity activity) {
		ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getWindowManager());
		return windowManager.getViews();
	}

	/** Taps the menu button and, in the menu it pops up, the item itemId. */
	public static void chooseMenu(View menuButton, int itemId) {
		menuButton.performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
	}

	/** Hands the result that finished set back to caller, which started it for a result, as Android would. */
	public static void returnResult(Activity finished, Activity caller) {
		if (!finished.isFinishing()) {
			fail(finished.getClass().getSimpleName() + " has not finished");
		}
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}
}
