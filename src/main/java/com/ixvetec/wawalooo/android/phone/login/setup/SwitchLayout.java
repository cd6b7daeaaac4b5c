/*
 * Lays its children side by side, each measured to the container's own size, and shows one at a
 * time by scrolling horizontally. A touch drags the content. On release it snaps to the previous,
 * next or nearest page, depending on fling speed and position, and Scroller animates the snap
 * through computeScroll. mCurScreen is the page index that measuring, snapping and touch handling
 * all share.
 */
package com.ixvetec.wawalooo.android.phone.login.setup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页的引导页容器：子视图一屏一页，左右滑动翻页。
 * 翻到某页时通知 OnViewChangeListener；在最后一页继续向左滑时通知页数（超出最后一页），由页面决定关闭。
 */
public class SwitchLayout extends ViewGroup {
	/**
	 * Fling threshold in pixels per second, matching the units of computeCurrentVelocity(1000).
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen;
	private float mLastMotionX;
	private OnViewChangeListener mOnViewChangeListener;

	public SwitchLayout(Context context) {
		this(context, null);
	}

	public SwitchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Scrolls back to the current page at the new width, so a size change keeps the same page
		// in view.
		scrollTo(mCurScreen * MeasureSpec.getSize(widthMeasureSpec), 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int width = child.getMeasuredWidth();
				child.layout(left, 0, left + width, child.getMeasuredHeight());
				// GONE children take no slot, so page N is the Nth visible child.
				left += width;
			}
		}
	}

	/**
	 * 滚动到第 whichScreen 页并通知监听；超出最后一页时停在最后一页，只通知。
	 */
	public void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, whichScreen);
		// Example: with three pages 480 wide, whichScreen 3 becomes page 2 and the target is 960.
		// The listener still receives 3.
		int page = Math.min(whichScreen, getChildCount() - 1);
		int delta = page * getWidth() - getScrollX();
		if (delta != 0) {
			// The duration equals the distance in milliseconds, so a 480-pixel snap takes 480 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
			invalidate();
		}
		mCurScreen = page;
		if (mOnViewChangeListener != null) {
			mOnViewChangeListener.onViewChange(whichScreen);
		}
	}

	@Override
	public void computeScroll() {
		// Keeps stepping until the Scroller finishes, and each frame asks for another redraw.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch during a snap stops the animation where it is, so the drag starts from the
			// current position.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive delta, which scrolls toward later pages.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			scrollBy(deltaX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// Kept at least 1 so the divisions below never divide by zero before layout.
			int width = Math.max(1, getWidth());
			// A positive velocity means the finger moved right, so the view goes back a page.
			if (velocityX > SNAP_VELOCITY) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY || getScrollX() > (getChildCount() - 1) * width + width / 3) {
				snapToScreen(mCurScreen + 1);
			} else {
				// Rounds to the nearest page: a scrollX of 700 with width 480 gives (700+240)/480
				// = 1.
				snapToScreen((getScrollX() + width / 2) / width);
			}
			// The tracker is released after each gesture, and a new one is obtained on the next
			// event.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		// Always returns true, so the whole gesture keeps arriving here.
		return true;
	}

	public void setOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}
}
