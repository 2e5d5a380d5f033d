/*
 * Serves a fixed list of fragments to a ViewPager, one page per list entry.
 */
package com.velritix.family.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class SkillContentPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public SkillContentPagerAdapter(FragmentManager fm,
			List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Each call replaces the fragment's arguments with a bundle holding its page index under
		// "params".
		Bundle bundle = new Bundle();
		bundle.putInt("params", position);
		fragments.get(position).setArguments(bundle);
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

}
