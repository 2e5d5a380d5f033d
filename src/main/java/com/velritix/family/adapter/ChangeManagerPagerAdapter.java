/*
 * Shows users two per pager page, each as a row with avatar, name, phone and a choose flag, and
 * tracks which user the viewer picked through tranUser. instantiateItem builds a page through
 * addMemberView, which adds each row's flag view to chooseFlags, and destroyItem takes those flags
 * back out, so the list holds only flags of pages that are currently built. Tapping a row stores
 * that user, hides every tracked flag and then shows the tapped row's flag, so at most one visible
 * flag marks the selection. getTranUser exposes the pick to the caller.
 */
package com.velritix.family.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velritix.family.R;
import com.velritix.family.model.data.User;
import com.velritix.family.util.ImageLoaderUtils;
import com.velritix.family.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ChangeManagerPagerAdapter extends PagerAdapter {
    private List<User> users;
    private LayoutInflater inflater;

    private List<View> chooseFlags;
    private User tranUser;

    public ChangeManagerPagerAdapter(Context context, List<User> users) {
        this.users = users;
        this.inflater = LayoutInflater.from(context);
        chooseFlags = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // Page count comes from Util.getCeilNum with the user count and 2, paired with
        // instantiateItem showing two users per page.
        return Util.getCeilNum(users.size(), 2);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View view = inflater.inflate(R.layout.item_member_pager, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_member);
        // Page 1 covers indexes 2 and 3; with 3 users the i < users.size() check leaves that page
        // with only index 2.
        int start = position * 2;
        int end = start + 2;
        for (int i = start; i < end; i++) {
            if (i < users.size()) {
                addMemberView(layout, users.get(i));
            }
        }
        ((ViewPager) container).addView(view);
        return view;
    }

    private void addMemberView(LinearLayout memberLayout, final User user) {
        if (memberLayout == null || user == null) {
            return;
        }
        View view = inflater.inflate(R.layout.item_change_member, null);
        View managerUserView = view.findViewById(R.id.change_manager_user);
        final ImageView chooseFlag = (ImageView) view.findViewById(R.id.choose_flag);
        // Reference comparison, so a rebuilt page shows the flag only for the same User object
        // that was tapped, not for an equal copy.
        chooseFlag.setVisibility(user == tranUser ? View.VISIBLE : View.GONE);
        // Registered here so a tap on any other row, even on another built page, can hide this
        // flag.
        chooseFlags.add(chooseFlag);
        ImageView avatarView = (ImageView) view.findViewById(R.id.avatar);
        TextView nameView = (TextView) view.findViewById(R.id.name);
        TextView phoneView = (TextView) view.findViewById(R.id.phone);
        ImageLoaderUtils.displayAvatar(user.getAvatar(), avatarView);
        nameView.setText(user.getName());
        phoneView.setText(user.getPhone());
        managerUserView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide all flags before showing this one; in the reverse order the tapped row's
                // own flag would be hidden too.
                tranUser = user;
                hideChooseFlags();
                chooseFlag.setVisibility(View.VISIBLE);
            }
        });
        // Weight 1 on every row lets the two rows of a page split the layout's spare space evenly.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        view.setLayoutParams(params);
        memberLayout.addView(view);
    }

    /**
     * Null until the user taps a row.
     */
    public User getTranUser() {
        return tranUser;
    }

    private void hideChooseFlags() {
        if (chooseFlags == null || chooseFlags.isEmpty()) {
            return;
        }
        for (View view : chooseFlags) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // Each child of layout_member is one row from addMemberView; removing its flag keeps
        // chooseFlags from growing with views of destroyed pages.
        LinearLayout layout = (LinearLayout) ((View) object).findViewById(R.id.layout_member);
        if (layout != null) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                chooseFlags.remove(layout.getChildAt(i).findViewById(R.id.choose_flag));
            }
        }
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
