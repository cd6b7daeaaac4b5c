/*
 * Shows and hides a loading bar: showing plays a one-second grow-and-fade-in, and hiding plays a
 * 0.7-second shrink-and-fade-out. Both use four static animations shared by every call.
 */
package com.ixvetec.wawalooo.android.phone.common;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

/**
 * 加载提示动画
 */
public class PromptLoadingUtil {
	
	/**
	 *  显示加载动画
	 *@param mRelativeLoading
	 */
	public static void showLoading(LinearLayout mRelativeLoading) {
		// Acts only when the view is not already shown, so repeated calls do not restart the
		// animation; the height grows from 0 to full while alpha rises from 0 to 1.
		if(mRelativeLoading!=null&&!mRelativeLoading.isShown()) {
			mRelativeLoading.setVisibility(View.VISIBLE);
			aa.setDuration(1000);
			sa.setDuration(1000);
			AnimationSet as=new AnimationSet(false);
			as.addAnimation(sa);
			as.addAnimation(aa);
			mRelativeLoading.setAnimation(as);
			mRelativeLoading.startAnimation(as);
		}
	}
	
	/**
	 *  隐藏加载动画
	 *@param mRelativeLoading
	 */
	public static void hideLoading(LinearLayout mRelativeLoading) {
		if(mRelativeLoading!=null&&mRelativeLoading.isShown()) {
			aa2.setDuration(700);
			sa2.setDuration(700);
			AnimationSet as=new AnimationSet(false);
			as.addAnimation(sa2);
			as.addAnimation(aa2);
			mRelativeLoading.setAnimation(as);
			mRelativeLoading.startAnimation(as);
			// The view is marked INVISIBLE right away, without waiting for the fade-out to finish.
			mRelativeLoading.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Shared by every call; the durations are set again on each show or hide.
	 */
	public static ScaleAnimation sa=new ScaleAnimation(1f, 1f, 0,1f);
	
	public static AlphaAnimation aa=new AlphaAnimation(0,1f);
	
	public static AlphaAnimation aa2=new AlphaAnimation(1f,0);
	
	public static ScaleAnimation sa2=new ScaleAnimation(1f,1f,1f,0);
}
