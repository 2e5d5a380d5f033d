/*
 * Starts ready-made property and view animations on a given view. Most methods return the animator
 * they started so callers can cancel it or add listeners. Translations use the view's current
 * size, so calling them before layout gives a zero distance. The methods run on the thread that
 * calls them, and startHealthResultItemIn posts to that thread's looper.
 */
package com.velritix.family.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;

@SuppressLint("NewApi")
public class AnimUtil {
    public static ObjectAnimator startEditTextErrorAnimator(View view) {
        // The view shakes sideways by 10 px in each direction for 200 ms and ends at offset 0,
        // back where it started.
        ObjectAnimator oa = ObjectAnimator.ofFloat(view, "translationX", 0, 10, -10, 10, -10, 0);
        oa.setDuration(200);
        oa.start();
        return oa;
    }

    public static void startHealthResultItemIn(final View view, final int delay) {
        // new Handler() binds to the calling thread's looper, so this must be called from a thread
        // that has one. The 100 ms post gives layout time to give the view a width.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
                ObjectAnimator oa = ObjectAnimator.ofFloat(view, "translationX",
                        view.getWidth(), 0);
                oa.setDuration(300);
                // The delay steps by item position. For example, delay 3 starts the slide 150 ms
                // after the post runs, which is 250 ms after the call.
                oa.setStartDelay(delay * 50);
                oa.start();
            }
        }, 100);
    }

    public static ObjectAnimator startHeaderIn(View view) {
        // The view starts one full height above its place and bounces into position.
        ObjectAnimator oa = ObjectAnimator.ofFloat(view, "translationY", -view.getHeight(), 0);
        oa.setInterpolator(new BounceInterpolator());
        oa.setDuration(300);
        oa.start();
        return oa;
    }

    public static ObjectAnimator startHeaderOut(View view) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(view, "translationY", 0, -view.getHeight());
        // The anticipate curve pulls the view slightly down before it slides up by its own height.
        oa.setInterpolator(new AnticipateInterpolator(1.0f));
        oa.setDuration(300);
        oa.start();
        return oa;
    }

    public static AnimatorSet startScoreIn(View view) {
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(view, "scaleX", 0, 1);
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(view, "scaleY", 0, 1);
        oa1.setInterpolator(new OvershootInterpolator(1.0f));
        oa2.setInterpolator(new OvershootInterpolator(1.0f));
        AnimatorSet as = new AnimatorSet();
        // The 300 ms set on the AnimatorSet applies to both scale animators, which overshoot a
        // little past full size.
        as.setDuration(300);
        as.playTogether(oa1, oa2);
        as.start();
        return as;
    }

    public static AnimatorSet startScoreOut(View view) {
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(view, "scaleX", 1, 0);
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(view, "scaleY", 1, 0);
        AnimatorSet as = new AnimatorSet();
        // The interpolator is set on the set and applies to both children, so the view grows
        // slightly before shrinking to nothing.
        as.setInterpolator(new AnticipateInterpolator(1.0f));
        as.setDuration(300);
        as.playTogether(oa1, oa2);
        as.start();
        return as;
    }

    public static ObjectAnimator startLoadingHealthFan(View view) {
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(view, "rotation", 0, 360);
        oa1.setInterpolator(new LinearInterpolator());
        // A repeat count of 100 gives 101 turns of 1.5 s each, about 151.5 s in total. It is not
        // endless, unlike startLoadingAnimation.
        oa1.setRepeatCount(100);
        oa1.setDuration(1500);
        oa1.start();
        return oa1;
    }

    public static AnimatorSet buttonClick(View view) {
        // The view pulses to 107% and back within 200 ms on both axes.
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.07f, 1.0f);
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.07f, 1.0f);
        AnimatorSet as = new AnimatorSet();
        as.setDuration(200);
        as.playTogether(oa1, oa2);
        as.start();
        return as;
    }

    public static void startLoadingAnimation(View imageView) {
        startLoadingAnimation(imageView, true);
    }

    public static void startLoadingAnimation(View imageView, boolean clockWise) {
        if (imageView != null) {
            LinearInterpolator lin = new LinearInterpolator();
            RotateAnimation am;
            if (clockWise) {
                // Two full turns every 1200 ms around the view's center, where 0.5f of its own
                // size marks the pivot. Counter-clockwise motion comes from swapping the start and
                // end angles.
                am = new RotateAnimation(0f, 720f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
            } else {
                am = new RotateAnimation(720f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
            }
            am.setInterpolator(lin);
            am.setDuration(1200);
            am.setRepeatMode(RotateAnimation.RESTART);
            // -1 is Animation.INFINITE. Nothing is returned, so the spin runs until the view's
            // animation is cleared.
            am.setRepeatCount(-1);
            imageView.startAnimation(am);
        }
    }
}
