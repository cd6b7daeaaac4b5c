/*
 * Keeps one Matrix that maps the drawable into the view. fitImage resets it to a centred fit
 * whenever the size or the image changes. Pinches scale it around the fingers between 1x and
 * MAX_SCALE, and one-finger drags pan it only while zoomed. After each change fixEdges shifts it
 * so no gap opens at an edge, and canScrollHorizontally reads the same mapped rectangle.
 */
package com.talnonia.anyframe.control.zooming;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image to the view, zooms it with two fingers (1x to 3x) and drags the
 * zoomed image within its edges.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 3f;

	private Matrix matrix = new Matrix();
	/**
	 * Zoom relative to the fitted image, so 1 means fitted; fitImage puts it back to 1.
	 */
	private float scale = 1f;
	private float lastX, lastY;
	private ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// The detector's factor is clamped through the running scale and turned back into
				// the step actually applied. Scale 2.5 with factor 1.6 wants 4, is held at 3, so
				// the matrix grows by 1.2.
				float next = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
				factor = next / scale;
				scale = next;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fixEdges();
				return true;
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImage();
	}

	/** 按视图大小居中显示整张图 */
	private void fitImage() {
		// A 960x640 image in a 480x800 view gives fit 0.5 and a 480x320 image, moved down by 240
		// to centre it. A view not yet laid out, or a drawable without a width, leaves the matrix
		// unchanged.
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0) {
			return;
		}
		float fit = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		matrix.reset();
		matrix.postScale(fit, fit);
		matrix.postTranslate((getWidth() - fit * d.getIntrinsicWidth()) / 2, (getHeight() - fit * d.getIntrinsicHeight()) / 2);
		scale = 1f;
		setImageMatrix(matrix);
	}

	private RectF imageRect() {
		Drawable d = getDrawable();
		RectF r = new RectF(0, 0, d == null ? 0 : d.getIntrinsicWidth(), d == null ? 0 : d.getIntrinsicHeight());
		matrix.mapRect(r);
		return r;
	}

	/** 图片小于视图时居中，大于视图时不露出边外 */
	private void fixEdges() {
		RectF r = imageRect();
		float dx = 0, dy = 0;
		// Example: width 480, image left 30 and right 1470. The image is wider than the view and
		// its left edge is past 0, so dx is -30.
		if (r.width() <= getWidth()) {
			dx = (getWidth() - r.width()) / 2 - r.left;
		} else if (r.left > 0) {
			dx = -r.left;
		} else if (r.right < getWidth()) {
			dx = getWidth() - r.right;
		}
		if (r.height() <= getHeight()) {
			dy = (getHeight() - r.height()) / 2 - r.top;
		} else if (r.top > 0) {
			dy = -r.top;
		} else if (r.bottom < getHeight()) {
			dy = getHeight() - r.bottom;
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		RectF r = imageRect();
		if (direction < 0) {
			// The one-pixel margin keeps float rounding at an edge from reporting room that is not
			// there.
			return r.left < -1;
		}
		return r.right > getWidth() + 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, so a pinch already shows in isInProgress and scale
		// when the pan logic below reads them.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scaleDetector.isInProgress() && scale > 1f) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				fixEdges();
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When one finger lifts, tracking continues from the finger that stays, so the next
			// move does not jump by the gap between the two.
			int keep = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(keep);
			lastY = event.getY(keep);
			break;
		default:
			break;
		}
		return true;
	}
}
