/*
 * Lists one image per drawable resource id, and reuses row views through a holder kept in each
 * view's tag.
 */
package com.velritix.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velritix.family.R;
import com.velritix.family.util.Holders;

import java.util.List;

public class HelpUseIllustListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Integer> illustrationIds;

	public HelpUseIllustListAdapter(List<Integer> illustrationIds,
			Context context) {
		this.illustrationIds = illustrationIds;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.illustrationIds.size();
	}

	@Override
	public Object getItem(int index) {
		return illustrationIds.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position doubles as the row id, because the ids in the list may repeat.
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		int illustrationId = this.illustrationIds.get(index);
		// Both branches set the image, because a recycled row still shows whatever image its
		// previous item had.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_help_user_illsetr,
					null);
			Holders.HelpUserIllsetrHolder holder = new Holders.HelpUserIllsetrHolder(
					convertView);
			holder.illusetrateImage.setImageResource(illustrationId);
			convertView.setTag(holder);
		}
		else {
			Holders.HelpUserIllsetrHolder holder = (Holders.HelpUserIllsetrHolder) convertView
					.getTag();
			holder.illusetrateImage.setImageResource(illustrationId);
		}

		return convertView;
	}

}
