/*
 * Splits a list of strings into logical pages of five rows. getCount recomputes the paging on
 * every call: lists longer than five are sliced from currentPage, while shorter lists are shown
 * whole with pageItems pointing at the source list. getCount sets pageItems and paged, so it must
 * run before getView or setChangePage rely on them. setChangePage moves currentPage one step
 * within bounds and reloads the slice.
 */
package com.velritix.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velritix.family.R;
import com.velritix.family.util.Holders;

import java.util.ArrayList;
import java.util.List;

public class PagerListAdapter extends BaseAdapter {
	// 数据源
	private List<String> dataList;
	// 适配器显示数据源
	private List<String> pageItems;
	private LayoutInflater inflater;
	// 数据总数，用于分页计算
	private int dataSize;
	// 当前页，用于加载分页数据
	private int currentPage;
	// 每页显示5条数据
	private static final int PAGE_COUNT = 5;
	// 数据源是否被分页
	private boolean paged;

	public PagerListAdapter(List<String> data, Context context, int currentPage) {
		this.dataList = data;
		this.currentPage = currentPage;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		dataSize = dataList.size();
		int len = PAGE_COUNT;
		if (dataSize > PAGE_COUNT) {
			paged = true;
			loadPage(currentPage);
			// loadPage copies every item from the page start to the end, so the row count is
			// capped here; with 12 items, page 0 holds 12 but shows 5, and page 2 holds 2 and
			// shows 2.
			if (pageItems.size() <= PAGE_COUNT) {
				len = pageItems.size();
			}

		} else {
			paged = false;
			pageItems = dataList;
			len = pageItems.size();
		}
		return len;
	}

	// 加载从指定页开始的数据，显示条数由getCount限制
	private List<String> loadPage(int page) {
		// When the list is not paged, pageItems is the source list itself, so clearing it would
		// empty the data; a separate list is made first.
		if (pageItems == null || pageItems == dataList) {
			pageItems = new ArrayList<String>();
		}
		pageItems.clear();
		int start = page * PAGE_COUNT;
		for (int i = start; i < dataSize; i++) {
				pageItems.add(dataList.get(i));
		}
		return pageItems;
	}

	@Override
	public Object getItem(int position) {
		return pageItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String content = pageItems.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_skill_content, null);
			Holders.SkillContentHolder holder = new Holders.SkillContentHolder(convertView);
			holder.contentView.setText(content);
			convertView.setTag(holder);
		} else {
			Holders.SkillContentHolder holder = (Holders.SkillContentHolder) convertView
					.getTag();
			holder.contentView.setText(content);
		}
		return convertView;
	}

	/**
	 * Moves to the next page and returns false when already on the last page.
	 */
	public boolean autoCutPage() {
		return setChangePage(true);
	}

	// 分页操作逻辑
	public boolean setChangePage(boolean isNext) {
		boolean result = false;
		if (canChangePage(isNext)) {
			// Bounds are checked first, then the page changes only if the last getCount call found
			// more than five items.
			if (paged) {
				loadPage(advancePage(isNext));
				result = true;
			}
		}
		return result;
	}

	private int advancePage(boolean isNext) {
		if (isNext) {
			currentPage = currentPage + 1;
		} else {
			currentPage = currentPage - 1;
		}
		return currentPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	private int getPageCount() {
		int size = dataList.size();
		// Ceiling division: 12 items make 3 pages, and 10 items make 2.
		return size % PAGE_COUNT == 0 ? size / PAGE_COUNT : size / PAGE_COUNT
				+ 1;
	}

	// 检测是否能进行逻辑页的切换
	private boolean canChangePage(boolean isNext) {
		// Refuses only two cases, moving forward from the last page and moving back from page 0;
		// every other move is allowed.
		return (getPageCount() - 1 == currentPage && isNext) ? false
				: (!(currentPage == 0 && !isNext) ? true : false);
	}

}
