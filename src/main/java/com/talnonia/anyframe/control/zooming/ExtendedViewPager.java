/*
 * Lets a TouchImageView page take horizontal drags while it still hides image in the drag's
 * direction, so the pager turns pages only once that edge shows.
 */
package com.talnonia.anyframe.control.zooming;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager that leaves horizontal drags to a zoomed TouchImageView until its edge is reached.
 */
public class ExtendedViewPager extends ViewPager {

	public ExtendedViewPager(Context context) {
		super(context);
	}

	public ExtendedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof TouchImageView) {
			// dx is the finger's movement, so a drag to the right (positive dx) asks whether image
			// is still hidden on the left, direction -1.
			return ((TouchImageView) v).canScrollHorizontally(-dx);
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}
