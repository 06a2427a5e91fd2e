/*
 * Drives the account screens end to end against the per-test exam server. Each test opens the home
 * screen's "my" tab and reaches the login, registration, password or profile screen from it. It
 * then types into fields, taps buttons and checks the message box each step shows, and hands
 * results back with returnResult as Android would. Accounts are made through the API with signUp
 * and sessions dropped with logout, so each test starts from a known state. The last test calls
 * UserController directly and checks that the server's refusal messages reach its listener
 * unchanged.
 */
package net.privirex.jobs;

import static net.privirex.AppTestSupport.click;
import static net.privirex.AppTestSupport.enter;
import static net.privirex.AppTestSupport.logIn;
import static net.privirex.AppTestSupport.myTab;
import static net.privirex.AppTestSupport.next;
import static net.privirex.AppTestSupport.picture;
import static net.privirex.AppTestSupport.popupView;
import static net.privirex.AppTestSupport.returnResult;
import static net.privirex.AppTestSupport.server;
import static net.privirex.AppTestSupport.shows;
import static net.privirex.AppTestSupport.signUp;
import static net.privirex.AppTestSupport.texts;
import static net.privirex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.net.request.http.FormFile;
import com.net.request.util.HashUtils;

import net.privirex.ExamApi;
import net.privirex.UserSession;
import net.privirex.activities.BrowserActivity;
import net.privirex.activities.ChangePasswdActivity;
import net.privirex.activities.ForgetPasswdActivity;
import net.privirex.activities.LoginActivity;
import net.privirex.activities.MainActivity;
import net.privirex.activities.NicknameEditActivity;
import net.privirex.activities.RegisterActivity;
import net.privirex.activities.UserInfoActivity;
import net.privirex.controllers.UserController;
import net.privirex.res.R;

