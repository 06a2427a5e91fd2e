/*
 * Picks a picture size and a preview size whose aspect ratios are close, trying the widest sizes
 * first, through one lazily created shared instance. Both supported-size lists are sorted by
 * width, largest first. Picture sizes drive the outer loop and preview sizes the inner one, so the
 * first match pairs the widest usable picture with the widest matching preview. The result is null
 * when no pair qualifies.
 */
package net.privirex.utils;

import android.hardware.Camera;
import android.hardware.Camera.Size;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraSizeChooser {
	private static CameraSizeChooser instance = null;
	private SizeComparator sizeComparator = new SizeComparator();

	private CameraSizeChooser() {		
	}
	
	public static CameraSizeChooser getInstance() {
		if (instance == null) {
			instance = new CameraSizeChooser();
		}
		return instance;
	}
	
	public SelectedSize chooseSize(Camera.Parameters parameters, int width) {
		Size previewSize = null, pickSize = null, next = null;
		boolean done = false;
		float ratio = 0.0f;

		List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
		// Sorting widest-first makes the first match the largest one. Collections.sort is stable,
		// so sizes of equal width keep their original order.
		Collections.sort(previewSizes, sizeComparator);
		List<Camera.Size> pickSizes = parameters.getSupportedPictureSizes();
		Collections.sort(pickSizes, sizeComparator);

		// The preview must be strictly wider than width and within the ratio gap. For example,
		// with picture 4000x3000 (ratio 1.333) and width 1080, preview 1920x1080 (1.778) misses by
		// 0.44, while 1440x1080 (1.333) matches.
		for (int i = 0; i < pickSizes.size(); i++) {
			next = pickSizes.get(i);
			pickSize = next;
			ratio = 1.0f * next.width / next.height;
			for (int j = 0; j < previewSizes.size(); j++) {
				next = previewSizes.get(j);
				previewSize = next;
				if (previewSize.width > width
						&& isAspectClose(previewSize, ratio)) {
					done = true;
					break;
				}
			}
			if (done)
				break;
		}
		SelectedSize selectedSize = null;
		// Without a match, pickSize and previewSize still hold the last sizes tried, so they are
		// only copied into the result when done is set.
		if (done) {
			selectedSize = new SelectedSize();
			selectedSize.setRatio(ratio);
			selectedSize.setPictureSize(pickSize);
			selectedSize.setPreviewSize(previewSize);
		}
		return selectedSize;
	}
	
    public boolean isAspectClose(Size size, float aspect) {
    	double aspectGap = 0.2;
    	float value = size.width * 1.0f / size.height;
    	// The gap is an absolute ratio difference of at most 0.2, inclusive. So 1.5 against 1.333
    	// passes (0.167), but 1.778 does not.
    	if (Math.abs(value - aspect) <= aspectGap) {
    		return true;
    	}
    	return false;
    }
	
	/**
	 * Orders sizes by width only, descending; height never breaks ties.
	 */
	public class SizeComparator implements Comparator {
		public int compareWidthDesc(Size size1, Size size2) {
			return (size1.width == size2.width)?0:(
			(size1.width > size2.width)?-1:1);
		}

		@Override
		public int compare(Object obj1, Object obj2) {
			return compareWidthDesc((Size)obj1, (Size)obj2);
		}
	}
	
	/**
	 * Holds the matched pair and the picture ratio that was used to match them.
	 */
	public class SelectedSize {
		private float ratio;
		private Size pictureSize;
		private Size previewSize;
		
		public float getRatio() {
			return ratio;
		}
		
		public void setRatio(float ratio) {
			this.ratio = ratio;
		}
		
		public void setPreviewSize(Size size) {
			this.previewSize = size;
		}
		
		public Size getPreviewSize() {
			return previewSize;
		}
		
		public void setPictureSize(Size size) {
			this.pictureSize = size;
		}
		
		public Size getPictureSize() {
			return pictureSize;
		}
	}
}
