package net.privirex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.privirex.AppConfig;
import net.privirex.res.AppResources;
import net.privirex.controllers.UserController;
import net.privirex.controls.MessageBox;
import net.privirex.controls.TitleBar;

/**
 * 登录界面
 * 
 */
public class LoginActivity extends Activity {

	/**
	 * Login form fields. The password field and the code layout are swapped by logModeText, and
	 * both stay in the layout.
	 */
	private EditText mobileEdit;
	private EditText passwdEdit;
	private View loginLayout;
	private View vcodeLayout;
	private EditText codeEdit;
	private TextView sendCodeText;
	private TextView logModeText;

	/**
	 * Seconds left before a new code can be sent. It is set to 120 after a successful send and
	 * lowered by one per CountdownTask run. The button is enabled again only when it reaches 0.
	 */
	private int countdownSeconds;

	// 登录方式：0 密码登录，1 验证码登录
	private int loginMode = 0;

	/**
	 * 更新验证码按钮的状态
	 */
	private void updateCodeButton() {
		// Posts to the UI thread, so callers on any thread may use this.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (countdownSeconds > 0) {
					sendCodeText.setText(countdownSeconds + "s后重新发送");
				} else {
					sendCodeText.setText("发送验证码");
					sendCodeText.setEnabled(true);
				}
			}
		});
	}

	// 倒计时的任务
	private class CountdownTask implements Runnable {

		@Override
		public void run() {
			// Each run lowers the count by one and reposts itself only while the count is above
			// zero. Starting from 120, that gives 120 ticks about one second apart, and the last
			// tick turns the text back to the send label.
			countdownSeconds--;
			updateCodeButton();
			if (countdownSeconds > 0) {
				// A Handler made here binds to the looper of the thread running this task, which
				// is the thread the first post came from.
				Handler handler = new Handler();
				handler.postDelayed(new CountdownTask(), 1000);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 102 is the request code used for the register screen. A successful registration also
		// closes this screen with RESULT_OK.
		if (requestCode == 102 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.Layout.activity_login);

		TitleBar titleBar = (TitleBar) findViewById(AppResources.Id.titleBar);
		titleBar.setBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setActionTextListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, AppConfig.getInstance().getProfile().registerActivityClass());
				startActivityForResult(intent, 102);

			}
		});

		mobileEdit = (EditText) findViewById(AppResources.Id.mobileEdit);
		passwdEdit = (EditText) findViewById(AppResources.Id.passwdEdit);
		TextView forgetPwdText = (TextView) findViewById(AppResources.Id.forgetPwdText);
		forgetPwdText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, AppConfig.getInstance().getProfile().forgetPasswdActivityClass());
				startActivity(intent);
			}
		});

		vcodeLayout = findViewById(AppResources.Id.vcodeLayout);
		logModeText = (TextView) findViewById(AppResources.Id.logModeText);
		logModeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips between 0 and 1: 1 - 0 = 1 and 1 - 1 = 0.
				loginMode = 1 - loginMode;
				vcodeLayout.setVisibility(loginMode == 1 ? View.VISIBLE : View.INVISIBLE);
				passwdEdit.setVisibility(loginMode == 1 ? View.INVISIBLE : View.VISIBLE);
				// The label names the other mode, the one a tap switches to.
				logModeText.setText(getResources().getString(
						loginMode == 1 ? AppResources.StringIds.text_login_by_passwd
								: AppResources.StringIds.text_login_by_vcode));
			}
		});
		codeEdit = (EditText) findViewById(AppResources.Id.codeEdit);
		sendCodeText = (TextView) findViewById(AppResources.Id.codeText);
		sendCodeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String mobile = mobileEdit.getText().toString();
				// The button stays disabled until an error re-enables it or the countdown reaches
				// zero.
				sendCodeText.setEnabled(false);
				UserController controller = new UserController();
				controller.loginByCode(LoginActivity.this, mobile, "login", new UserController.UserActionListener() {

					@Override
					public void onError(String msg) {
						MessageBox.show(LoginActivity.this, msg);
						sendCodeText.setEnabled(true);
					}

					@Override
					public void onSuccess(Object obj) {
						MessageBox.show(LoginActivity.this, "验证码已发送");
						countdownSeconds = 120;
						updateCodeButton();
						// 开始倒计时
						Handler handler = new Handler();
						handler.postDelayed(new CountdownTask(), 1000);
					}
				});
			}
		});

		loginLayout = findViewById(AppResources.Id.loginLayout);
		loginLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取手机号码
				String mobile = mobileEdit.getText().toString();
				String password = passwdEdit.getText().toString();
				String vcode = codeEdit.getText().toString();

				// Disabled while the request runs. Only onError re-enables it, because success
				// finishes the screen.
				loginLayout.setEnabled(false);
				UserController controller = new UserController();
				// All three fields are always sent, and loginMode says which one applies.
				controller.login(LoginActivity.this, mobile, password, vcode, loginMode,
						new UserController.UserActionListener() {

							@Override
							public void onError(String msg) {
								MessageBox.show(LoginActivity.this, msg);
								loginLayout.setEnabled(true);
							}

							@Override
							public void onSuccess(Object obj) {
								setResult(RESULT_OK);
								finish();
							}
						});
			}
		});
	}

}
