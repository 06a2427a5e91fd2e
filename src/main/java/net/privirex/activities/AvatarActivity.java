/*
 * Lets the user view and replace their own avatar. Tapping the avatar or the title bar's action
 * image opens an action sheet. Its first button starts the configured take-photo activity (request
 * 113), and the other starts the image browser (request 111). Both return an image path in the
 * "image" extra, which onActivityResult stores in photoPath and forwards as "photofile" to the
 * configured avatar preview activity (request 115). When the preview returns RESULT_OK the avatar
 * view is refreshed. A result other than RESULT_OK at any step ends the chain with no change.
 */
package net.privirex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import net.privirex.AppConfig;
import net.privirex.res.AppResources;
import net.privirex.controls.ActionSheet;
import net.privirex.controls.AvatarImageView;
import net.privirex.controls.TitleBar;
import net.privirex.imagebrowser.ImageBrowserActivity;

public class AvatarActivity extends FragmentActivity
{
    /**
     * Set from the own-avatar URL in onCreate and refreshed after a successful preview.
     */
    private AvatarImageView avatarImage;

    /**
     * Path of the last picked or captured image, kept only to pass it on to the preview.
     */
    private String photoPath;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The camera and album branches do the same hand-off and differ only in the source. data
        // is read without a null check, so a RESULT_OK return must carry extras.
        if (requestCode == 113)
        {
            if (android.app.Activity.RESULT_OK == resultCode)
            {
                photoPath = data.getExtras().getString("image");

                Intent intent = new Intent();
                intent.setClass(AvatarActivity.this, AppConfig.getInstance().getProfile().avatarPreviewActivityClass());
                intent.putExtra("photofile", photoPath);
                this.startActivityForResult(intent, 115);
            }
        }
        else if (requestCode == 111)
        {
            if (android.app.Activity.RESULT_OK == resultCode)
            {
                photoPath = data.getExtras().getString("image");

                Intent intent = new Intent();
                intent.setClass(this, AppConfig.getInstance().getProfile().avatarPreviewActivityClass());
                intent.putExtra("photofile", photoPath);
                this.startActivityForResult(intent, 115);
            }
        }
        else if (requestCode == 115)
        {
            // The preview screen sets RESULT_OK only after the avatar upload has succeeded.
            if (android.app.Activity.RESULT_OK == resultCode)
            {
                avatarImage.refresh();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(AppResources.Layout.activity_avatar);
        this.setTheme(AppResources.Style.ActionSheetStyleIOS7);

        TitleBar titleBar = (TitleBar) this.findViewById(AppResources.Id.titleBar);
        titleBar.setBackListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                AvatarActivity.this.finish();
            }
        });

        titleBar.setActionImageListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                showActionSheet();
            }
        });

        avatarImage = (AvatarImageView) this.findViewById(AppResources.Id.avatarImage);
        avatarImage.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                showActionSheet();
            }
        });

        String avatarUrl = AppConfig.getInstance().getOwnAvatarUrl();
        avatarImage.setAvatarUrl(avatarUrl);
    }

    /**
     * Button indexes follow the order given to setOtherButtonTitles in showActionSheet: 0 is take
     * photo, and any other index is choose from album.
     */
    private ActionSheet.ActionSheetListener sheetListener = new ActionSheet.ActionSheetListener()
    {
        @Override
        public void onOtherButtonClick(ActionSheet actionSheet, int index)
        {
            if (index == 0)
            {
                Intent intent = new Intent();
                intent.setClass(AvatarActivity.this, AppConfig.getInstance().getProfile().avatarTakePhotoActivityClass());
                startActivityForResult(intent, 113);
            }
            else
            {
                Intent intent = new Intent();
                intent.setClass(AvatarActivity.this, ImageBrowserActivity.class);
                startActivityForResult(intent, 111);
            }
        }

        @Override
        public void onDismiss(ActionSheet actionSheet, boolean isCancel)
        {
        }
    };

    /**
     * The sheet has a cancel button plus take photo and choose from album. A touch outside
     * dismisses it, and the dismiss callback does nothing.
     */
    private void showActionSheet()
    {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("拍照", "从相册中选取")
                .setCancelableOnTouchOutside(true)
                .setListener(sheetListener).show();
    }
}
