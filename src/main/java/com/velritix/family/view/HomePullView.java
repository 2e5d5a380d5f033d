/*
 * Slides itself down by maxPull pixels, or back to 0, on a vertical fling, using 100ms
 * translationY animations. Every touch goes to a GestureDetector, and onDown returns true so
 * flings can be detected. pulled changes only when an animation ends, so a fling during a slide
 * sees the old state. toggle picks its direction from the same flag.
 */
package com.velritix.family.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

@SuppressLint("NewApi")
public class HomePullView extends RelativeLayout implements
		GestureDetector.OnGestureListener {

	/**
	 * Defaults to 0, so a pull moves nothing until this is set.
	 */
	private int maxPull;

	private GestureDetector gestureDetector = null;

	boolean pulled = false;

	public void setMaxPull(int maxPull) {
		this.maxPull = maxPull;
	}

	public HomePullView(Context context) {
		this(context, null);
		initGesture();
	}

	public HomePullView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGesture();
	}

	private void initGesture() {
		gestureDetector = new GestureDetector(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean handled = false;
		// Downward means dy > dx: dy 200, dx 50 qualifies, and so does dy 30, dx -100. Upward
		// needs dy < 0 and dy < dx. A rightward fling such as dy 10, dx 100 falls to the else
		// branch, the only one that returns true.
		if (e2.getY() - e1.getY() > e2.getX() - e1.getX()) {// downward fling
			if (!pulled) {
				pullDown();
			}
		} else if (e2.getY() - e1.getY() < 0
				&& e2.getY() - e1.getY() < e2.getX() - e1.getX()) {// upward fling
			if (pulled) {
				pullUp();
			}
		} else {
			handled = true;
		}

		return handled;
	}

	private void pullDown() {
		// With a single value, the animation runs from the current translationY to maxPull.
		ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(this,
				"translationY", maxPull);
		translationAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				pulled = true;
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}
		});
		translationAnimator.setDuration(100);
		translationAnimator.start();
	}

	private void pullUp() {
		ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(this,
				"translationY", 0);
		translationAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				pulled = false;
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}
		});
		translationAnimator.setDuration(100);
		translationAnimator.start();
	}

	public void toggle() {
		if (pulled) {
			pullUp();
		} else {
			pullDown();
		}
	}

	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}
}
