/*
 * Shows question and answer rows, and in edit mode adds a checkbox to each row. A click toggles
 * the row in checkedMap, keyed by position, and in checkedData, which holds the items, keeping
 * both in step. The listener hears true when the selection goes from none to one and false when it
 * drops back to none. setEditModle clears the selection and refreshes. The refresh runs only on
 * the main thread and is otherwise just logged.
 */
package com.velritix.family.adapter;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.velritix.family.R;
import com.velritix.family.model.data.ResponseListData;
import com.velritix.family.util.Holders;
import com.velritix.family.util.MLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueAndAnsAdapter extends BaseAdapter {
	private OnCheckChangeListener checkChangeListener;
	private boolean editMode = false;
	private List<ResponseListData> dataList;
	private final LayoutInflater inflater;
	private Map<Integer, Boolean> checkedMap;// 选中的位置
	@SuppressWarnings("unused")
	private Context context;
	private List<ResponseListData> checkedData;

	public QueAndAnsAdapter(Context context, List<ResponseListData> dataList) {
		this.dataList = dataList;
		this.context = context;
		checkedMap = new HashMap<Integer, Boolean>();
		checkedData = new ArrayList<ResponseListData>();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	public int getCheckSize() {
		return checkedMap.size();
	}

	public void cancelCheckItem() {
		clearCollection();
		notifyDataSetChanged();
	}

	public void clearCollection() {
		// Both collections change together in toggleItem, so an empty map means the item list is
		// empty too.
		if (checkedMap == null || checkedMap.isEmpty()) {
			return;
		}
		checkedMap.clear();
		checkedData.clear();
	}

	/**
	 * A position with no entry makes get return null, and unboxing that throws; the catch turns it
	 * into false.
	 */
	private boolean isChecked(int position) {
		boolean result = false;
		try {
			result = checkedMap.get(position);
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ResponseListData data = dataList.get(position);
		Holders.QueAndAnsHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_que_and_ans, null);
			holder = new Holders.QueAndAnsHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holders.QueAndAnsHolder) convertView.getTag();
		}
		holder.question.setText(data.getQuestion());
		holder.answer.setText(data.getResponse());
		if (editMode) {
			holder.checkItem.setVisibility(View.VISIBLE);
			// The box state is reapplied from the map each time, because a recycled row keeps the
			// state of its previous item.
			holder.checkItem.setChecked(isChecked(position));
		} else {
			holder.checkItem.setVisibility(View.GONE);
		}
		// The click listener is rebound on every call, so the position and data it captures match
		// the row now shown.
		bindCheckListener(holder.checkItem, data, position);
		return convertView;
	}

	private void bindCheckListener(CheckBox checkBox,
			final ResponseListData data, final int position) {
		if (null == checkBox) {
			return;
		}
		checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				toggleItem(position, data);
			}
		});
	}

	private void toggleItem(int position, ResponseListData data) {
		boolean checked = isChecked(position);
		// The map only ever holds true; unchecking removes the entry, so the map size equals the
		// number of selected rows.
		if (checked) {
			checkedData.remove(data);
			checkedMap.remove(position);
		} else {
			checkedMap.put(position, !checked);
			checkedData.add(data);
		}
		dispatchCheckChange(!checked);
	}

	/**
	 * Returns the adapter's own list, so later toggles and clears change what the caller holds.
	 */
	public List<ResponseListData> getMsgDataList() {
		return checkedData;
	}

	private void dispatchCheckChange(boolean isCheck) {
		int cheakSize = checkedMap.size();
		// For example, checking the first row makes the size 1 and sends true; checking a second
		// row sends nothing; unchecking back to 0 sends false.
		if (isCheck && cheakSize == 1 && checkChangeListener != null) {
			checkChangeListener.onChang(true);
		} else if (!isCheck && cheakSize == 0 && checkChangeListener != null) {
			checkChangeListener.onChang(false);
		}
	}

	/**
	 * Swaps the list without refreshing, so the caller must notify; selections are keyed by
	 * position and are kept as they are.
	 */
	public void setShowDatas(List<ResponseListData> dataList) {
		this.dataList = dataList;
	}

	public void setEditModle(boolean editMode) {
		this.editMode = editMode;
		cancelCheckItem();
	}

	public void setOnCheckChangeListener(OnCheckChangeListener listener) {
		this.checkChangeListener = listener;
	}

	public interface OnCheckChangeListener {
		void onChang(boolean onCheak);
	}

	@Override
	public void notifyDataSetChanged() {
		// Off the main thread the refresh is skipped, so cancelCheckItem called there clears the
		// selection without redrawing.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			MLog.loge("call notifyDataSetChanged() in not main thread,break");
		} else {
			super.notifyDataSetChanged();
		}
	}
}
