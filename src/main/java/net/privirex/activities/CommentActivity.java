/*
 * Lets a logged-in user write a comment on an entity, optionally as a reply, and returns the new
 * Comment to the caller. parentId, entityId and entityName come from the intent on first launch
 * and from saved state after re-creation. They are sent as strings with the text through
 * UserController.postComment. On success, the Comment goes back in the result intent under
 * "comment" with RESULT_OK. A tap on the frame view closes the screen without a result, and a user
 * who is not logged in gets a dialog offering the login screen.
 */
package net.privirex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.privirex.AppConfig;
import net.privirex.UserSession;
import net.privirex.res.AppResources;
import net.privirex.controllers.UserController;
import net.privirex.controls.DialogBox;
import net.privirex.model.Comment;

public class CommentActivity extends Activity {
    private EditText commentEdit;

    private TextView commentButton;

    private int parentId;
    private int entityId;
    private String entityName;

    @Override
    public void finish() {
        super.finish();
        // Every close, including after a successful post, plays the slide-out-to-bottom animation
        // with no enter animation for the screen below.
        overridePendingTransition(0, AppResources.Anim.slide_out_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layout.activity_comment);

        if (savedInstanceState == null) {
            // Bundle.getInt returns 0 for a missing key, so a caller that leaves out parentId ends
            // up sending "0".
            parentId = getIntent().getExtras().getInt("parentId");
            entityId = getIntent().getExtras().getInt("entityId");
            entityName = getIntent().getExtras().getString("entityName");
        } else {
            parentId = savedInstanceState.getInt("parentId");
            entityId = savedInstanceState.getInt("entityId");
            entityName = savedInstanceState.getString("entityName");
        }

        // A tap on the frame view cancels: the activity finishes with no result set.
        findViewById(AppResources.Id.frameView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commentEdit = (EditText) findViewById(AppResources.Id.commentEditText);
        commentButton = (TextView) findViewById(AppResources.Id.commentBtn);
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserSession.getInstance().isLoggedIn()) {
                    final String commentText = commentEdit.getText().toString();

                    // The button stays disabled until the request answers, so repeated taps cannot
                    // post twice. onError turns it back on, and onSuccess closes the screen.
                    commentButton.setEnabled(false);
                    UserController controller = new UserController();
                    // The ids are sent as decimal strings; for example, entityId 42 becomes "42".
                    controller.postComment(CommentActivity.this, commentText, "" + entityId, entityName, "" + parentId, new UserController.UserActionListener() {
                        @Override
                        public void onError(String error) {
                            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                            commentButton.setEnabled(true);
                        }

                        @Override
                        public void onSuccess(Object result) {
                            Intent intent = new Intent();
                            // The cast relies on the controller passing a Comment on success; the
                            // caller reads it back under the key "comment".
                            intent.putExtra("comment", (Comment) result);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    });
                } else {
                    DialogBox.show(CommentActivity.this, "请先登录", "", new String[]{"取消", "去登录"}, new DialogBox.OnClickListener() {
                        @Override
                        public void onClick(View view, int btnIndex) {
                            // Index 1 is the second button; index 0, the first, triggers nothing
                            // here.
                            if (btnIndex == 1) {
                                AppConfig.getInstance().getProfile().startLogin(CommentActivity.this);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Same keys that onCreate reads when the activity is re-created.
        savedInstanceState.putInt("parentId", parentId);
        savedInstanceState.putInt("entityId", entityId);
        savedInstanceState.putString("entityName", entityName);
    }

}
