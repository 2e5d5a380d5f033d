/*
 * Holds the items behind a flow layout of tags and a set of selected positions, and leaves
 * building each item's view to a subclass through getView. Selection changes reach the layout
 * through a ChangeListener that it registers, so notifyDataChanged needs that listener set first.
 */
package com.velritix.family.view;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public abstract class TagAdapter<T> {
    private List<T> items;
    private HashSet<Integer> selectedPositions = new HashSet<Integer>();
    private ChangeListener listener;

    public TagAdapter(List<T> items) {
        this.items = items;
    }

    public TagAdapter(T[] items) {
        this.items = new ArrayList<T>(Arrays.asList(items));
    }

    void setChangeListener(ChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Adds to the existing selection without clearing it. Repeated positions collapse into one
     * entry in the set, and the listener is called afterwards.
     */
    public void setSelectedList(int... poses) {
        for (int i = 0; i < poses.length; i++) {
            selectedPositions.add(poses[i]);
        }
        notifyDataChanged();
    }

    HashSet<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public int getCount(){
        return items == null ? 0 : items.size();
    }

    public void notifyDataChanged() {
        listener.onChanged();
    }

    /**
     * Only replaces the backing list; no listener is called here.
     */
    public void notifyDataChanged(List<T> items) {
        this.items = items;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    interface ChangeListener {
        void onChanged();
    }
}
