/*
 * Converts a Surface rotation constant to degrees and combines it with the camera's mounting angle
 * to get the display rotation. Front cameras are mirrored, so their sum is subtracted from 360.
 */
package net.privirex.utils;

import android.hardware.Camera;
import android.view.Surface;

public class CameraOrientation {
	public static int getDisplayOrientation(int degress, Camera.CameraInfo info) {
		// Unknown rotation values count as 0 degrees.
		switch(degress) {
			case Surface.ROTATION_0 : degress = 0; break;
			case Surface.ROTATION_90 : degress = 90; break;
			case Surface.ROTATION_180: degress = 180; break;
			case Surface.ROTATION_270: degress = 270; break;
			default: degress = 0; break;
		}
		int orientation;
		// For example, a front sensor at 270 with ROTATION_90 gives (360 - 0) % 360 = 0, and a
		// back sensor at 90 with ROTATION_0 gives 90.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) { 
			// front camera
			orientation = (360 - (info.orientation + degress) % 360) % 360;
		}
		else { 
			// back-facing
			orientation = (info.orientation - degress + 360) % 360;
		}			
		return orientation;
	}
}
