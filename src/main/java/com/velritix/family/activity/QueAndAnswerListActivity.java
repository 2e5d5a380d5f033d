/*
 * Shows a paged, per-user list of ResponseListData items. The first page comes from a local cache,
 * then from the server via ResponseListTask, and pull-to-refresh and load-more fetch pages of 20.
 * After the first layout pass, setupList attaches the adapter, shows cached items, then calls
 * refresh, which runs loadResponses. dataList, loadOffset and editMode are shared by the load,
 * delete and edit-mode paths. Edit mode shows a delete bar whose checked items are removed through
 * DelResponseTask. ActivityHandler shows guide overlays a short delay after a load succeeds or
 * fails.
 */
package com.velritix.family.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velritix.family.BaseActivity;
import com.velritix.family.R;
import com.velritix.family.adapter.QueAndAnsAdapter;
import com.velritix.family.model.ResponseDelReq;
import com.velritix.family.model.ResponseListReq;
import com.velritix.family.model.ResponseListRsp;
import com.velritix.family.model.data.ErrorCodeData;
import com.velritix.family.model.data.ResponseListData;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.task.DelResponseTask;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.task.ResponseListTask;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.DBUtil;
import com.velritix.family.util.GuideUtil;
import com.velritix.family.util.IntentUtil;
import com.velritix.family.util.TaskUtils;
import com.velritix.family.util.Toaster;
import com.velritix.family.util.Util;
import com.velritix.family.view.RefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueAndAnswerListActivity extends BaseActivity implements View.OnClickListener {
	private ListView listView;

	private View emptyView;
	private View deleteLayout;

	/**
	 * True while the delete bar is shown; showAddButton and hideAddButton do nothing while it is
	 * set.
	 */
	private boolean editMode = false;

	private QueAndAnsAdapter adapter;
	/**
	 * Loads and deletes change this list in place with clear, addAll and remove, and it is also
	 * the list the adapter is built with in setupList.
	 */
	private ArrayList<ResponseListData> dataList;

	private RefreshLayout refreshLayout;

	/**
	 * Count of items held, sent as the start of the next page request. Example: a refresh
	 * returning 20 sets it to 20, a load-more returning 15 raises it to 35, and deleting 2 items
	 * lowers it to 33.
	 */
	private int loadOffset;

	private View addButton;
	private TextView editButton;
	private TextView deleteButton;

	/**
	 * Holds the activity only weakly, and onDestroy clears its queue so pending guide messages
	 * cannot run later.
	 */
	private final ActivityHandler handler = new ActivityHandler(this);

	private GuideUtil guideUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Failures while inflating or wiring views are printed and reported to analytics instead
		// of crashing the activity.
		try {
			setContentView(R.layout.act_que_and_ans_list);
			initViews();
			initTitleBar();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onEvent(this, "diy_enter");
	}

	private void initViews() {
		final View rootView = findViewById(R.id.root_container);
		listView = (ListView) findViewById(R.id.list);

		refreshLayout = (RefreshLayout) findViewById(R.id.swipe);
		emptyView = findViewById(R.id.msg_empty);
		deleteLayout = findViewById(R.id.layout_delete_msg);
		addButton = findViewById(R.id.add_diy);
		addButton.setOnClickListener(this);
		deleteButton = (TextView) findViewById(R.id.delete_msg);
		deleteButton.setOnClickListener(this);

		refreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
		refreshLayout.setColorSchemeResources(R.color.refresh_color, R.color.refresh_color);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				loadMore();
			}
		});
		// The listener removes itself first so that the spinner and setupList start only once,
		// after the first layout pass.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// removeOnGlobalLayoutListener exists from API 16; older devices need the
				// deprecated name.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				refreshLayout.setRefreshing(true);
				setupList();

			}
		});
	}

	private void initTitleBar() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.title_response_list);
		title.setVisibility(View.VISIBLE);
		editButton = (TextView) findViewById(R.id.butn_right);
		editButton.setText(R.string.msg_edit);
		editButton.setVisibility(View.VISIBLE);
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// exitEditMode must clear editMode before showAddButton runs, or the slide-back
				// animation would be skipped. enterEditMode may return without entering edit mode
				// when the list is empty, so editMode is checked again.
				if (editMode)  {
					exitEditMode();
					showAddButton();
				} else {
					enterEditMode();
					if (editMode) {
						hideAddButton();
					}
				}
			}
		});
		ImageView backButton = (ImageView) findViewById(R.id.butn_left);
		backButton.setImageResource(R.drawable.sel_butn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Called from the adapter's check-change callback and reset to disabled after a successful
	 * delete.
	 */
	private void updateDeleteButton(boolean isEnabled) {
		if (isEnabled) {
			deleteButton.setBackgroundResource(R.drawable.btn_edit_del_n);
			deleteButton.setClickable(true);
		} else {
			deleteButton.setBackgroundResource(R.drawable.btn_edit_del_d);
			deleteButton.setClickable(false);
		}
	}

	private void enterEditMode() {
		// With no items there is nothing to select, so no view state changes.
		if (dataList == null || dataList.isEmpty()) {
			return;
		}
		editMode = true;
		addButton.setVisibility(View.GONE);
		deleteLayout.setVisibility(View.VISIBLE);
		editButton.setText(R.string.butn_cancel);
		adapter.setEditModle(true);
	}

	private void exitEditMode() {
		editMode = false;
		deleteLayout.setVisibility(View.GONE);
		addButton.setVisibility(View.VISIBLE);
		editButton.setText(R.string.msg_edit);
		adapter.setEditModle(false);
	}

	/**
	 * Builds the adapter once and shows cached items at once. It then starts a server refresh, so
	 * the cached rows are replaced when the first page arrives.
	 */
	private void setupList() {
		try {
			if (dataList == null || dataList.isEmpty()) {
				dataList = new ArrayList<ResponseListData>();
			}
			if (adapter == null) {
				adapter = new QueAndAnsAdapter(getApplicationContext(), dataList);
				adapter.setOnCheckChangeListener(new QueAndAnsAdapter.OnCheckChangeListener() {
					@Override
					public void onChang(boolean isAvailable) {
						updateDeleteButton(isAvailable);
					}
				});
			}
			listView.setAdapter(adapter);
			loadCachedResponses();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						// The click position indexes straight into dataList. Any exception here,
						// such as an index past the list end, is ignored.
						ResponseListData data = dataList.get(position);
						IntentUtil.startQueAndAnsActivity(QueAndAnswerListActivity.this, data);

					} catch (Exception e) {
					}
				}
			});

			// The add button slides away while a finger is on the list and returns on release or
			// cancel. Returning false lets the list still scroll and handle item clicks.
			listView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							hideAddButton();
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							showAddButton();
							break;
					}
					return false;
				}
			});
			refresh();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	public void refresh() {
		try {
			if (refreshLayout != null) {
				// While a load-more is running, a pull-to-refresh only hides its spinner and
				// starts no second request.
				if (refreshLayout.isLoading()) {
					refreshLayout.setRefreshing(false);
				} else {
					loadResponses(false);
					refreshLayout.setCanLoad(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	private void loadMore() {
		loadResponses(true);
	}

	/**
	 * A refresh resets the offset so the request asks for the first page; a load-more continues
	 * from loadOffset.
	 */
	private void loadResponses(final boolean isLoadMore) {
		try {
			if (!isLoadMore) {
				loadOffset = 0;
			}
			ResponseListReq req = new ResponseListReq();
			req.setStart(loadOffset);
			// page size
			req.setCount(20);

			OnTaskExecuteListener listener = new OnTaskExecuteListener() {
				@Override
				public void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				public void onSucceed(Object result) {
					super.onSucceed(result);
					try {
						emptyView.setVisibility(View.GONE);
						refreshLayout.setRefreshing(false);
						refreshLayout.setLoading(false);
						ResponseListRsp rsp = (ResponseListRsp) result;
						// A null response, missing data or an empty page are all turned into an
						// ApiException with code -1000 and passed to onFailed. That path stops the
						// spinners and shows the toast, and it shows the empty view if nothing is
						// held.
						if (rsp == null) {
							ApiException exception = new ApiException();
							exception.setErrorCode(-1000);
							onFailed(exception);
							return;
						}
						ResponseListRsp.ResponseList data = rsp.getData();
						if (data == null) {
							ApiException exception = new ApiException();
							exception.setErrorCode(-1000);
							onFailed(exception);
							return;
						}
						List<ResponseListData> responseListDatas = data.getResponseListDatas();
						if (responseListDatas == null || responseListDatas.isEmpty()) {
							ApiException exception = new ApiException();
							exception.setErrorCode(-1000);
							onFailed(exception);
							return;
						}
						// A load-more appends and advances the offset; a refresh replaces the
						// whole list and sets the offset to the page size.
						if (isLoadMore) {
							loadOffset += responseListDatas.size();
							dataList.addAll(responseListDatas);
						} else {
							loadOffset = responseListDatas.size();
							dataList.clear();
							dataList.addAll(responseListDatas);
						}
						adapter.setShowDatas(dataList);
						adapter.notifyDataSetChanged();
						// Only first-page results are cached, so a refresh stores at most one page
						// for the current user.
						if (!isLoadMore) {
							saveCachedResponses(responseListDatas);
						}
						// Message 258 schedules the card guide unless DBUtil.isDiyCardGuide()
						// returns true; the failure path sends 257 for the add guide in the same
						// way.
						if (!DBUtil.isDiyCardGuide()) {
							// show the card guide
							handler.sendEmptyMessage(258);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailed(Throwable error) {
					super.onFailed(error);
					try {
						refreshLayout.setRefreshing(false);
						refreshLayout.setLoading(false);
						if (dataList == null || dataList.isEmpty()) {
							emptyView.setVisibility(View.VISIBLE);
						}

						// Without an ApiException a generic string is shown. Otherwise the message
						// mapped from the error code is used, or the server's description when the
						// mapped message is empty.
						ApiException exception = Util.getApiException(error);
						if (null == exception) {
							Toaster.show(R.string.get_data_fail);
						}else{
							String desc = ErrorCodeData.getErrorMsg(exception.getErrorCode());
							if (TextUtils.isEmpty(desc)){
								Toaster.show(exception.getErrorDesc());
							}else {
								Toaster.show(desc);
							}
						}

						if (!DBUtil.isDiyAddGuide()) {
							// show the add guide
							handler.sendEmptyMessage(257);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			TaskUtils.execute(new ResponseListTask(getApplicationContext(), listener), req);
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * Replaces the list contents with the current user's cached items and sets loadOffset to their
	 * count, so a later load-more starts after them. With no cache, the list and empty view are
	 * left as they are.
	 */
	private void loadCachedResponses() {
		try {
			List<ResponseListData> list = getCachedResponses();
			if (list != null) {
				emptyView.setVisibility(View.GONE);
				if (dataList == null) {
					dataList = new ArrayList<ResponseListData>();
				}
				dataList.clear();
				dataList.addAll(list);
				loadOffset = dataList.size();
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * Returns null when no map is stored, when there is no entry for the current master id, or
	 * when reading fails.
	 */
	private List<ResponseListData> getCachedResponses() {
		List<ResponseListData> result = null;
		try {
			Map<String, List<ResponseListData>> map = AccountUtil.getResponseMap();
			if (map != null) {
				String userId = AccountUtil.getCurrentMasterId();
				result = map.get(userId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
		return result;
	}

	/**
	 * Read-modify-write of the per-user map. If reading fails, a new map is used, and the map
	 * passed to setResponseMap then holds only this user's entry.
	 */
	private void saveCachedResponses(List<ResponseListData> list) {
		Map<String, List<ResponseListData>> map = null;
		try {
			map = AccountUtil.getResponseMap();
		} catch (Exception e) {

		}
		try {
			if (map == null) {
				map = new HashMap<String, List<ResponseListData>>();
			}
			String userId = AccountUtil.getCurrentMasterId();
			map.put(userId, list);
			AccountUtil.setResponseMap(map);
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 200: reload from the cache, 201: reload from the server
		if (requestCode == 0 && resultCode == 200) {
			loadCachedResponses();
		} else if (requestCode == 0 && resultCode == 201) {
			refreshLayout.setRefreshing(true);
			loadResponses(false);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
				case R.id.delete_msg:
					try {
						// Sends whatever list the adapter returns; a null or empty list makes
						// deleteResponses return without a request.
						deleteResponses(adapter.getMsgDataList());
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case R.id.add_diy:
					// Passing null opens the same screen used for an item click, but with no item.
					IntentUtil.startQueAndAnsActivity(this, null);
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * The parameter shadows the field, so the callbacks reach the shown list through
	 * QueAndAnswerListActivity.this.dataList.
	 */
	private void deleteResponses(final List<ResponseListData> dataList) {
		try {
			if (dataList == null || dataList.isEmpty()) {
				return;
			}
			List<Integer> idList = new ArrayList<Integer>();
			for (ResponseListData data : dataList) {
				idList.add(data.getId());
			}
			ResponseDelReq req = new ResponseDelReq();
			req.setId(idList);

			OnTaskExecuteListener listener = new OnTaskExecuteListener() {
				@Override
				public void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				public void onSucceed(Object result) {
					super.onSucceed(result);
					MobclickAgent.onEvent(QueAndAnswerListActivity.this, "diy_delete");
					// Each deleted item is removed from the shown list, and the offset drops only
					// when a removal happened and never below zero. Example: with 40 loaded,
					// deleting 2 leaves an offset of 38, so the next page starts after the
					// remaining rows.
					for (ResponseListData compareData : dataList) {
						if (QueAndAnswerListActivity.this.dataList.remove(compareData) && loadOffset > 0) {
							loadOffset--;
						}
					}
					adapter.clearCollection();
					adapter.setShowDatas(QueAndAnswerListActivity.this.dataList);
					updateDeleteButton(false);
					adapter.cancelCheckItem();

					// Rewrites the cache with the whole remaining list, which can be longer than
					// one page after load-more.
					saveCachedResponses(QueAndAnswerListActivity.this.dataList);

					// When nothing is left, edit mode is closed before showAddButton, so the
					// button can slide back.
					if (QueAndAnswerListActivity.this.dataList.isEmpty()) {
						emptyView.setVisibility(View.VISIBLE);
						exitEditMode();
						showAddButton();
					}
				}

				@Override
				public void onFailed(Throwable error) {
					super.onFailed(error);
					ApiException exception = Util.getApiException(error);
					if (null == exception) {
						Toaster.show(R.string.del_fail);
					}else{
						String desc = ErrorCodeData.getErrorMsg(exception.getErrorCode());
						if (TextUtils.isEmpty(desc)){
							Toaster.show(exception.getErrorDesc());
						}else {
							Toaster.show(desc);
						}
					}
				}
			};
			TaskUtils.execute(new DelResponseTask(getApplicationContext(), listener), req);
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops queued guide messages and the delayed runnables posted from them.
		handler.removeCallbacksAndMessages(null);
	}

	private void showAddButton() {
		if (!editMode) {
			ObjectAnimator.ofFloat(addButton, "translationY", 0).start();
		}
	}

	private void hideAddButton() {
		if (!editMode) {
			// Moves the button down by its own height plus the bottom margin dimension.
			float height = Util.getViewHeight(addButton) + getResources().getDimension(R.dimen.diy_add_margin_bottom);
			ObjectAnimator.ofFloat(addButton, "translationY", height).start();
		}
	}

	/**
	 * Messages 257 and 258 each schedule the matching guide on the activity 200 ms later.
	 */
	static class ActivityHandler extends Handler {
		private final WeakReference<QueAndAnswerListActivity> activityRef;

		public ActivityHandler(QueAndAnswerListActivity activity) {
			activityRef = new WeakReference<QueAndAnswerListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if (257 == msg.what) {
					postDelayed(new Runnable() {
						@Override
						public void run() {
							activityRef.get().showAddGuide();
						}
					}, 200);
				} else if (258 == msg.what) {
					postDelayed(new Runnable() {
						@Override
						public void run() {
							activityRef.get().showCardGuide();
						}
					}, 200);
				}
			} catch (Exception e) {
				e.printStackTrace();
				MobclickAgent.reportError(activityRef.get(), e);
			}
		}
	}

	private void showAddGuide() {
		if (guideUtil == null) {
			guideUtil = new GuideUtil(this);
		}
		guideUtil.showAddGuide();
	}

	private void showCardGuide() {
		if (guideUtil == null) {
			guideUtil = new GuideUtil(this);
		}
		// The guide is anchored to the first child view currently laid out in the list.
		View cardView = listView.getChildAt(0);
		guideUtil.showCardGuide(cardView);
	}

}
