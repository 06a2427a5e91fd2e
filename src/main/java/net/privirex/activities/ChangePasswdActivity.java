/*
 * Lets the user change their password. The three text fields are read when the change button is
 * tapped and passed to UserController.changePassword, which reports back through a listener. On
 * success a message box is shown, and dismissing it sets RESULT_OK and closes the screen. On error
 * the message is shown and the button is enabled again.
 */
package net.privirex.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import net.privirex.res.AppResources;
import net.privirex.controllers.UserController;
import net.privirex.controllers.UserController.UserActionListener;
import net.privirex.controls.MessageBox;
import net.privirex.controls.TitleBar;

public class ChangePasswdActivity extends Activity {
	
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	private View changeLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.Layout.activity_change_passwd);
		
		TitleBar titleBar = (TitleBar) findViewById(AppResources.Id.titleBar);
		titleBar.setBackListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		this.oldPasswordEdit = (EditText) findViewById(AppResources.Id.oldpwdEdit);
		this.newPasswordEdit = (EditText) findViewById(AppResources.Id.passwdEdit);
		this.confirmPasswordEdit = (EditText) findViewById(AppResources.Id.passwd2Edit);
	
		this.changeLayout = findViewById(AppResources.Id.changeLayout);
		this.changeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitChange();
			}
		});
	}
	
	private void submitChange() {
		// No validation happens here; all three raw field values go straight to changePassword.
		String oldPassword = oldPasswordEdit.getText().toString();
		String newPassword = newPasswordEdit.getText().toString();
		String confirmPassword = confirmPasswordEdit.getText().toString();
		
		// The button stays disabled while the request is pending so repeated taps cannot submit
		// twice. Only the error path enables it again, since the success path ends the activity.
		changeLayout.setEnabled(false);
		new UserController().changePassword(this, oldPassword, newPassword, confirmPassword, new UserActionListener() {
			
			@Override
			public void onSuccess(Object data) {
				MessageBox.show(ChangePasswdActivity.this, "密码修改成功", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						setResult(Activity.RESULT_OK);
						finish();
					}
				});
			}
			
			@Override
			public void onError(String errorMessage) {
				MessageBox.show(ChangePasswdActivity.this, errorMessage);
				changeLayout.setEnabled(true);
			}
		});
	}
}
