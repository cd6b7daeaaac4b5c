package com.ixvetec.wawalooo.android.phone.util;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 关键词的放大、缩小动画；放大结束时通知 handler（arg1=15）
 */
public class AnimationTool {

	public Animation getMaxAnimation(int duration, final Handler handler) {
		Animation animation = getScale(1.5f, duration);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Message msg = Message.obtain();
				msg.arg1 = 15;
				handler.sendMessage(msg);
			}
		});
		return animation;
	}

	public Animation getMiniAnimation(int duration) {
		return getScale(0.5f, duration);
	}

	private Animation getScale(float to, int duration) {
		ScaleAnimation scale = new ScaleAnimation(1f, to, 1f, to, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(duration);
		return scale;
	}
}
