/*
 * Resets a password by mobile number in two steps: request a verification code, then submit the
 * code and the new password twice. The code button sends the number with the "forgetpwd" purpose.
 * Once that send succeeds, it starts a 120-second countdown: CountdownTask lowers countdown once a
 * second and reschedules itself while it is positive, and updateCodeButton shows the seconds left
 * and re-enables the button at zero. The reset area sends all four fields to
 * UserController.resetPassword and closes with RESULT_OK after success and the user's tap on the
 * message.
 */
package net.privirex.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.privirex.res.AppResources;
import net.privirex.controllers.UserController;
import net.privirex.controls.MessageBox;
import net.privirex.controls.TitleBar;

public class ForgetPasswdActivity extends Activity {
    private EditText mobileEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;

    private TextView codeButton;
    private View resetLayout;

    /**
     * Seconds left before another code can be requested; 0 means the button is active again.
     */
    private int countdown;

    private void updateCodeButton() {
        // Posting to the UI thread lets this be called from any thread while the button is still
        // changed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While counting, the label shows the seconds left, e.g. 37 followed by the
                // suffix. At 0 the label resets, and this is the only place that re-enables the
                // button after a successful send.
                if (countdown > 0) {
                    codeButton.setText(countdown + "s后重新发送");
                } else {
                    codeButton.setText("发送验证码");
                    codeButton.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layout.activity_forget_passwd);

        TitleBar titleBar = (TitleBar) findViewById(AppResources.Id.titleBar);
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mobileEdit = (EditText) findViewById(AppResources.Id.mobileEdit);
        codeEdit = (EditText) findViewById(AppResources.Id.codeEdit);
        passwordEdit = (EditText) findViewById(AppResources.Id.passwdEdit);
        confirmPasswordEdit = (EditText) findViewById(AppResources.Id.passwd2Edit);

        codeButton = (TextView) findViewById(AppResources.Id.codeText);
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String mobile = mobileEdit.getText().toString();
                // Disabled at once so no second request goes out while waiting. onError re-enables
                // it, and onSuccess leaves it off for the countdown.
                codeButton.setEnabled(false);

                UserController controller = new UserController();
                controller.sendVerifyCode(ForgetPasswdActivity.this, mobile, "forgetpwd", new UserController.UserActionListener() {
                    @Override
                    public void onError(String error) {
                        MessageBox.show(ForgetPasswdActivity.this, error);
                        codeButton.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        MessageBox.show(ForgetPasswdActivity.this, "验证码已发送");
                        // The label shows 120 immediately; the first tick comes one second later.
                        countdown = 120;
                        updateCodeButton();
                        // new Handler() binds to the calling thread's looper, so the ticks run on
                        // the thread that ran onSuccess.
                        Handler handler = new Handler();
                        handler.postDelayed(new CountdownTask(), 1000);
                    }
                });
            }
        });

        resetLayout = findViewById(AppResources.Id.resetLayout);
        resetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = mobileEdit.getText().toString();
                String code = codeEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                String passwordConfirm = confirmPasswordEdit.getText().toString();

                // Disabled during the request; only an error re-enables it, since success leads to
                // closing the screen.
                resetLayout.setEnabled(false);
                UserController controller = new UserController();
                controller.resetPassword(ForgetPasswdActivity.this, mobile, code, password, passwordConfirm, new UserController.UserActionListener() {
                    @Override
                    public void onError(String error) {
                        MessageBox.show(ForgetPasswdActivity.this, error);
                        resetLayout.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        MessageBox.show(ForgetPasswdActivity.this, "密码重置成功", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The result is set only after the user confirms the message,
                                // right before finishing.
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                });
            }
        });
    }

    private class CountdownTask implements Runnable {
        @Override
        public void run() {
            // Each tick lowers the count by one, 120, 119, down to 0. At 0 no new task is posted,
            // so the chain stops after 120 ticks, about two minutes.
            countdown--;
            updateCodeButton();
            if (countdown > 0) {
                Handler handler = new Handler();
                handler.postDelayed(new CountdownTask(), 1000);
            }
        }
    }

}
