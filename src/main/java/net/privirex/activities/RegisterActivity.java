/*
 * Registers a user by mobile number, verification code and password. Tapping the code link sends a
 * code request; after a successful send, a 120-second countdown runs through chained CountdownTask
 * posts. Each post lowers countdownSeconds and calls updateCodeText, which re-enables the link
 * when the count reaches zero. The register button is disabled while its request runs; success
 * shows a message that, once dismissed, returns RESULT_OK and closes the screen, and an error
 * re-enables the button.
 */
package net.privirex.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.privirex.AppConfig;
import net.privirex.res.R;
import net.privirex.controllers.UserController;
import net.privirex.controls.MessageBox;
import net.privirex.controls.TitleBar;

/**
 * 注册页面
 */
public class RegisterActivity extends Activity {

	private TextView codeText;
	private EditText mobileEdit;
	private EditText codeEdit;
	private EditText passwdEdit;
	private View regLayout;
	/**
	 * Shared by the send callback, CountdownTask and updateCodeText; above zero means the link is
	 * still waiting.
	 */
	private int countdownSeconds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

		TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
			}
		});

        mobileEdit = (EditText) findViewById(R.id.mobileEdit);
        codeEdit = (EditText) findViewById(R.id.codeEdit);
        passwdEdit = (EditText) findViewById(R.id.passwdEdit);

        codeText = (TextView) findViewById(R.id.codeText);
        codeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final String mobile = mobileEdit.getText().toString();

				// Disabled before the request so it cannot be sent twice; it is enabled again on
				// error or when the countdown reaches zero.
				codeText.setEnabled(false);
				UserController ctrl = new UserController();
				ctrl.sendVerifyCode(RegisterActivity.this, mobile, "reg", new UserController.UserActionListener() {
					@Override
					public void onSuccess(Object obj) {
						MessageBox.show(RegisterActivity.this, "验证码已发送");
						// The link shows "120s…" at once; each later second lowers the number, and
						// after 120 ticks it reaches 0 and the link resets.
						countdownSeconds = 120;
						updateCodeText();
						new Handler().postDelayed(new CountdownTask(), 1000);
					}

					@Override
					public void onError(String msg) {
						MessageBox.show(RegisterActivity.this, msg);
						codeText.setEnabled(true);
					}
				});
			}
		});

        TextView licenseText = (TextView) findViewById(R.id.licenseText);
        licenseText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppConfig.getInstance().getProfile().openBrowser(AppConfig.getInstance().getLicenseUrl(), "云题库用户协议", RegisterActivity.this);
			}
		});

        regLayout = findViewById(R.id.regLayout);
        regLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final String mobile = mobileEdit.getText().toString();
				final String code = codeEdit.getText().toString();
				final String passwd = passwdEdit.getText().toString();

				// Stays disabled until the request fails, which blocks double submission.
				regLayout.setEnabled(false);

				UserController ctrl = new UserController();
				ctrl.register(RegisterActivity.this, mobile, code, passwd, new UserController.UserActionListener() {
					@Override
					public void onSuccess(Object obj) {

						MessageBox.show(RegisterActivity.this, "注册成功", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// RESULT_OK is set only after the user dismisses the success
								// message.
								setResult(RESULT_OK);
								RegisterActivity.this.finish();
							}
						});
					}

					@Override
					public void onError(String msg) {
						MessageBox.show(RegisterActivity.this, msg);
						regLayout.setEnabled(true);
					}
				});
			}
		});
    }

    /**
     * Each run posts a fresh instance one second later while the count is above zero, so the chain
     * stops by itself at zero.
     */
    private class CountdownTask implements Runnable {

		@Override
		public void run() {
			countdownSeconds--;
			updateCodeText();
			if (countdownSeconds > 0) {
				new Handler().postDelayed(new CountdownTask(), 1000);
			}
		}

    }

    /**
     * Posting through runOnUiThread makes the text change run on the UI thread whichever thread
     * calls this.
     */
    private void updateCodeText() {
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (countdownSeconds > 0) {
        			codeText.setText(countdownSeconds + "s后重新发送");
        		} else {
        			codeText.setText("发送验证码");
        			codeText.setEnabled(true);
        		}
			}
		});
    }
}
