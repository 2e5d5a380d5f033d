/*
 * Narrows AnimationAdapter so that a subclass supplies one Animator per view, which getAnimators
 * wraps in a one-element array.
 */
package com.velritix.family.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nineoldandroids.animation.Animator;

public abstract class SingleAnimationAdapter extends AnimationAdapter {

    public SingleAnimationAdapter(BaseAdapter baseAdapter) {
        super(baseAdapter);
    }

    @Override
    public Animator[] getAnimators(ViewGroup parent, View view) {
        return new Animator[] { getAnimator(parent,view) };
    }

    protected abstract Animator getAnimator(ViewGroup parent, View view);
}
