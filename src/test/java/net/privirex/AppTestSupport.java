/*
 * Gives the Robolectric tests one set of steps over the app under test. These cover reaching the
 * per-test exam server, running the main looper until a condition holds, reading and tapping views
 * by their visible text, and the multi-screen routines (sign-up, login, payments, opening the home
 * and course screens). The text lookups (texts, find, first, findRow) all walk the view tree depth
 * first in layout order, and skip any view that is not VISIBLE together with its whole subtree.
 * The waiting helpers poll for at most 10 s and fail the test through an AssertionError. Routines
 * call them, so the app's background requests have finished when a routine returns.
 */
package net.privirex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.net.request.pay.PayTask;
import com.net.request.pay.wxpay.WxPayHelper;
import com.net.request.util.HashUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import net.privirex.activities.CourseMainActivity;
import net.privirex.activities.LoginActivity;
import net.privirex.activities.MainActivity;
import net.privirex.model.Course;
import net.privirex.res.R;

import stubserver.ExamServer;

/**
 * What the tests share: the exam server of the running test, waiting on the app's work, reading the screen, and the
 * steps several jobs take (signing up and logging in, paying, opening the screens they start from).
 */
public class AppTestSupport {

	/**
	 * Returns the server that TestMyApplication.onCreate started for the current test; a new one
	 * is made for every test, so callers should not keep it from one test to the next.
	 */
	public static ExamServer server() {
		return TestMyApplication.server;
	}

