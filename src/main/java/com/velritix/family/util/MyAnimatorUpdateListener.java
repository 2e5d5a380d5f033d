/*
 * Makes ObjectAnimators appear paused while their animator keeps running. While paused, each
 * update installs, once per pause, an interpolator that always returns the fraction captured at
 * pause time. It also starts a one-frame timer that sets every registered animator back to the
 * captured play time. play clears the flags, and the next update calls setInterpolator(null),
 * which ValueAnimator treats as linear interpolation.
 */
package com.velritix.family.util;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.CountDownTimer;

@SuppressLint("NewApi")
public class MyAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	private boolean paused = false;
	private boolean interpolatorSet = false;
	private float pausedFraction = 0;
	private long pausedPlayTime = 0;
	ObjectAnimator[] animators = null;

	/**
	 * 设置暂停时需要停在当前进度的动画
	 * */
	public void setAnimator(ObjectAnimator... objectAnimators) {
		animators = objectAnimators;
	}

	public boolean isPause() {
		return paused;
	}

	public void pause() {
		paused = true;
	}

	public void play() {
		paused = false;
		interpolatorSet = false;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		if (paused) {
			final ValueAnimator anim = animation;
			if (!interpolatorSet) {
				// Captured only when the pause begins, because interpolatorSet blocks later
				// updates; play resets that flag, so the next pause captures fresh values.
				pausedPlayTime = animation.getCurrentPlayTime();
				pausedFraction = anim.getAnimatedFraction();
				anim.setInterpolator(new TimeInterpolator() {
					@Override
					public float getInterpolation(float input) {
						return pausedFraction;
					}
				});
				interpolatorSet = true;
			}
			long mInterval = ValueAnimator.getFrameDelay();
			// A new one-shot timer lasting one frame delay starts on every update while paused.
			// Its onFinish loops over animators, so setAnimator must be called before pause or
			// that loop throws NullPointerException.
			new CountDownTimer(mInterval, mInterval) {

				@Override
				public void onTick(long millisUntilFinished) {

				}

				@Override
				public void onFinish() {
					for (ObjectAnimator anima : animators) {
						anima.setCurrentPlayTime(pausedPlayTime);
					}
				}
			}.start();
		} else {
			animation.setInterpolator(null);
		}
	}
}
