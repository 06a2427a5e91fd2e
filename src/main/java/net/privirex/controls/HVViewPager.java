/*
 * A ViewPager that pages vertically when the isVertical attribute is true. Touch coordinates are
 * swapped between the axes, so the stock horizontal paging logic treats a vertical drag as a
 * horizontal one. A page transformer then moves each page so that horizontal paging appears on
 * screen as vertical. Attributes are read before init, so init sees the flag. The context-only
 * constructor always stays horizontal.
 */
package net.privirex.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.privirex.res.AppResources;

public class HVViewPager extends ViewPager {
	private boolean isVertical = false;

	public HVViewPager(Context context) {
		super(context);
		init();
	}

	public HVViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs, 0);
		init();
	}

	public HVViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		readAttributes(attrs, defStyle);
		init();
	}

	private void readAttributes(AttributeSet attrs, int defStyle) {
		// The isVertical attribute defaults to false when absent. The TypedArray is recycled once
		// the flag has been read.
		TypedArray a = getContext().obtainStyledAttributes(attrs, AppResources.Styleable.HVViewPager, defStyle, 0);
		isVertical = a.getBoolean(AppResources.Styleable.HVViewPager_isVertical, false);
		System.out.println("isVertical=>" + isVertical);
		a.recycle();
	}

	private void init() {
		if (isVertical) {
			setPageTransformer(true, new SlidePageTransformer());
			setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}

	/**
	 * Maps the event in place by swapping proportional positions, so applying it twice restores
	 * the event. For example, on a 400x800 view, (100, 600) becomes (300, 200), and (300, 200)
	 * maps back to (100, 600).
	 */
	private MotionEvent swapAxes(MotionEvent event) {
		float width = getWidth();
		float height = getHeight();

		float newX = (event.getY() / height) * width;
		float newY = (event.getX() / width) * height;

		event.setLocation(newX, newY);

		return event;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
		if (isVertical) {
			boolean ret = super.onInterceptTouchEvent(swapAxes(motionEvent));
			// 再次交换，还原事件坐标
			swapAxes(motionEvent);
			return ret;
		}
		else {
			return super.onInterceptTouchEvent(motionEvent);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		if (isVertical) {
			return super.onTouchEvent(swapAxes(motionEvent));
		}
		else {
			return super.onTouchEvent(motionEvent);
		}

	}

	private class SlidePageTransformer implements ViewPager.PageTransformer {
		public void transformPage(View view, float position) {
			if (position < -1) {
				view.setAlpha(0);
			}
			else if (position <= 1) {
				view.setAlpha(1);
				// translationX cancels the pager's own horizontal shift, and translationY moves
				// the page by its height times its position. At position 0.5, for example, the
				// page moves back by half its width and down by half its height.
				view.setTranslationX(view.getWidth() * -position);
				view.setTranslationY(view.getHeight() * position);
			}
			else {
				view.setAlpha(0);
			}
		}
	}

}
