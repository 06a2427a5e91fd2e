/*
 * Walks through changing the avatar from the profile with the camera and then with the album, and
 * checks that the picture spreads back to the profile and home screens. Two Robolectric shadows
 * are replaced through @Config so the camera screen can run. DeviceCamera delivers whatever bytes
 * the test has set, and DeviceSurfaceView returns a holder whose frame matches the view's size.
 * Each screen's result is handed back with returnResult in the order a device would deliver it:
 * camera or album, then avatar, then preview, and back again. The second test gives the preview a
 * file that is not a picture.
 */
package net.privirex.jobs;

import static net.privirex.AppTestSupport.click;
import static net.privirex.AppTestSupport.myTab;
import static net.privirex.AppTestSupport.next;
import static net.privirex.AppTestSupport.picture;
import static net.privirex.AppTestSupport.popupTexts;
import static net.privirex.AppTestSupport.popupView;
import static net.privirex.AppTestSupport.returnResult;
import static net.privirex.AppTestSupport.shows;
import static net.privirex.AppTestSupport.signUp;
import static net.privirex.AppTestSupport.texts;
import static net.privirex.AppTestSupport.waitUntil;
import static net.privirex.AppTestSupport.wholeOnScreen;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import net.privirex.activities.AvatarActivity;
import net.privirex.activities.AvatarPreviewActivity;
import net.privirex.activities.AvatarTakePhotoActivity;
import net.privirex.activities.MainActivity;
import net.privirex.activities.UserInfoActivity;
import net.privirex.imagebrowser.ImageBrowserActivity;
import net.privirex.res.R;

