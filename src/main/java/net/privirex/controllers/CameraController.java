/*
 * Wraps the legacy android.hardware.Camera API to drive a live preview in a SurfaceView and
 * capture a portrait JPEG. openCamera or resumeCamera opens a device and hands it to
 * configureAndStartPreview, which picks preview and picture sizes, resizes the view, sets
 * orientation and focus, then starts the preview. When several cameras exist, each openCamera call
 * alternates between front and back. takePicture needs an opened camera: it decodes the captured
 * bytes at reduced size, rotates them, saves a file and reports through CameraListener. The fields
 * camera, cameraId and cameraInfo hold the open device and are shared by every method.
 */
package net.privirex.controllers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.net.request.SdkClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

import net.privirex.utils.CameraOrientation;
import net.privirex.utils.CameraSizeChooser;
import net.privirex.utils.ImageUtil;

public class CameraController {
	private Camera camera;
	private int cameraId;
	/**
	 * Filled by openCamera and read by takePicture to decide whether to rotate a front-camera
	 * shot; resumeCamera treats null here as "nothing opened yet".
	 */
	private Camera.CameraInfo cameraInfo;
	// 1-前置，0-后置
	private int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;

	private SurfaceView surfaceView;
	private Display display;

	public CameraController(SurfaceView surfaceView, Display display) {
		this.surfaceView = surfaceView;
		this.display = display;
	}

