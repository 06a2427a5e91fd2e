/*
 * A GridView whose height is measured against a very large AT_MOST bound, so it sizes itself to
 * show all its rows.
 */
package net.privirex.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ExGridView extends GridView {

	public ExGridView(Context context) {
		super(context);
	}

	public ExGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting right by two keeps the value within the 30 bits MeasureSpec uses for size.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
