/*
 * Lets the user change their nickname, starting from the value held in UserSession. Tapping the
 * change area disables it and sends the new and old nickname through UserController. On success, a
 * message box appears; confirming it stores the new nickname in the session, returns RESULT_OK and
 * closes the screen. On error, the message is shown and the change area is re-enabled.
 */
package net.privirex.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import net.privirex.controllers.UserController;
import net.privirex.controls.MessageBox;
import net.privirex.controls.TitleBar;
import net.privirex.res.AppResources;
import net.privirex.UserSession;

public class NicknameEditActivity extends Activity {
	private EditText nicknameEdit;
	private View changeView;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.Layout.activity_nickname_edit);
		
		TitleBar bar = (TitleBar)findViewById(AppResources.Id.titleBar);
		bar.setBackListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				NicknameEditActivity.this.finish();
			}
		});
		
		nicknameEdit = (EditText)findViewById(AppResources.Id.nicknameEdit);
	    nicknameEdit.setText(UserSession.getInstance().getNickname());
		
		changeView = findViewById(AppResources.Id.changeLayout);
		changeView.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Both values are captured as finals when the tap happens, so editing the field
				// while the request runs does not change what gets stored.
				final String nickname = nicknameEdit.getText().toString();
				final String oldNickname = UserSession.getInstance().getNickname();
				// Stays disabled while the request runs so repeated taps cannot send several
				// change requests. It is re-enabled only on error, because success ends the
				// activity.
				changeView.setEnabled(false);
				
				new UserController().changeNickname(NicknameEditActivity.this, nickname, oldNickname, 
						new UserController.UserActionListener() {
					@Override
					public void onSuccess(Object result) {
						MessageBox.show(NicknameEditActivity.this, "修改成功", new View.OnClickListener() {				
							@Override
							public void onClick(View v) {
								// The session keeps the old nickname until the user confirms the
								// success box.
								UserSession.getInstance().setNickname(nickname);
								NicknameEditActivity.this.setResult(Activity.RESULT_OK);
								NicknameEditActivity.this.finish();					
							}
						});
					}
					@Override
					public void onError(String message) {
						MessageBox.show(NicknameEditActivity.this, message);
						changeView.setEnabled(true);
					}
				});
			}
		});
	}
}