	/** Runs the main looper until the condition holds (the app's requests run on their own threads). */
	public static void waitUntil(Callable<Boolean> condition) {
		// The 10 s budget is wall-clock time, not the looper's virtual clock, because the app's
		// requests run on real threads.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				// idle() runs every task already due on the main looper, so results that the
				// request threads have posted are delivered before the condition is checked.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				// Sleeping gives the request threads time to post their results; checking again at
				// once would only spin.
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// Exceptions from the condition are wrapped, so a test fails instead of having to
			// declare them.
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

	/**
	 * A text view with empty text adds nothing; a view that is not VISIBLE is skipped with all its
	 * children, whatever their own visibility.
	 */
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
		// Null means the activity has started nothing, and the test fails there.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			fail("no activity started from " + from.getClass().getSimpleName());
		}
		try {
			// The class comes from the intent's component, so the caller's T must match the
			// activity actually started, or the assignment throws ClassCastException.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup() takes the new activity through create, start and resume; the started intent
			// is passed so that its extras reach it.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The view of the popup window showing last (the app's DialogBox and popups), or null when it is closed. */
	public static View popupView() {
		// Only the most recent popup window is seen; an earlier one still showing under it is not.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// A dismissed popup is still the latest one, so isShowing decides between it and null; the
		// tests rely on this to wait for the next message box.
		return popup == null || !popup.isShowing() ? null : popup.getContentView();
	}

	public static List<String> popupTexts() {
		// Gives an empty list when no popup shows, so callers can call contains without a null
		// check.
		return popupView() == null ? new ArrayList<String>() : texts(popupView());
	}

	/** Runs the main looper one task at a time until the condition holds, so that a test can act between two of the app's steps. */
	public static void stepUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			// The condition is checked before each task, so the loop stops right after the task
			// that made it true and later queued tasks stay pending; payByAlipay relies on this.
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("condition not met in 10 s");
				}
				// When nothing is queued, sleeping lets the background threads post; otherwise
				// exactly one task runs.
				if (shadowOf(Looper.getMainLooper()).isIdle()) {
					Thread.sleep(20);
				} else {
					shadowOf(Looper.getMainLooper()).runOneTask();
				}
			}
		} catch (Exception e) {
			// The AssertionError thrown by fail() is an Error, not an Exception, so it passes
			// through this catch unchanged.
			throw new AssertionError(e);
		}
	}

	/**
	 * Taps the visible text as a user would: a list row gets the list's item click, anything else the click of the
	 * nearest parent that listens for clicks.
	 */
	public static void click(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			fail("no \"" + text + "\" in " + texts(root));
		}
		// The nearest level wins. At each step, if v is a row of an AdapterView, the list's item
		// click runs; otherwise v's own click listener runs if it has one. So a listener on the
		// text, or on a view inside a row, takes precedence over the row's item click.
		for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				// The position comes from the row view and the item id from the same position, so
				// the list reports both as a real tap would.
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
			if (v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
		}
		// Reached when neither the text nor any parent up to the window's top view listens for
		// clicks or sits in a list.
		fail("\"" + text + "\" is not clickable");
	}

	public static void click(Activity activity, String text) {
		click(activity.getWindow().getDecorView(), text);
	}

	/** Types the text into the first visible text field under the view. */
	public static void enter(View root, String text) {
		// first() also returns root itself when it is an EditText, so tests may pass either the
		// field or a layout around it.
		EditText field = first(root, EditText.class);
		if (field == null) {
			fail("no text field in " + texts(root));
		}
		// setText replaces the whole content at once; no key events are sent.
		field.setText(text);
	}

	/** The first visible view of the type under the view (the view itself included), in layout order, or null. */
	public static <T extends View> T first(View view, Class<T> type) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		// The loop condition tests for ViewGroup, so a leaf view simply gets no iterations.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = first(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Whether the view shows whole in its window, cut by no parent and no edge of the screen. */
	public static boolean wholeOnScreen(View view) {
		Rect shown = new Rect();
		// getGlobalVisibleRect returns false when nothing of the view shows; otherwise the visible
		// part must match the full size. For example, a 100 px row with 30 px clipped by its list
		// gives a 70 px rect and false.
		return view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight() && shown.width() == view.getWidth();
	}

	/** Scrolls the text into view as a user would, through whatever scrolls around it, and tells whether it then shows whole. */
	public static boolean reach(Activity activity, String text) {
		// The first idle lets pending layout run, so the view has its size before the rectangle is
		// requested.
		shadowOf(Looper.getMainLooper()).idle();
		View view = find(activity.getWindow().getDecorView(), text);
		// The rectangle covers the view's whole area in its own coordinates, and immediate=true
		// makes scrolling parents jump instead of animating; the second idle lets the resulting
		// layout settle.
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idle();
		return wholeOnScreen(view);
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Only an exact match of the whole text counts; a text view showing the text inside a
		// longer text is not found.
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
		// The code is read back from the server by mobile and purpose, so the "reg" used here must
		// match the one requested.
		ExamApi.getInstance().sendVerifyCode(mobile, "reg");
		String code = server().getVerifyCode(mobile, "reg");
		// The password goes through HashUtils.hash, so a later login typed on the app's screens
		// with the plain password matches it.
		if (ExamApi.getInstance().registerUser(mobile, code, HashUtils.hash(password)).getErrCode() != 0) {
			fail("sign-up failed for " + mobile);
		}
	}

	/** Taps the login screen's login button, waits for the screen to close and hands its result to the caller. */
	public static void logIn(LoginActivity login, Activity caller) {
		// The screen finishing is the only sign waited for; if it never finishes, the test fails
		// after 10 s.
		login.findViewById(R.id.loginLayout).performClick();
		waitUntil(login::isFinishing);
		returnResult(login, caller);
	}

	/** The logged-in user buys the resource: an order, then the payment provider's notice of it. */
	public static void buy(int resourceId) {
		// The order is made through the API with a null first argument, and the tradeNo from its
		// data map is marked paid on the server directly, so no payment screen is involved.
		server().markOrderPaid(ExamApi.getInstance().getPaySignForRes(null, "" + resourceId, "2").getDataMap().get("tradeNo"));
	}

	/** Alipay on the purchase screen: the app makes the order, the billing stand-in answers unpaid; the order's parameters. */
	public static Map<String, String> payUnpaidByAlipay(Activity purchase) {
		// Kept for an identity comparison: if PayTask still holds the same map object after the
		// click, the click made no order.
		final Map<String, String> before = PayTask.getLastParams();
		purchase.findViewById(R.id.purchase_alipay).performClick();
		// The toast is awaited first, so the app has finished its payment attempt by the time of
		// the check below.
		waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		if (PayTask.getLastParams() == before) {
			fail("no Alipay order");
		}
		return PayTask.getLastParams();
	}

	/** WeChat Pay on the purchase screen: back in the app (paused and resumed), the server's trade state is unpaid. */
	public static void payUnpaidByWeChat(ActivityController<? extends Activity> purchase) {
		// Uses the same identity comparison as payUnpaidByAlipay, here on WxPayHelper's last
		// parameters.
		final Map<String, String> before = WxPayHelper.getLastParams();
		purchase.get().findViewById(R.id.purchase_wxpay).performClick();
		waitUntil(() -> WxPayHelper.getLastParams() != before);
		// Pausing and resuming the purchase screen plays the user's return from the WeChat app;
		// the message box awaited next follows this resume.
		purchase.pause().resume();
		waitUntil(() -> popupTexts().contains("支付未完成。"));
		// Closing the message box leaves no popup showing for a later wait on popupView.
		click(popupView(), "确定");
	}

	/** Alipay on the purchase screen, paid by the test's own calls: the stand-in answers 9000 and the server's order is paid. */
	public static void payByAlipay(Activity purchase) {
		// Set before the click, so that this status is the result PayTask gives for the order the
		// click makes.
		PayTask.setNextResultStatus("9000");
		final Map<String, String> before = PayTask.getLastParams();
		purchase.findViewById(R.id.purchase_alipay).performClick();
		// Uses stepUntil, not waitUntil, so the looper stops right after the order parameters
		// appear; the server's order is then marked paid before the app runs its next main-thread
		// steps.
		stepUntil(() -> PayTask.getLastParams() != before);
		server().markOrderPaid(PayTask.getLastParams().get("tradeNo"));
		waitUntil(() -> popupTexts().contains("支付成功。"));
		click(popupView(), "确定");
	}

	/** The home screen on its "my" tab, once the tab shows the text. */
	public static MainActivity myTab(String shows) {
		// Builds a fresh home screen on each call; tests keep the returned instance as the caller
		// for later result hand-backs.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, "我的");
		// The wait covers data that the tab loads after the tap.
		waitUntil(() -> texts(main).contains(shows));
		return main;
	}

	/** The server's course of that id. */
	public static Course course(int id) {
		// Throws rather than returning null, so a wrong id fails the test at once.
		for (Course c : new ExamDataRepository().getCourses().getList()) {
			if (c.getId() == id) {
				return c;
			}
		}
		throw new AssertionError("no course " + id);
	}

	/** The course screen of the course of that id, as the course list starts it. */
	public static CourseMainActivity courseScreen(int courseId) {
		// The Course object travels in the "course" extra of the intent the activity is built
		// with.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseMainActivity.class).putExtra("course", course(courseId));
		return Robolectric.buildActivity(CourseMainActivity.class, intent).setup().get();
	}

	/** The list of the screen's pull-to-refresh list (R.id.listView). */
	public static ListView list(Activity activity) {
		// getRefreshableView returns the ListView inside the pull-to-refresh wrapper; adapters and
		// positions are read from it, not from the wrapper.
		return ((PullToRefreshListView) activity.findViewById(R.id.listView)).getRefreshableView();
	}

	/** The row of a list under the view that shows the text. */
	public static View row(View view, String text) {
		View row = findRow(view, text);
		if (row == null) {
			fail("no row " + text + " in " + texts(view));
		}
		return row;
	}

	private static View findRow(View view, String text) {
		// A row is any view placed directly in an AdapterView whose texts include the text. Hidden
		// rows never match, because texts() of an invisible view is empty. A view is tested before
		// its children, so the outermost match is returned.
		if (view.getParent() instanceof AdapterView && texts(view).contains(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View row = findRow(((ViewGroup) view).getChildAt(i), text);
			if (row != null) {
				return row;
			}
		}
		return null;
	}

	/** The texts of the row that the list's adapter makes for the position. */
	public static List<String> rowTexts(ListView rows, int position) {
		// Passing no convertView makes the adapter build a fresh row for the position, so rows
		// scrolled out of the list can be read too; the row is not attached to the list.
		return texts(rows.getAdapter().getView(position, null, rows));
	}

	/** The HTML that the web view was given last, or "" before any. */
	public static String page(View webView) {
		// Only the last loadDataWithBaseURL call is recorded; a page given through loadUrl would
		// not show here.
		ShadowWebView.LoadDataWithBaseURL last = shadowOf((WebView) webView).getLastLoadDataWithBaseURL();
		return last == null ? "" : last.data;
	}

	/** A tap on the image at the address in the web view's page, as the page's script reports it to the app's bridge. */
	public static void showImage(View webView, String src) {
		// "jsBridge" must be the name the app registers its JavaScript interface under; otherwise
		// bridge is null and getClass throws.
		Object bridge = shadowOf((WebView) webView).getJavascriptInterface("jsBridge");
		try {
			Method showImage = bridge.getClass().getMethod("showImage", String.class);
			// getMethod finds only public methods; setAccessible still lets invoke call it when
			// the bridge's class itself is not public.
			showImage.setAccessible(true);
			showImage.invoke(bridge, src);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Pulls the list down from its top (refresh) or, scrolled to its end, up (more), and lets go. */
	public static void pull(PullToRefreshListView view, boolean up) {
		ListView list = view.getRefreshableView();
		if (up) {
			// Selecting the last item scrolls the list to its end, where a pull up asks for more;
			// the idle below lets that layout run before the touches.
			list.setSelection(list.getCount() - 1);
		}
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// The finger starts in the middle column, 10 % down for a refresh or 90 % down for more,
		// and each of the ten moves travels 8 % of the height. With a 1000 px view, a refresh
		// drags from y 100 to y 900.
		float x = view.getWidth() / 2f, from = view.getHeight() * (up ? 0.9f : 0.1f);
		float step = view.getHeight() * (up ? -0.08f : 0.08f);
		// The moves come 10 ms apart after the down event, and the up comes 20 ms after the last
		// move at the same place, so the gesture reads as one 120 ms drag.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + i * step, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, from + 10 * step, 0));
	}

	/** The windows on the screen (activities, popups), oldest first. */
	public static List<View> windows(Activity activity) {
		ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getWindowManager());
		// Lists every view added to the activity's window manager in order, popup windows
		// included, which is how a test sees what lies above an activity.
		return windowManager.getViews();
	}

	/** Taps the menu button and, in the menu it pops up, the item itemId. */
	public static void chooseMenu(View menuButton, int itemId) {
		menuButton.performClick();
		// The click must pop the menu up first; the latest PopupMenu is then the one this button
		// showed.
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// The listener is called directly with the item, as a tap on it would call it, without
		// touching any view of the menu.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
	}

	/** Hands the result that finished set back to caller, which started it for a result, as Android would. */
	public static void returnResult(Activity finished, Activity caller) {
		// Only a finishing activity has a final result, so the hand-back is refused before that.
		if (!finished.isFinishing()) {
			fail(finished.getClass().getSimpleName() + " has not finished");
		}
		// The finished activity's own intent is the one the caller started it with, which lets the
		// caller's shadow find the request code it used; the result code and data are whatever the
		// activity set before finishing.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}
	/** A JPEG picture of one colour. */
	public static byte[] picture(int color, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// eraseColor fills every pixel of the ARGB_8888 bitmap with the one colour.
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Even at quality 100, JPEG shifts colours a little, which is why shows() allows a
		// tolerance.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/** Whether the image view shows a picture whose centre has the colour (within what JPEG keeps). */
	public static boolean shows(View imageView, int color) {
		Drawable drawable = ((ImageView) imageView).getDrawable();
		// A null drawable is not a BitmapDrawable either, so an empty image view gives false.
		if (!(drawable instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		// Only the centre pixel is read, so the edges of a picture that the view scales or crops
		// do not matter.
		int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		// Each channel may differ by at most 15. For example, Color.BLUE (0, 0, 255) matches a
		// pixel (4, 0, 241) but not one of (0, 0, 239).
		return Math.abs(Color.red(pixel) - Color.red(color)) < 16 && Math.abs(Color.green(pixel) - Color.green(color)) < 16
				&& Math.abs(Color.blue(pixel) - Color.blue(color)) < 16;
	}
}
