/*
 * Feeds a ViewPager with one inflated page per Guide. instantiateItem fills in the title, image
 * and optional message, adds the page to the container, and then raises two running maximum
 * heights. Both maxima are taken from the height of the same graphic area. After that it calls the
 * optional listener, so callers can read getDialogTopHeight and getDialogBottomHeight once a page
 * exists.
 */
package com.velritix.family.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritix.family.R;
import com.velritix.family.model.data.Guide;
import com.velritix.family.util.Util;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {
	private List<Guide> guides;
	private LayoutInflater inflater;
	private PageAdapterInitComp initCompListener;
	private int dialogTopHeight;
	private int dialogBottomHeight;

	public GuidePagerAdapter(Context context, List<Guide> guides) {
		this.guides = guides;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return guides.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as the key object, so a plain identity
		// check matches a view to its key.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(View container, int position) {

		View view = inflater.inflate(R.layout.item_guide, null);
		Guide guide = guides.get(position);
		TextView title = (TextView) view.findViewById(R.id.title);
		View graphic = view.findViewById(R.id.layout_guide_graphic);
		ImageView graphicImage = (ImageView) view
				.findViewById(R.id.guide_graphic);
		TextView messageTv = (TextView) view.findViewById(R.id.message);
		title.setText(guide.getShowTitle());
		graphicImage.setImageResource(guide.getShowDrawId());
		// A message id of 0 means the guide has no message, so the TextView is hidden instead of
		// being given resource 0.
		if (guide.getShowStrId() == 0) {
			messageTv.setVisibility(View.GONE);
		} else {
			messageTv.setText(guide.getShowStrId());
		}
		((ViewPager) container).addView(view);
		// Keeps the largest height seen across all pages created so far; since the fields start at
		// 0, the first page simply sets them.
		dialogTopHeight = dialogTopHeight > Util.getViewHeight(graphic) ? dialogTopHeight
				: Util.getViewHeight(graphic);
		dialogBottomHeight = dialogBottomHeight > Util.getViewHeight(graphic) ? dialogBottomHeight
				: Util.getViewHeight(graphic);
		// The listener fires once for every page that is created, not once for the whole pager.
		if (initCompListener != null) {
			initCompListener.complate();
		}
		return view;
	}

	public int getDialogTopHeight() {
		return dialogTopHeight;
	}

	public int getDialogBottomHeight() {
		return dialogBottomHeight;
	}

	public void setmInitCompLis(PageAdapterInitComp initCompLis) {
		this.initCompListener = initCompLis;
	}

	public interface PageAdapterInitComp {
		public void complate();
	}

}
