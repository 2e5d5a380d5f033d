package com.velritix.family.reminder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velritix.family.R;
import com.velritix.family.model.data.TimeReminderTemplate;
import com.velritix.family.util.Holders;

import java.util.List;

/**
 * Rows of reminder templates ("发现"); a tap is handled by the list's item click listener.
 */
public class TimeReminderAdapterOne extends BaseAdapter {
	private List<TimeReminderTemplate> templates;
	private final LayoutInflater inflater;

	public TimeReminderAdapterOne(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The list is held as given, not copied.
	 */
	public void setData(List<TimeReminderTemplate> templates) {
		this.templates = templates;
	}

	@Override
	public int getCount() {
		return templates == null ? 0 : templates.size();
	}

	@Override
	public Object getItem(int position) {
		return templates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holders.TimeReminderHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_time_reminder_template, parent, false);
			holder = new Holders.TimeReminderHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holders.TimeReminderHolder) convertView.getTag();
		}
		holder.timeReminderContent.setText(templates.get(position).getContent());
		return convertView;
	}
}
