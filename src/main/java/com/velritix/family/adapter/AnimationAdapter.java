package com.velritix.family.adapter;

import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * Wraps a BaseAdapter and animates each row the first time it appears: the subclass's animators
 * plus a fade-in, played together. Rows appearing together start one delay step apart. The list
 * must be set with setAbsListView before this adapter is given to it.
 */
public abstract class AnimationAdapter extends BaseAdapter {

    private static final long INITIAL_DELAY_MILLIS = 150;

    private final BaseAdapter decoratedAdapter;
    private AbsListView absListView;

    /**
     * Running animations by row view, so a recycled view is not animated twice at once.
     */
    private final SparseArray<Animator> animators = new SparseArray<Animator>();
    private final SparseArray<Integer> animatedPositions = new SparseArray<Integer>();
    private long animationStartMillis = -1;
    private int lastAnimatedPosition = -1;

    public AnimationAdapter(BaseAdapter baseAdapter) {
        this.decoratedAdapter = baseAdapter;
    }

    public void setAbsListView(AbsListView listView) {
        this.absListView = listView;
    }

    @Override
    public int getCount() {
        return decoratedAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return decoratedAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return decoratedAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return decoratedAdapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return decoratedAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return decoratedAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEnabled(int position) {
        return decoratedAdapter.isEnabled(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return decoratedAdapter.areAllItemsEnabled();
    }

    /**
     * The list observes the wrapped adapter, so its notifyDataSetChanged reaches the list.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        decoratedAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        decoratedAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public void notifyDataSetChanged() {
        decoratedAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        decoratedAdapter.notifyDataSetInvalidated();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (absListView == null) {
            throw new IllegalStateException("Call setAbsListView() on this AnimationAdapter before setAdapter()");
        }
        if (convertView != null) {
            int key = convertView.hashCode();
            Animator running = animators.get(key);
            if (running != null && animatedPositions.get(key) != position) {
                // The view is reused for another row: finish its animation first.
                running.end();
                animators.remove(key);
                animatedPositions.remove(key);
            }
        }

        View itemView = decoratedAdapter.getView(position, convertView, parent);
        if (position > lastAnimatedPosition) {
            animateView(position, parent, itemView);
            lastAnimatedPosition = position;
        }
        return itemView;
    }

    private void animateView(int position, ViewGroup parent, View view) {
        if (animationStartMillis == -1) {
            animationStartMillis = System.currentTimeMillis();
        }
        ViewHelper.setAlpha(view, 0);

        Animator[] childAnimators = getAnimators(parent, view);
        Animator[] all = new Animator[childAnimators.length + 1];
        System.arraycopy(childAnimators, 0, all, 0, childAnimators.length);
        all[childAnimators.length] = ObjectAnimator.ofFloat(view, "alpha", 0, 1);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(all);
        set.setStartDelay(calculateAnimationDelay());
        set.setDuration(getAnimationDurationMillis());
        set.start();

        animators.put(view.hashCode(), set);
        animatedPositions.put(view.hashCode(), position);
    }

    /**
     * Rows of the first screen start one delay step after each other, counted from the first
     * animation; a row scrolled in later waits one step.
     */
    private long calculateAnimationDelay() {
        long delay;
        int visibleCount = absListView.getLastVisiblePosition() - absListView.getFirstVisiblePosition();
        if (visibleCount + 1 < lastAnimatedPosition) {
            delay = getAnimationDelayMillis();
        } else {
            long delaySinceStart = (lastAnimatedPosition + 1) * getAnimationDelayMillis();
            delay = animationStartMillis + INITIAL_DELAY_MILLIS + delaySinceStart - System.currentTimeMillis();
        }
        return Math.max(0, delay);
    }

    public abstract Animator[] getAnimators(ViewGroup parent, View view);

    protected abstract long getAnimationDelayMillis();

    protected abstract long getAnimationDurationMillis();
}
