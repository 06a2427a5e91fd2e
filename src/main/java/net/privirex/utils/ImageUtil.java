/*
 * Handles bitmaps: decodes them from streams or files, rotates them, and saves them as PNG or JPEG
 * files. saveBitmap asks createImageFile for a timestamped path in a hidden .tmp folder named
 * after the package, under external storage, and then writeBitmapToFile compresses the bitmap into
 * it. getExifRotation saves a bitmap through that same path and reads the EXIF orientation tag
 * back from the file. Decode failures caused by running out of memory yield null after a
 * garbage-collection request.
 */
package net.privirex.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;

import com.net.request.SdkClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtil {
	 private static String TAG = "net.privirex";
	 
	public static int getExifRotation(Bitmap bitmap) {
    	// The method returns -1 when the temp file can't be made or ExifInterface throws before
    	// the switch runs, and 0 for any untagged or unmapped orientation.
    	int rotate = -1;
        
    	File tempFile = saveBitmap(bitmap, CompressFormat.PNG);
    	if (tempFile == null) {
    		Log.d("XYZ", "Error creating media file");
    		return rotate;
    	}
    	try {
    		ExifInterface exif = new ExifInterface(tempFile.getPath());
    		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
    				ExifInterface.ORIENTATION_NORMAL);

    		// Only the three plain rotation tags are mapped; flipped and transposed tags fall to
    		// the default of 0.
    		switch (orientation) {
    		case ExifInterface.ORIENTATION_ROTATE_90:
    			rotate = 90;
    			break;
    		case ExifInterface.ORIENTATION_ROTATE_180:
    			rotate = 180;
    			break;
    		case ExifInterface.ORIENTATION_ROTATE_270:
    			rotate = 270;
    			break;
    		default:
    			rotate = 0;
    			break;
    		}
    	} catch (Exception ioe) {}
    	return rotate;
	}
	
    public static Bitmap rotateBitmap(Bitmap bitmap, float degress) {
    	Matrix matrix = new Matrix();
    	// createBitmap sizes the output to the rotated bounds, so a 640x480 bitmap turned 90
    	// degrees comes back as 480x640. Passing true filters the pixels while rotating.
    	matrix.setRotate(degress);
    		
    	return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
    		bitmap.getHeight(), matrix, true);
    }
    
    public static Bitmap decodeStream(InputStream inputStream) {
    	Bitmap bitmap = null;
    	try {
    		// An OutOfMemoryError is swallowed here and the method returns null.
    		bitmap = BitmapFactory.decodeStream(inputStream);
    	} catch (OutOfMemoryError e) {
    		System.gc();
    		System.runFinalization();
    	}
    	return bitmap;
    }
    
    public static Bitmap decodeFile(String fileName) {
    	return decodeFile(fileName, new BitmapFactory.Options());
    }
		
	public static Bitmap decodeFile(String fileName, BitmapFactory.Options options) {
		
		File imageFile = new File(fileName);
		// A missing file returns null without calling the decoder.
		if (imageFile.exists()) {
			try {
				return BitmapFactory.decodeFile(fileName, options);
			} catch (OutOfMemoryError e) {
	    		System.gc();
	    		System.runFinalization();
	    	}
		}
		return null;
	}
	
	public static File saveBitmap(Bitmap bitmap, CompressFormat format) {
		// Any format other than PNG gets the .jpg extension.
		String extName = (format == CompressFormat.PNG)?".png":".jpg";
		File outputFile = createImageFile(extName);
		if (outputFile == null) {
			Log.d(TAG, "Error creating media file");
			return null;
		}
    	String fileName = outputFile.getPath();
    	// Write errors are only logged, so the returned File may be empty or missing.
    	writeBitmapToFile(bitmap, format, fileName);
    	
    	return outputFile;
    }
    
    private static void writeBitmapToFile(Bitmap bitmap, CompressFormat format, String fileName) {
    	try {
			FileOutputStream fout = new FileOutputStream(fileName);
			// Quality 100 sets JPEG quality to maximum; PNG ignores the value.
			bitmap.compress(format, 100, fout);
			fout.flush();
			fout.close();
		}
		catch (FileNotFoundException fnfe) {
			Log.d(TAG, "File not found: " + fnfe.getMessage());
		}
		catch (IOException ioe) {
			Log.d(TAG, "Error accessing file: " + ioe.getMessage());
		}
    }
    
    public static File saveAsJpeg(Bitmap bitmap) {
    	return saveBitmap(bitmap, CompressFormat.JPEG);
    }
    
    
    private static File createImageFile(String fileExt) {
    	// The folder depends on the package name of the context held by SdkClient.getInstance().
    	String dirname = "/" + SdkClient.getInstance().getContext().getPackageName() + "/.tmp/";
    	File imageStorageDir = new File(Environment.getExternalStorageDirectory() + dirname);
    	if (! imageStorageDir.exists()) {
    		if (! imageStorageDir.mkdirs()) {
    			Log.d(TAG, "failed to create directory");
    			return null;
    		}
    	}
    	// File names have one-second resolution, so two saves with the same extension in the same
    	// second get the same path.
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    	String timeStamp = dateFormat.format(new Date());
    	return new File(imageStorageDir.getPath() +
    	File.separator + "IMG_" + timeStamp + fileExt) ;
    }
}
