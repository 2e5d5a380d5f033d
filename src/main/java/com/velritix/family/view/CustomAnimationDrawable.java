package com.velritix.family.view;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;

/**
 * 帧动画：复制给定AnimationDrawable的帧，播放完所有帧（一轮的总时长）后回调onAnimationFinish。
 */
public abstract class CustomAnimationDrawable extends AnimationDrawable {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            onAnimationFinish();
        }
    };

    public CustomAnimationDrawable(AnimationDrawable source) {
        for (int i = 0; i < source.getNumberOfFrames(); i++) {
            addFrame(source.getFrame(i), source.getDuration(i));
        }
        setOneShot(source.isOneShot());
    }

    @Override
    public void start() {
        super.start();
        handler.removeCallbacks(finishRunnable);
        handler.postDelayed(finishRunnable, totalDuration());
    }

    private int totalDuration() {
        int total = 0;
        for (int i = 0; i < getNumberOfFrames(); i++) {
            total += getDuration(i);
        }
        return total;
    }

    /**
     * Called once on the main thread when the last frame has had its time.
     */
    public abstract void onAnimationFinish();
}
