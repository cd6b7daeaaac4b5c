/*
 * A ListView that tells a pull-to-refresh container whether it sits at its top or bottom edge. It
 * also turns horizontal flings and long presses into callbacks on a ScrollLeftRightListener. Every
 * touch goes first to a gesture detector, and if the detector consumes it, the list's own handling
 * is skipped. The isCanUpDown flag is shared by the edge checks and the gesture callbacks. Pulling
 * is switched off by installing a listener, by a horizontal fling, or by a long press while a
 * listener is set. A mostly vertical fling switches it back on.
 */
package com.talnonia.anyframe.control.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class PullableListView extends ListView implements Pullable{
	private ScrollLeftRightListener listener;
	private boolean isCanUpDown = true;

	public PullableListView(Context context)
	{
		super(context);
		isCanUpDown = true;
	}

	public PullableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		isCanUpDown = true;
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		isCanUpDown = true;
	}

	public void setScrollLeftRightListener(ScrollLeftRightListener l)
	{
		listener = l;
		isCanUpDown = false;
	}

	@Override
	public boolean canPullDown() {
		boolean result = false;
		if(isCanUpDown){
			if (getCount() == 0)
			{
				// 没有item的时候也可以下拉刷新
				result = true;
			} else
			{
				// Pull-down is allowed only when the first item is visible and its top is not
				// above the list's top edge. The null check covers having no laid-out child.
				if (getFirstVisiblePosition() == 0 && getChildAt(0) != null && getChildAt(0).getTop() >= 0)
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean canPullUp() {
		boolean result = false;
		// Pull-up needs an empty list, or the last item visible with its bottom inside the
		// measured height. The child index is last minus first visible position, e.g. 19 and 12
		// give child 7.
		if(isCanUpDown){
			if (getCount() == 0)
			{
				// 没有item的时候也可以上拉加载
				result = true;
			} else if (getLastVisiblePosition() == (getCount() - 1))
			{
				// 滑到底部了
				if (getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()) != null
						&& getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getBottom() <= getMeasuredHeight())
					result = true;
			}
		}
		return result;
	}

	private GestureDetector mLvDetector = new GestureDetector(new GestureDetector.OnGestureListener()
	{
		private static final int SWIPE_MIN_DISTANCE = 10;

		@Override
		public boolean onSingleTapUp(MotionEvent arg0)
		{
			return false;
		}

		@Override
		public void onShowPress(MotionEvent arg0)
		{
		}

		@Override
		public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3)
		{
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e)
		{
			if (listener != null)
			{
				//长按的时候，不允许上下滑动
				isCanUpDown = false;
				listener.onLongPress();
			}

			int mLongPressedPosition = pointToPosition((int) e.getX(), (int) e.getY());
			if (mLongPressedPosition != AdapterView.INVALID_POSITION)
			{
				View v = getChildAt(mLongPressedPosition - getFirstVisiblePosition());
				if (v != null)
				{
					showContextMenuForChild(v);
				}
			}
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			boolean flag = false;
			if (e1 == null || e2 == null)
			{
				return false;
			}
			// The fling counts as horizontal only when |velocityX| exceeds |velocityY|. An x
			// movement of over 10 pixels then picks the direction, e.g. x going from 300 to 250
			// calls onScrollLeft.
			if ((jueduizhi(velocityX) > jueduizhi(velocityY)))
			{
                /* 从右向左滑 */
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE)
				{
					if (listener != null)
					{
						listener.onScrollLeft();
					}
					isCanUpDown = false;
					flag = true;
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE)
				{
					if (listener != null)
					{
						listener.onScrollRight();
					}
					isCanUpDown = false;
					flag = true;
				}
			} else
			{
				isCanUpDown = true;
			}
			return flag;
		}

		@Override
		public boolean onDown(MotionEvent e)
		{
			int mLongPressedPosition = pointToPosition((int) e.getX(), (int) e.getY());
			if (mLongPressedPosition != AdapterView.INVALID_POSITION)
			{
				View v = getChildAt(mLongPressedPosition - getFirstVisiblePosition());
				if (v != null)
				{
					v.setPressed(true);
				}
			}
			// Returning true claims the down event, so onTouchEvent returns true without passing
			// it to the ListView's handler.
			return true;
		}
	});

	public boolean onTouchEvent(MotionEvent ev)
	{
		if (mLvDetector.onTouchEvent(ev))
		{
			return true;
		} else
		{
			return super.onTouchEvent(ev);
		}
	}

	private float jueduizhi(float data)
	{
		return data < 0 ? -data : data;
	}
}