/** Logging in, registering, resetting a password and the profile screen, each from the "my" tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The tests expect the default nickname "用户1111", which ends with this number's last four
	 * digits; changing the number means changing those texts too.
	 */
	private static final String MOBILE = "13800001111";
	private static final String PASSWORD = "secret1";

	/**
	 * Set by openLogin or myTab; logIn and returnResult use it as the caller, so the home screen
	 * must be opened before them.
	 */
	private MainActivity main;

	@Test
	public void loginByPasswordSavesSessionAndShowsNicknameAndAvatar() {
		signUp(MOBILE, PASSWORD);
		// The avatar is uploaded while signUp's session is still logged in, and only then is the
		// session dropped, so the login below must bring the avatar back from the server.
		FormFile avatar = new FormFile();
		avatar.setExtension(".jpg");
		avatar.setData(picture(Color.BLUE, 100, 100));
		ExamApi.getInstance().uploadAvatar(avatar);
		UserSession.getInstance().logout();
		LoginActivity login = openLogin();
		// The first three taps follow the order the screen checks in: empty mobile, empty
		// password, then a wrong password that the server refuses.
		clickAndExpect(login, R.id.loginLayout, "请输入手机号或用户名");
		enter(login.findViewById(R.id.mobileEdit), MOBILE);
		clickAndExpect(login, R.id.loginLayout, "请输入密码");
		enter(login.findViewById(R.id.passwdEdit), "wrong");
		clickAndExpect(login, R.id.loginLayout, "密码错误");
		enter(login.findViewById(R.id.passwdEdit), PASSWORD);
		logIn(login, main);
		waitUntil(() -> texts(main).contains("用户1111"));
		// Saved: a new start of the app reads the same session back.
		UserSession session = UserSession.getInstance();
		String token = session.getToken();
		int userId = session.getUserId();
		// load reads the stored session back into the same instance, as a restarted app would; an
		// equal token and user id show that the login wrote them to storage.
		session.load(RuntimeEnvironment.getApplication());
		assertTrue(token.length() > 0 && token.equals(session.getToken()));
		assertTrue(userId > 0 && userId == session.getUserId());
		assertEquals("用户1111", session.getNickname());
		waitUntil(() -> shows(main.findViewById(R.id.avatarImage), Color.BLUE));
	}

	@Test
	public void loginBySmsCodeCountsDownAndLogsIn() {
		signUp(MOBILE, PASSWORD);
		UserSession.getInstance().logout();
		LoginActivity login = openLogin();
		// Switches the screen to code login, which uses codeText and codeEdit instead of the
		// password field.
		login.findViewById(R.id.logModeText).performClick();
		// Seven digits are refused before any request is sent.
		enter(login.findViewById(R.id.mobileEdit), "1380000");
		clickAndExpect(login, R.id.codeText, "无效的手机号");
		enter(login.findViewById(R.id.mobileEdit), MOBILE);
		clickAndExpect(login, R.id.codeText, "验证码已发送");
		TextView send = (TextView) login.findViewById(R.id.codeText);
		// The countdown moves only with the looper's clock: idling one virtual second takes it
		// from 120 to 119.
		assertEquals("120s后重新发送", send.getText().toString());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("119s后重新发送", send.getText().toString());
		assertFalse(send.isEnabled());
		// Each tick comes a second after the last one has run, so two minutes and a little.
		ShadowLooper.idleMainLooper(117, TimeUnit.SECONDS);
		// At 1 + 117 = 118 s the button is still disabled; after 5 more seconds the countdown has
		// ended and the button is back.
		assertFalse(send.isEnabled());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals("发送验证码", send.getText().toString());
		assertTrue(send.isEnabled());
		clickAndExpect(login, R.id.loginLayout, "请输入验证码");
		// The code is read after the screen asked for it, under the "login" purpose it used.
		enter(login.findViewById(R.id.codeEdit), server().getVerifyCode(MOBILE, "login"));
		logIn(login, main);
		waitUntil(() -> texts(main).contains("用户1111"));
	}

	@Test
	public void registerWithLicencePageLogsIn() {
		LoginActivity login = openLogin();
		click(login, "注册");
		RegisterActivity register = next(login);
		// Opens the licence page in BrowserActivity; the registration screen stays open behind it
		// and is used again below.
		register.findViewById(R.id.licenseText).performClick();
		BrowserActivity licence = next(register);
		assertTrue(texts(licence).contains("云题库用户协议"));
		WebView page = (WebView) licence.findViewById(R.id.webview);
		// The page's HTML arrives after the screen starts, so the test waits for it.
		waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("注册即表示您同意本协议"));
		enter(register.findViewById(R.id.mobileEdit), MOBILE);
		clickAndExpect(register, R.id.codeText, "验证码已发送");
		clickAndExpect(register, R.id.regLayout, "请输入验证码");
		enter(register.findViewById(R.id.codeEdit), server().getVerifyCode(MOBILE, "reg"));
		enter(register.findViewById(R.id.passwdEdit), PASSWORD);
		// A successful registration closes the screen, and its result closes the login screen in
		// turn, so the results are handed down the chain register, login, main.
		clickAndExpect(register, R.id.regLayout, "注册成功");
		assertTrue(register.isFinishing());
		returnResult(register, login);
		assertTrue(login.isFinishing());
		returnResult(login, main);
		waitUntil(() -> texts(main).contains("用户1111"));
	}

	@Test
	public void resetForgottenPasswordThenNewOneLogsIn() {
		signUp(MOBILE, PASSWORD);
		UserSession.getInstance().logout();
		LoginActivity login = openLogin();
		click(login, "忘记密码");
		ForgetPasswdActivity forget = next(login);
		enter(forget.findViewById(R.id.mobileEdit), MOBILE);
		clickAndExpect(forget, R.id.codeText, "验证码已发送");
		enter(forget.findViewById(R.id.codeEdit), server().getVerifyCode(MOBILE, "forgetpwd"));
		enter(forget.findViewById(R.id.passwdEdit), "newpass1");
		enter(forget.findViewById(R.id.passwd2Edit), "newpass2");
		// Two different new passwords are refused before any reset is sent; matching ones then
		// succeed.
		clickAndExpect(forget, R.id.resetLayout, "确认密码不正确");
		enter(forget.findViewById(R.id.passwd2Edit), "newpass1");
		clickAndExpect(forget, R.id.resetLayout, "密码重置成功");
		assertTrue(forget.isFinishing());
		// The forgotten-password screen finished over the still-open login screen, so the same
		// login fields are typed into, with no result hand-back.
		enter(login.findViewById(R.id.mobileEdit), MOBILE);
		enter(login.findViewById(R.id.passwdEdit), PASSWORD);
		clickAndExpect(login, R.id.loginLayout, "密码错误");
		enter(login.findViewById(R.id.passwdEdit), "newpass1");
		logIn(login, main);
		waitUntil(() -> texts(main).contains("用户1111"));
	}

	@Test
	public void profileChangesNicknameAndPassword() {
		signUp(MOBILE, PASSWORD);
		// This test stays logged in after signUp, so the "my" tab shows the nickname instead of a
		// login entry.
		main = myTab("我的关注");
		waitUntil(() -> texts(main).contains("用户1111"));
		click(main, "用户1111");
		UserInfoActivity info = next(main);
		assertTrue(texts(info).contains("用户1111"));

		click(info, "昵称");
		NicknameEditActivity nickname = next(info);
		// An empty field is refused first.
		clickAndExpect(nickname, R.id.changeLayout, "请修改昵称");
		enter(nickname.findViewById(R.id.nicknameEdit), "小明");
		clickAndExpect(nickname, R.id.changeLayout, "修改成功");
		returnResult(nickname, info);
		assertTrue(texts(info).contains("小明"));
		// The server is asked directly, to show that the new nickname was saved there and not only
		// on the screen.
		assertEquals("小明", ExamApi.getInstance().getUserInfo().getData().get("Nickname"));

		click(info, "修改密码");
		ChangePasswdActivity change = next(info);
		enter(change.findViewById(R.id.oldpwdEdit), "wrong");
		enter(change.findViewById(R.id.passwdEdit), "newpass1");
		enter(change.findViewById(R.id.passwd2Edit), "newpass1");
		clickAndExpect(change, R.id.changeLayout, "原密码错误");
		enter(change.findViewById(R.id.oldpwdEdit), PASSWORD);
		clickAndExpect(change, R.id.changeLayout, "密码修改成功");
		assertTrue(change.isFinishing());
		// These logins go straight to the API with hashed passwords, so only the server's check is
		// tested: the old password gives -2, the new one 0.
		assertEquals(-2, ExamApi.getInstance().userLogin(MOBILE, HashUtils.hash(PASSWORD), "", "0").getErrCode());
		assertEquals(0, ExamApi.getInstance().userLogin(MOBILE, HashUtils.hash("newpass1"), "", "0").getErrCode());

		// The test finishes the profile screen itself, because returnResult refuses an activity
		// that is not finishing; main then shows the new nickname.
		info.finish();
		returnResult(info, main);
		assertTrue(texts(main).contains("小明"));
	}

	@Test
	public void serverRefusalsReachTheUserWithTheServersMessage() {
		signUp(MOBILE, PASSWORD);
		UserSession.getInstance().logout();
		Context app = RuntimeEnvironment.getApplication();
		UserController users = new UserController();
		// All calls run after logout, which is why the nickname change is refused with the login
		// message.
		assertEquals("该手机号未注册", error(l -> users.login(app, "13900000000", PASSWORD, "", 0, l)));
		assertEquals("验证码错误", error(l -> users.login(app, MOBILE, "", "000000", 1, l)));
		assertEquals("该手机号已注册", error(l -> users.sendVerifyCode(app, MOBILE, "reg", l)));
		assertEquals("该手机号未注册", error(l -> users.sendVerifyCode(app, "13900000000", "forgetpwd", l)));
		assertEquals("验证码错误", error(l -> users.register(app, "13900000000", "000000", PASSWORD, l)));
		assertEquals("验证码错误", error(l -> users.resetPassword(app, MOBILE, "000000", "newpass1", "newpass1", l)));
		assertEquals("请先登录", error(l -> users.changeNickname(app, "小明", "", l)));
	}

	/** What the controller's action reports to the screen: its error, or "success". */
	private static String error(Consumer<UserController.UserActionListener> action) {
		// The listener may be called from another thread, hence the AtomicReference; waitUntil
		// also runs the main looper, so callbacks posted there arrive.
		AtomicReference<String> result = new AtomicReference<>();
		action.accept(new UserController.UserActionListener() {
			@Override
			public void onSuccess(Object data) {
				// Success is reported as the word "success", so a call that should fail shows up
				// plainly in the assertion message.
				result.set("success");
			}

			@Override
			public void onError(String error) {
				result.set(error);
			}
		});
		waitUntil(() -> result.get() != null);
		return result.get();
	}

	private LoginActivity openLogin() {
		// Waits for "我的关注" so the tab has loaded, and keeps the home screen in main for later
		// hand-backs.
		main = myTab("我的关注");
		click(main, "点击登录");
		return next(main);
	}

	/** Clicks the view, waits for the message box with the text and closes it with its OK. */
	private static void clickAndExpect(Activity activity, int id, String message) {
		activity.findViewById(id).performClick();
		// The previous message box was closed with its OK, so this wait sees only the box that
		// this click opens.
		waitUntil(() -> popupView() != null);
		// The box's texts serve as the assertion message, so a failure shows what the box said.
		assertTrue(texts(popupView()).toString(), texts(popupView()).contains(message));
		click(popupView(), "确定");
	}
}