	/**
	 * Needs camera to be open; any failure is reported and the camera is released, so camera is
	 * null afterwards.
	 */
	private void configureAndStartPreview() {
		try {
			Camera.Parameters params = camera.getParameters();

			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);

			CameraSizeChooser.SelectedSize selected = CameraSizeChooser.getInstance().chooseSize(params,
					metrics.widthPixels);

			params.setPreviewSize(selected.getPreviewSize().width, selected.getPreviewSize().height);
			params.setPictureSize(selected.getPictureSize().width, selected.getPictureSize().height);

			// The view height is the chooser's ratio times the current surface width, for example
			// ratio 1.5 and width 720 give a 1080-pixel-high view, so the preview is not
			// stretched.
			float width = surfaceView.getHolder().getSurfaceFrame().width();
			int cameraHeight = Math.round(selected.getRatio() * width);
			surfaceView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cameraHeight));

			// 指定预览方向为portrait
			params.set("orientation", "portrait");
			// 指定照片的角度是90度
			params.set("rotation", 90);

			// 连续对焦
			List<String> supportedFocus = params.getSupportedFocusModes();
			// Continuous video focus is preferred, auto focus is the fallback, and if neither is
			// listed the device default stays.
			if (supportedFocus.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			else if (supportedFocus.contains(Camera.Parameters.FOCUS_MODE_AUTO))
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

			// Parameters are applied before the display is attached and the preview started, so
			// the first preview frames already use the chosen sizes and orientation.
			camera.setParameters(params);
			camera.setDisplayOrientation(CameraOrientation.getDisplayOrientation(display.getRotation(), cameraInfo));
			camera.setPreviewDisplay(surfaceView.getHolder());
			camera.startPreview();
		} catch (Exception e) {
			SdkClient.getInstance().reportError(e);

			releaseCamera();
		}
	}

	public int getCameraCount() {
		return Camera.getNumberOfCameras();
	}

	public void takePicture(final CameraListener listener) {
		Camera.PictureCallback callback = new Camera.PictureCallback() {

			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				ByteArrayInputStream stream = new ByteArrayInputStream(data);
				Bitmap bitmap = null;
				Bitmap rotatedBitmap = null;

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				// A sample size of 4 quarters each side, for example 4000x3000 decodes to
				// 1000x750, and RGB_565 uses 2 bytes per pixel, keeping the bitmap small.
				options.inSampleSize = 4;
				options.inPurgeable = true;
				try {
					bitmap = BitmapFactory.decodeStream(stream, null, options);
				} catch (OutOfMemoryError e) {
					// On an out-of-memory error the decode is tried once more at one eighth per
					// side; if that fails too, bitmap stays null and the failure callback runs.
					options.inSampleSize = 8;
					try {
						bitmap = BitmapFactory.decodeStream(stream, null, options);
					} catch (OutOfMemoryError e2) {
					}
				}
				if (bitmap != null) {
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						// 因为前置，照的照片的方向是180
						int orientation = ImageUtil.getExifRotation(bitmap);
						// An EXIF rotation is shifted by 180 degrees, for example 90 becomes 270
						// and 180 becomes 0, which then leaves the bitmap unrotated; with no
						// rotation 180 is used.
						if (orientation > 0) {
							orientation = (180 + orientation) % 360;
						} else {
							orientation = 180;
						}
						if (orientation > 0) {
							rotatedBitmap = ImageUtil.rotateBitmap(bitmap, orientation);
						} else {
							rotatedBitmap = bitmap;
						}

						// The source bitmap is freed only when rotation produced a new one, so the
						// bitmap still in use is never recycled.
						if (rotatedBitmap != bitmap)
							bitmap.recycle();
					} else {
						rotatedBitmap = bitmap;
					}

					// Any landscape result is turned 90 degrees, so the saved image is always
					// taller than wide.
					if (rotatedBitmap.getWidth() > rotatedBitmap.getHeight()) {
						rotatedBitmap = ImageUtil.rotateBitmap(rotatedBitmap, 90);
					}

					File file = ImageUtil.saveAsJpeg(rotatedBitmap);
					rotatedBitmap.recycle();
					if (file != null) {
						listener.onPictureTaken(file);
					} else {
						listener.onPictureTakeFail("照片保存失败");
					}
				} else {
					listener.onPictureTakeFail("照片读取失败");
				}
			}
		};
		// Only the JPEG callback is given; shutter and raw callbacks are null.
		camera.takePicture(null, null, callback);
	}

	/**
	 * Reopens the last used cameraId without changing facing, unlike openCamera, which switches
	 * sides.
	 */
	public void resumeCamera() {
		if (cameraInfo == null)
			openCamera();
		else {
			releaseCamera();
			camera = Camera.open(cameraId);
			configureAndStartPreview();
		}
	}

	public void openCamera() {
		int numCameras = Camera.getNumberOfCameras();
		cameraInfo = new Camera.CameraInfo();
		// With a single camera, id 0 is used whatever facing says, and facing is not toggled.
		if (numCameras == 1) {
			releaseCamera();
			cameraId = 0;
			camera = Camera.open(cameraId);
			Camera.getCameraInfo(cameraId, cameraInfo);
			configureAndStartPreview();
		} else {
			for (int i = 0; i < numCameras; i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						if (camera != null) {
							camera.stopPreview();
							camera.release();
							camera = null;
						}
						camera = Camera.open(i);
						cameraId = i;
						configureAndStartPreview();
						// After opening a front camera the wanted side flips to back, so the next
						// openCamera picks a back camera; the branch below flips it back.
						facing = Camera.CameraInfo.CAMERA_FACING_BACK;

						break;
					}
				} else {
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						if (camera != null) {
							camera.stopPreview();
							camera.release();
							camera = null;
						}
						camera = Camera.open(i);
						cameraId = i;
						configureAndStartPreview();
						facing = Camera.CameraInfo.CAMERA_FACING_FRONT;

						break;
					}
				}
			}
		}
	}

	/**
	 * Stop and release are caught separately so release still runs if stopping the preview throws;
	 * calling this with no camera open does nothing.
	 */
	public void releaseCamera() {
		try {
			if (camera != null)
				camera.stopPreview();
		} catch (Exception e) {

		}
		try {
			if (camera != null)
				camera.release();
		} catch (Exception e) {
		}

		camera = null;
	}

	public interface CameraListener {
		void onPictureTaken(File file);

		void onPictureTakeFail(String msg);
	}
}
