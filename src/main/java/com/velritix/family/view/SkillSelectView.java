/*
 * Horizontal gallery of Skill items built on CustomGalleryViewBase, with no add entry and no
 * initial selection. An item counts as current only through its own isCurrent() flag. Each item
 * shows a name and image. Tapping the image of the current skill finishes the host Activity, and
 * tapping any other image passes the tap on to the item view. Highlight refreshes are forwarded to
 * an optional OnRefleshItemListener.
 */
package com.velritix.family.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.velritix.family.R;
import com.velritix.family.model.Skill;
import com.velritix.family.util.Holders;

public class SkillSelectView extends CustomGalleryViewBase<Skill> {

    private OnRefleshItemListener refreshItemListener;

    public SkillSelectView(Context context) {
        this(context, null);
    }

    public SkillSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clears the background of the base class's gallery layout.
        mHsLayoutMaster.setBackgroundDrawable(null);
    }

    @Override
    public boolean needAdd() {
        return false;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_skill;
    }

    @Override
    public boolean isCurrentSelectedItem(Skill item, Skill currentSelectItem) {
        if (item.isCurrent())
            return true;
        return false;
    }

    @Override
    public Skill getInitSelectedItem() {
        return null;
    }

    @Override
    public Holders.GalleryHolderBase<Skill> getItemHolder(View view) {
        // Reuses the holder stored in the tag, and creates and stores one on first use.
        Holders.SkillHolder holder = (Holders.SkillHolder) view.getTag();
        if (holder == null) {
            holder = new Holders.SkillHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    @Override
    public void updateView(final View view, final Skill skill) {

        final Holders.SkillHolder holder = (Holders.SkillHolder) getItemHolder(view);
        holder.titleTV.setText(skill.getName());
        holder.avaterIV.setImageResource(skill.getResId());
        holder.data = skill;
        holder.avaterIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (skill.isCurrent()) {
                    ((Activity) getContext()).finish();
                } else {
                    // Passes the tap to whatever click listener the item view has.
                    view.performClick();
                }
            }
        });
        view.setTag(holder);

    }

    public void setReflshItemLis(OnRefleshItemListener listener) {
        this.refreshItemListener = listener;
    }

    public interface OnRefleshItemListener {
        void onRefleshItem(boolean isSelected, View view);
    }

    @Override
    public void refleshItemView(boolean isSelected, View view) {
        // With no listener set, refreshes do nothing.
        if (refreshItemListener != null) {
            refreshItemListener.onRefleshItem(isSelected, view);
        }
    }


}
