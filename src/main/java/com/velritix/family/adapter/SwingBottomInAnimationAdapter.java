/*
 * Wraps a BaseAdapter so that each row slides up into place. The single animator moves the view's
 * translationY from 500 to 0. The delay and duration given to the constructor are passed back to
 * AnimationAdapter through the two overrides.
 */
package com.velritix.family.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

public class SwingBottomInAnimationAdapter extends SingleAnimationAdapter {

    private final long mDelayMillis;
    private final long mDurationMillis;

    public SwingBottomInAnimationAdapter(BaseAdapter baseAdapter) {
        // By default there is a 100 ms delay and a 300 ms duration.
        this(baseAdapter, 100l, 300L);
    }

    public SwingBottomInAnimationAdapter(BaseAdapter baseAdapter, long delayMillis) {
        this(baseAdapter, delayMillis, 300L);
    }

    public SwingBottomInAnimationAdapter(BaseAdapter baseAdapter, long delayMillis, long durationMillis) {
        super(baseAdapter);
        mDelayMillis = delayMillis;
        mDurationMillis = durationMillis;
    }

    @Override
    protected long getAnimationDelayMillis() {
        return mDelayMillis;
    }

    @Override
    protected long getAnimationDurationMillis() {
        return mDurationMillis;
    }

	@Override
    protected Animator getAnimator(ViewGroup parent, View view) {
        // The view starts 500 pixels below its laid-out position and ends at rest, at 0.
        return ObjectAnimator.ofFloat(view, "translationY", new float[]{500.0F,0.0F});
    }
}
