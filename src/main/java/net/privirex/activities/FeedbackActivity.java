/*
 * Collects feedback text and sends it through UserController.sendFeedback when the title bar's
 * action is tapped. Empty text only brings a prompt. Otherwise a progress box stays up during the
 * request and is dismissed on either answer. An error is shown in a message box and leaves the
 * screen open for another try. Success shows a thanks message whose button closes the screen.
 */
package net.privirex.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import net.privirex.res.AppResources;
import net.privirex.controllers.UserController;
import net.privirex.controls.MessageBox;
import net.privirex.controls.ProgressBox;
import net.privirex.controls.TitleBar;

public class FeedbackActivity extends Activity {
    private ProgressBox progressBox;
    private EditText feedbackEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layout.activity_feedback);

        TitleBar titleBar = (TitleBar) findViewById(AppResources.Id.titleBar);
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String feedback = feedbackEdit.getText().toString();

                // Only the exact empty string is refused; text made only of spaces is still sent.
                if (!feedback.equals("")) {
                    feedbackEdit.clearFocus();

                    progressBox.show("提交反馈...");
                    UserController controller = new UserController();
                    controller.sendFeedback(FeedbackActivity.this, feedback, new UserController.UserActionListener() {
                        @Override
                        public void onError(String error) {
                            progressBox.dismiss();
                            MessageBox.show(FeedbackActivity.this, error);
                        }

                        @Override
                        public void onSuccess(Object result) {
                            progressBox.dismiss();

                            MessageBox.show(FeedbackActivity.this, "已提交，感谢您的反馈", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finish();
                                }
                            });
                        }
                    });
                } else {
                    MessageBox.show(FeedbackActivity.this, "请输入内容。");
                }
            }
        });

        // Assigned after the listeners are set, which works because the listeners read these
        // fields only when tapped, after onCreate has returned.
        feedbackEdit = (EditText) findViewById(AppResources.Id.feedback_editor);

        progressBox = new ProgressBox(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissed here too, so a box still showing for an unanswered request is closed along
        // with the activity.
        progressBox.dismiss();
        super.onDestroy();
    }
}