/** Changing the avatar from the profile: the action sheet, the camera or the album, the preview, crop and upload. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AvatarTest.DeviceCamera.class, AvatarTest.DeviceSurfaceView.class })
public class AvatarTest {

	/** Robolectric's camera, whose shot is the picture set here (its own hands over an empty one). */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		/**
		 * The field is static, so it is shared by every camera in the run; a test sets it before
		 * each shot. The empty default gives a capture that cannot be read.
		 */
		static byte[] picture = new byte[0];

		@RealObject
		private Camera camera;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// Only the jpeg callback runs, and it runs synchronously, so performClick returns
			// after the picture has been handled. shutter and raw are never called.
			jpeg.onPictureTaken(picture, camera);
		}
	}

	/** Robolectric's surface view, whose holder also tells the surface's frame, as a device's does. */
	@Implements(SurfaceView.class)
	public static class DeviceSurfaceView extends ShadowSurfaceView {
		@RealObject
		private SurfaceView view;

		/**
		 * One holder is kept per shadow, so the callbacks the screen registers stay on the same
		 * holder the test reads back.
		 */
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Rect getSurfaceFrame() {
				// The frame follows the view's current size and is 0 x 0 before layout.
				return new Rect(0, 0, view.getWidth(), view.getHeight());
			}
		};

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	// The two colours differ so that shows can tell which picture reached the avatar.
	private static final int SHOT = Color.rgb(32, 96, 160);
	private static final int ALBUM = Color.rgb(200, 60, 40);

	@Test
	public void avatarFromCameraThenAlbumIsUploadedAndShown() throws Exception {
		signUp("13800002222", "secret1");
		// myTab waits for the signed-in name 用户2222 on the profile tab.
		final MainActivity main = myTab("用户2222");
		click(main, "用户2222");
		UserInfoActivity info = next(main);
		click(info, "头像");
		AvatarActivity avatar = next(info);

		// Cancel closes the sheet without starting any screen.
		sheet(avatar, "取消");
		assertNull(shadowOf(avatar).getNextStartedActivity());
		assertFalse(texts(avatar).contains("拍照"));

		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Camera 0 is registered as back-facing so the camera screen has a camera to open.
		ShadowCamera.addCameraInfo(0, back);
		sheet(avatar, "拍照");
		AvatarTakePhotoActivity camera = next(avatar);
		SurfaceView surface = (SurfaceView) camera.findViewById(R.id.cameraView);
		// Robolectric never creates the surface, so the test calls surfaceCreated on every
		// callback the screen registered. This is what starts the camera preview.
		for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) surface.getHolder()).getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		// the code sizes the preview to the camera's ratio; the buttons keep their place below it
		shadowOf(Looper.getMainLooper()).idle();
		// wholeOnScreen checks that the shutter button is still fully on screen after the resize.
		assertTrue(wholeOnScreen(camera.findViewById(R.id.paizhaoImage)));
		// An empty shot brings up a failure dialog, and confirming it leaves the camera screen
		// open for another try.
		DeviceCamera.picture = new byte[0];
		camera.findViewById(R.id.paizhaoImage).performClick();
		assertTrue(texts(popupView()).contains("照片读取失败"));
		click(popupView(), "确定");
		assertFalse(camera.isFinishing());
		// A readable 800 x 600 picture ends the camera screen with a result.
		DeviceCamera.picture = picture(SHOT, 800, 600);
		camera.findViewById(R.id.paizhaoImage).performClick();
		assertTrue(camera.isFinishing());
		returnResult(camera, avatar);
		cropAndUpload(avatar);
		waitUntil(() -> shows(avatar.findViewById(R.id.avatarImage), SHOT));

		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		// The album source is a 600 x 600 picture written to the public Pictures folder; the grid
		// lists exactly that one file.
		try (FileOutputStream out = new FileOutputStream(new File(pictures, "album.jpg"))) {
			out.write(picture(ALBUM, 600, 600));
		}
		sheet(avatar, "从相册中选取");
		ImageBrowserActivity album = next(avatar);
		GridView grid = (GridView) album.findViewById(R.id.imageGrid);
		waitUntil(() -> grid.getChildCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		returnResult(album, avatar);
		cropAndUpload(avatar);
		waitUntil(() -> shows(avatar.findViewById(R.id.avatarImage), ALBUM));

		// Each screen is finished and its result returned up the chain, so the profile and then
		// home show the album picture, the last one uploaded.
		avatar.finish();
		returnResult(avatar, info);
		waitUntil(() -> shows(info.findViewById(R.id.avatarImage), ALBUM));
		info.finish();
		returnResult(info, main);
		waitUntil(() -> shows(main.findViewById(R.id.avatarImage), ALBUM));
	}

	/** Opens the action sheet by tapping the avatar and taps one of its buttons. */
	private static void sheet(AvatarActivity avatar, String button) {
		// A tap on the avatar opens the sheet. The test waits until the button is visible, clicks
		// it, then waits until Cancel has gone so the sheet is closed before the caller looks for
		// the next screen.
		avatar.findViewById(R.id.avatarImage).performClick();
		waitUntil(() -> texts(avatar).contains(button));
		click(avatar, button);
		waitUntil(() -> !texts(avatar).contains("取消"));
	}

	/** The preview the avatar screen opened: OK crops and uploads, and the screen hands back its result. */
	private static void cropAndUpload(AvatarActivity avatar) {
		AvatarPreviewActivity preview = next(avatar);
		preview.findViewById(R.id.okText).performClick();
		// The preview does not finish within performClick, so the test waits for the crop and
		// upload to end.
		waitUntil(preview::isFinishing);
		returnResult(preview, avatar);
	}

	@Test
	public void aPictureThatCannotBeReadShowsTheFailure() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The bytes are plain text, so decoding fails.
			out.write("no picture".getBytes());
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AvatarPreviewActivity.class).putExtra("photofile", file.getPath());
		Robolectric.buildActivity(AvatarPreviewActivity.class, intent).setup();
		// Robolectric's simulated time is advanced by 500 ms on the main looper so the preview's
		// posted work runs before the popup is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(popupTexts().contains("读取图片失败。"));
	}
}
