/*
 * Full-screen camera capture for the avatar flow. A SurfaceView hosts the preview, and the surface
 * callbacks resume the camera when the surface is created and release it when the surface is
 * destroyed, so the camera is held only while the preview surface exists. The capture button asks
 * CameraController for a picture and returns its file path as the "image" extra with RESULT_OK,
 * which AvatarActivity forwards to the preview screen. The rotate button calls openCamera and is
 * hidden when only one camera is reported. A separate image closes the screen without a result.
 */
package net.privirex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import net.privirex.res.AppResources;
import net.privirex.controllers.CameraController;
import net.privirex.controls.MessageBox;

public class AvatarTakePhotoActivity extends Activity
{
    private SurfaceView surfaceView;

    private CameraController cameraController;

    private ImageView captureButton;

    private ImageView rotateButton;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(AppResources.Layout.activity_avatar_take_photo);

        ImageView quxianImage = (ImageView) this.findViewById(AppResources.Id.quxianImage);
        quxianImage.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                AvatarTakePhotoActivity.this.finish();
            }
        });

        surfaceView = (SurfaceView) this.findViewById(AppResources.Id.cameraView);

        captureButton = (ImageView) this.findViewById(AppResources.Id.paizhaoImage);
        captureButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                cameraController.takePicture(new CameraController.CameraListener()
                {

                    public void onPictureTaken(File file)
                    {
                        Intent intent = new Intent();
                        intent.putExtra("image", file.getPath());
                        AvatarTakePhotoActivity.this.setResult(Activity.RESULT_OK, intent);
                        AvatarTakePhotoActivity.this.finish();
                    }

                    public void onPictureTakeFail(String msg)
                    {
                        // On failure the message is shown and the screen stays open for another
                        // try.
                        MessageBox.show(AvatarTakePhotoActivity.this, msg);
                    }
                });
            }
        });

        rotateButton = (ImageView) this.findViewById(AppResources.Id.xuanzhuanImage);
        rotateButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                cameraController.openCamera();
            }
        });

        Display display = this.getWindowManager().getDefaultDisplay();
        // Built before the holder callback is registered, since surfaceCreated uses it straight
        // away.
        cameraController = new CameraController(surfaceView, display);

        if (cameraController.getCameraCount() == 1)
        {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            rotateButton.setVisibility(View.INVISIBLE);
        }

        @SuppressWarnings("deprecation")
        SurfaceHolder holder = this.surfaceView.getHolder();
        // Older Android versions require push buffers for a camera preview surface, and later
        // versions ignore this setting.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(new SurfaceHolder.Callback()
        {
            public void surfaceCreated(SurfaceHolder holder)
            {
                cameraController.resumeCamera();
            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
            {
            }

            public void surfaceDestroyed(SurfaceHolder holder)
            {
                cameraController.releaseCamera();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }
}
