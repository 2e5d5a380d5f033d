package com.velritix.family.reminder.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.velritix.family.R;
import com.velritix.family.Statistics;
import com.velritix.family.dialog.ProgressView;
import com.velritix.family.model.DeleteTimeReminderReq;
import com.velritix.family.model.SwitchTimeReminderStatusReq;
import com.velritix.family.model.data.TimeReminderData;
import com.velritix.family.reminder.EditTimeReminderActivity;
import com.velritix.family.reminder.TimeReminderActivity;
import com.velritix.family.task.DeleteTimeReminderTask;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.task.SwitchTimeReminderStatusTask;
import com.velritix.family.util.Holders;
import com.velritix.family.util.TaskUtils;
import com.velritix.family.util.Toaster;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of my reminders: time, content and an on/off switch. A tap opens the reminder for editing.
 * In edit mode each row shows a checkbox, and deleteMsg deletes the checked reminders.
 */
public class TimeReminderAdapterTwo extends BaseAdapter {
	private Context context;
	private final LayoutInflater inflater;
	private List<TimeReminderData> reminders;
	private boolean editMode = false;
	/**
	 * Keys are checked positions, values always true, so the size is the checked count.
	 */
	private Map<Integer, Boolean> checkedPositions;
	private List<TimeReminderData> checkedReminders;
	private CheckStateChangedListener checkStateListener;
	private OnRefreshListListener refreshListListener;

	public TimeReminderAdapterTwo(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		checkedPositions = new HashMap<Integer, Boolean>();
		checkedReminders = new ArrayList<TimeReminderData>();
	}

	/**
	 * The list is held as given, not copied.
	 */
	public void setData(List<TimeReminderData> reminders) {
		this.reminders = reminders;
	}

	@Override
	public int getCount() {
		return reminders == null ? 0 : reminders.size();
	}

	@Override
	public Object getItem(int position) {
		return reminders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holders.TimeReminderHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_time_reminder, parent, false);
			holder = new Holders.TimeReminderHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holders.TimeReminderHolder) convertView.getTag();
		}
		final TimeReminderData data = reminders.get(position);
		holder.timeReminderTitle.setText(data.getTimer());
		holder.timeReminderContent.setText(data.getContent());

		holder.timeReminderSwitch.setChecked(data.getStatus() == 1);
		holder.timeReminderSwitch.setVisibility(editMode ? View.GONE : View.VISIBLE);
		final CheckBox switchView = holder.timeReminderSwitch;
		switchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchStatus(data, switchView);
			}
		});

		holder.checkBox.setChecked(isPositionChecked(position));
		holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleChecked(position, data);
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!editMode) {
					editReminder(data);
				}
			}
		});
		return convertView;
	}

	private void editReminder(TimeReminderData data) {
		Intent edit = new Intent(context, EditTimeReminderActivity.class);
		edit.putExtra("EXTRA_LAUNCHER_FROM", TimeReminderActivity.LAUNCHER_FROM_REMINDER_LIST);
		Bundle bundle = new Bundle();
		bundle.putSerializable("EXTRA_TIME_REMINDER_DATA", data);
		edit.putExtras(bundle);
		context.startActivity(edit);
	}

	/**
	 * The switch shows the new state at once; a failed request puts it back.
	 */
	private void switchStatus(final TimeReminderData data, final CheckBox switchView) {
		final int status = switchView.isChecked() ? 1 : 0;
		MobclickAgent.onEvent(context, status == 1 ? Statistics.FUNCTION_REMIND_SWITCH_ON
				: Statistics.FUNCTION_REMIND_SWITCH_OFF);
		SwitchTimeReminderStatusReq req = new SwitchTimeReminderStatusReq();
		req.setId(data.getId());
		req.setStatus(status);
		TaskUtils.execute(new SwitchTimeReminderStatusTask(context, new OnTaskExecuteListener() {
			@Override
			public void onSucceed(Object result) {
				super.onSucceed(result);
				data.setStatus(status);
			}

			@Override
			public void onFailed(Throwable t) {
				super.onFailed(t);
				Toaster.show(R.string.remind_save_fail);
				notifyDataSetChanged();
			}
		}), req);
	}

	private boolean isPositionChecked(int position) {
		Boolean checked = checkedPositions.get(position);
		return checked != null && checked;
	}

	private void toggleChecked(int position, TimeReminderData data) {
		boolean isChecked = isPositionChecked(position);
		if (isChecked) {
			checkedReminders.remove(data);
			checkedPositions.remove(position);
		} else {
			checkedPositions.put(position, true);
			checkedReminders.add(data);
		}
		notifyCheckedCount(!isChecked);
	}

	/**
	 * Tells the listener only on the first check (true) and the last uncheck (false).
	 */
	private void notifyCheckedCount(boolean check) {
		int count = checkedPositions.size();
		if (checkStateListener == null) {
			return;
		}
		if (check && count == 1) {
			checkStateListener.changed(true);
		} else if (!check && count == 0) {
			checkStateListener.changed(false);
		}
	}

	private void clearChecked() {
		boolean hadChecked = !checkedPositions.isEmpty();
		checkedPositions.clear();
		checkedReminders.clear();
		if (hadChecked && checkStateListener != null) {
			checkStateListener.changed(false);
		}
	}

	public void setEditMsgList() {
		editMode = true;
		notifyDataSetChanged();
	}

	public void cancelEditMsgList() {
		editMode = false;
		clearChecked();
		notifyDataSetChanged();
	}

	public int getCheckSize() {
		return checkedPositions.size();
	}

	/**
	 * Deletes every checked reminder in one request; does nothing when nothing is checked. On
	 * success the checks are cleared and the list is reloaded.
	 */
	public void deleteMsg() {
		if (checkedReminders.isEmpty()) {
			return;
		}
		List<Integer> ids = new ArrayList<Integer>();
		for (TimeReminderData data : checkedReminders) {
			ids.add(data.getId());
		}
		DeleteTimeReminderReq req = new DeleteTimeReminderReq();
		req.setIds(ids);
		TaskUtils.execute(new DeleteTimeReminderTask(context, new OnTaskExecuteListener() {

			ProgressView progressView = new ProgressView(context, R.string.deleting_remind);

			@Override
			public void onPreExecute() {
				super.onPreExecute();
				progressView.show();
			}

			@Override
			public void onSucceed(Object result) {
				super.onSucceed(result);
				progressView.hide();
				Toaster.show(R.string.delete_remind_suc);
				clearChecked();
				if (refreshListListener != null) {
					refreshListListener.refreshReminderList();
				}
			}

			@Override
			public void onFailed(Throwable t) {
				super.onFailed(t);
				progressView.hide();
				Toaster.show(R.string.delete_remind_fail);
			}
		}), req);
	}

	public void setOnCheckStateChangedListener(CheckStateChangedListener listener) {
		this.checkStateListener = listener;
	}

	public void setOnRefreshListListener(OnRefreshListListener listener) {
		this.refreshListListener = listener;
	}

	/**
	 * checked is true when the first row is checked and false when none is left.
	 */
	public interface CheckStateChangedListener {
		void changed(boolean checked);
	}

	/**
	 * Asks the owner to reload the list from its first page.
	 */
	public interface OnRefreshListListener {
		void refreshReminderList();
	}
}
