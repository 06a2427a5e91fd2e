/*
 * Shows a picked image in a zoomable PhotoView and, on confirm, crops its centre and uploads it as
 * the user's avatar. The file path arrives as the "photofile" extra and is stored in the instance
 * state, so a recreated activity reloads the same image. The OK button asks PhotoPreviewController
 * for a centre crop sized by the crop_box_size dimension. Its success callback hands the bitmap to
 * UserController.uploadAvatar, and only a successful upload sets RESULT_OK and closes the screen.
 * Back and cancel both finish without a result.
 */
package net.privirex.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import net.privirex.res.AppResources;
import net.privirex.controllers.PhotoPreviewController;
import net.privirex.controllers.UserController;
import net.privirex.controls.MessageBox;
import net.privirex.utils.StringUtil;

import uk.co.senab.photoview.PhotoView;

public class AvatarPreviewActivity extends Activity
{
    private PhotoView photoView;

    private String photoFile;

    private TextView okText;

    private PhotoPreviewController cropController;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(AppResources.Layout.activity_avatar_preview);
        // A first launch reads the intent, and a restore reads the value written by
        // onSaveInstanceState.
        if (savedInstanceState == null)
        {

            photoFile = this.getIntent().getExtras().getString("photofile");
        }
        else
        {
            photoFile = savedInstanceState.getString("photofile");
        }

        View backBtn = this.findViewById(AppResources.Id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                AvatarPreviewActivity.this.finish();
            }
        });

        TextView cancelText = (TextView) this.findViewById(AppResources.Id.cancelText);
        cancelText.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                AvatarPreviewActivity.this.finish();
            }
        });

        okText = (TextView) this.findViewById(AppResources.Id.okText);
        okText.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // getDimension returns pixels as a float, which is truncated to int, so 240.5
                // becomes 240.
                int width = (int) AvatarPreviewActivity.this.getResources().getDimension(AppResources.Dimen.crop_box_size);
                cropController.cropCenter(width, cropListener);
            }
        });

        this.photoView = (PhotoView) this.findViewById(AppResources.Id.photoView);


        Display display = this.getWindowManager().getDefaultDisplay();
        // Created after photoView is found, because the controller is built around that view.
        this.cropController = new PhotoPreviewController(this, photoView, display);

        // An empty or missing path loads nothing into the view.
        if (!StringUtil.isEmpty(photoFile))
        {
            cropController.loadImage(photoFile);
        }
    }

    private PhotoPreviewController.CropListener cropListener = new PhotoPreviewController.CropListener()
    {
        public void onSuccess(final Bitmap bitmap)
        {
            new UserController().uploadAvatar(AvatarPreviewActivity.this, bitmap, new UserController.UserActionListener()
            {

                @Override
                public void onError(String message)
                {
                    MessageBox.show(AvatarPreviewActivity.this, message);
                }

                @Override
                public void onSuccess(Object obj)
                {
                    // The bitmap is recycled only after a successful upload. On an upload error it
                    // is kept and the screen stays open, so OK can be pressed again.
                    bitmap.recycle();
                    AvatarPreviewActivity.this.setResult(Activity.RESULT_OK);
                    AvatarPreviewActivity.this.finish();
                }
            });
        }

        public void onFailure()
        {
            // A crop failure shows an image-processing-failed message and leaves the screen open.
            MessageBox.show(AvatarPreviewActivity.this, "图片处理失败");
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("photofile", photoFile);
    }
}
