/*
 * Callbacks for the horizontal flings and long presses that PullableListView detects.
 */
package com.talnonia.anyframe.control.pulltorefresh;

public interface ScrollLeftRightListener
{
	public void onScrollLeft();

	public void onScrollRight();

	public void onLongPress();
}
