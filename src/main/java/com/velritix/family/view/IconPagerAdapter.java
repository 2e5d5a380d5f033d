package com.velritix.family.view;

/**
 * Supplies a page count and an icon resource id for each page index.
 */
public interface IconPagerAdapter {
	int getCount();
	int getIconResId(int index);
}
