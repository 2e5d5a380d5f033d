package com.velritix.family.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;

/**
 * 标签流式布局：子view由TagAdapter生成，点击某个标签时通知OnTagClickListener。
 * The adapter's views are added as they are, so the view passed to the listener is the one the
 * adapter returned (with any tag the adapter set on it).
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.ChangeListener {

    private TagAdapter tagAdapter;
    private OnTagClickListener onTagClickListener;

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(TagAdapter adapter) {
        tagAdapter = adapter;
        tagAdapter.setChangeListener(this);
        onChanged();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    /**
     * Rebuilds every tag view from the adapter; selected positions get the selected state.
     */
    @Override
    public void onChanged() {
        removeAllViews();
        if (tagAdapter == null) {
            return;
        }
        HashSet<Integer> selected = tagAdapter.getSelectedPositions();
        int count = tagAdapter.getCount();
        for (int i = 0; i < count; i++) {
            final View tagView = tagAdapter.getView(this, i, tagAdapter.getItem(i));
            final int position = i;
            tagView.setSelected(selected.contains(i));
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(tagView, position, TagFlowLayout.this);
                    }
                }
            });
            addView(tagView);
        }
    }
}
