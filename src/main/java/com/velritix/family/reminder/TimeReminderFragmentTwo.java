/*
 * Shows scheduled reminders in a pull-to-refresh, pageable list and lets the user check and delete
 * them through TimeReminderAdapterTwo. Loading follows a two-thread path: requestData posts a
 * what=101 message to a private HandlerThread, handleRequest calls the RPC and parses JSON there,
 * and numbered codes posted to UiHandler update the views on the main thread. Unlike a load-more,
 * an empty refresh clears the shown reminders and shows the empty view, and the list is reloaded
 * on every onResume. The delete button is clickable only while the adapter reports a checked item.
 */
package com.velritix.family.reminder;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.TextView;

import com.velritix.family.GlobalApplication;
import com.velritix.family.R;
import com.velritix.family.model.GetTimeReminderDataReq;
import com.velritix.family.model.TimeReminderDataRsp;
import com.velritix.family.model.data.TimeReminderData;
import com.velritix.family.reminder.adapter.TimeReminderAdapterTwo;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.util.JsonUtil;
import com.velritix.family.util.Toaster;
import com.velritix.family.util.Util;
import com.velritix.family.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时提醒Fragment
 *
 */
public class TimeReminderFragmentTwo extends Fragment {
	/**
	 * Sent in Message.arg1 and echoed back, so handleRequest and handleResult can tell a refresh
	 * from a load-more.
	 */
	private static int refreshMode = 0;
	private static int loadMoreMode = 1;
	private ListView listView;
	private List<TimeReminderData> messages;
	private TimeReminderAdapterTwo adapter;
	private View emptyView;
	private RefreshLayout refreshLayout;
	private Handler uiHandler = null;
	private HandlerThread workerThread = null;
	private Handler requestHandler = null;
	private int pageSize = 20;
	/**
	 * Last shown reminder; its id is the start cursor for the next load-more and stays null until
	 * a non-empty result arrives.
	 */
	private TimeReminderData lastData;
	/**
	 * Delete bar, shown by editMsgList and hidden by cancelEditMsgList.
	 */
	private View deleteLayout;
	private TextView deleteButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiHandler = new UiHandler();
		// Started before getLooper, which waits for the looper; all RPC calls run on this thread.
		workerThread = new HandlerThread("REMINDER-HT1");
		workerThread.start();
		requestHandler = new RequestHandler(workerThread.getLooper());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.act_time_reminder_frmt, container, false);
		initViews(v);
		return v;
	}

	private void initViews(View v) {
		final View frmtViews = v.findViewById(R.id.root_container);
		listView = (ListView) v.findViewById(R.id.list);
		refreshLayout = (RefreshLayout) v.findViewById(R.id.swipe);
		emptyView = v.findViewById(R.id.msg_empty);

		refreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
		refreshLayout.setColorSchemeResources(R.color.refresh_color,
				R.color.refresh_color);
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						updateDeleteButton(false);
						refresh();
					}
				});
		refreshLayout
				.setOnLoadListener(new RefreshLayout.OnLoadListener() {

					@Override
					public void onLoad() {
						loadMore();
					}
				});
		// Starts the first load after the first layout pass and removes itself so it runs once.
		frmtViews
				.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {
								frmtViews
										.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
								refreshLayout.setRefreshing(true);
								setupList();
							}
						});
		deleteLayout = v.findViewById(R.id.layout_delete_msg);
		deleteButton = (TextView) v.findViewById(R.id.delete_msg);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteMsg();
			}
		});
	}

	/**
	 * Reached from both the first layout pass and onResume, so the adapter and its two listeners
	 * are set up only once and later calls just rebind and refresh. The adapter reports check
	 * changes to updateDeleteButton and can ask for a reload through refreshReminderList.
	 */
	private void setupList() {
		if (messages == null || messages.isEmpty()) {
			messages = new ArrayList<TimeReminderData>();
		}
		if (adapter == null) {
			adapter = new TimeReminderAdapterTwo(getActivity());
			adapter.setData(messages);
			adapter.setOnCheckStateChangedListener(new TimeReminderAdapterTwo.CheckStateChangedListener() {
				@Override
				public void changed(boolean checked) {
					updateDeleteButton(checked);
				}
			});
			adapter.setOnRefreshListListener(new TimeReminderAdapterTwo.OnRefreshListListener() {
				@Override
				public void refreshReminderList() {
					refresh();
				}
			});
		}
		listView.setAdapter(adapter);
		refresh();
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		if (refreshLayout != null) {
			if (refreshLayout.isLoading()) {
				refreshLayout.setRefreshing(false);
			} else {
				requestData(false);
				refreshLayout.setCanLoad(true);
			}
		}
	}

	/**
	 * 加载更多
	 */
	private void loadMore() {
		requestData(true);
	}

	/**
	 * Refresh results replace the list and load-more results are appended, with lastData moved to
	 * the new last item. Empty input shows a toast, adds the footer and, for a load-more, stops
	 * further paging.
	 */
	public void setShowData(boolean isMore, List<TimeReminderData> messageList) {
		if (messageList != null && !messageList.isEmpty()) {
			if (messages == null) {
				messages = new ArrayList<TimeReminderData>();
			}
			if (!isMore && messages != null && !messages.isEmpty()) {
				messages.clear();
			}
			messages.addAll(messageList);
			lastData = messages.get(messages.size() - 1);
			if (adapter != null) {
				adapter.setData(messages);
				adapter.notifyDataSetChanged();
			}
		} else {
			Toaster.show(R.string.not_have_data);
			addFooter();
			if (isMore) {
				refreshLayout.setCanLoad(false);
			}
		}
	}

	/**
	 * With pageSize 20 and a last id of 57, a load-more asks for 20 items starting at 57; with no
	 * last item or an id of 0 or less it only clears the loading indicator. A message is sent only
	 * if no what=101 message is still waiting in the worker queue.
	 */
	private void requestData(boolean isMore) {
		GetTimeReminderDataReq req = new GetTimeReminderDataReq();
		if (isMore) {
			if (lastData == null || lastData.getId() <= 0) {
				refreshLayout.setLoading(false);
				return;
			}
			req.setStart(lastData.getId());
		} else {
			req.setStart(0);
		}
		req.setCount(pageSize);
		if (!requestHandler.hasMessages(101)) {
			Message msg = new Message();
			msg.what = 101;
			if (isMore) {
				msg.arg1 = loadMoreMode;
			} else {
				msg.arg1 = refreshMode;
			}
			msg.obj = req;
			requestHandler.sendMessage(msg);
		}
	}

	private void addFooter() {
		listView.addFooterView(refreshLayout.getFootView());
		refreshLayout.setTranslateFooter(R.color.bg_msgcenter_color);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on each resume; the first-layout callback also calls setupList, and its refresh
		// is dropped only if this one is still queued.
		setupList();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (workerThread != null) {
			// Quitting the looper drops requests still waiting in its queue.
			workerThread.quit();
			workerThread = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Codes: 1 delivers a list with its mode in arg1, 2 stops both indicators, 3 empties the list
	 * and shows the empty view, 4 hides it, 5 toasts the string in msg.obj, then falls through to
	 * default.
	 */
	class UiHandler extends Handler {

		private UiHandler() {

		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				handleResult(msg);
				break;
			case 2:
				refreshLayout.setRefreshing(false);
				refreshLayout.setLoading(false);
				break;
			case 3:
				// Code 3 follows an empty refresh, so the old reminders are removed from the list
				// and the adapter before the empty view appears.
				if (messages != null && !messages.isEmpty()) {
					messages.clear();
					if (adapter != null) {
						adapter.setData(messages);
						adapter.notifyDataSetChanged();
					}
				}
				emptyView.setVisibility(View.VISIBLE);
				break;
			case 4:
				emptyView.setVisibility(View.GONE);
				break;
			case 5:
				Toaster.show((String) msg.obj);
			default:
				break;
			}
		}
	}

	/**
	 * Runs on the worker thread; code 2 is posted once the response is parsed. For an empty or
	 * missing list the mode decides: a refresh posts code 3 and returns with no toast, while a
	 * load-more throws so the catch posts code 2 and a toast. ApiException code -502 gets the
	 * network message, other ApiException codes get none, and any other exception gets the no-data
	 * message.
	 */
	private void handleRequest(Message msg) {
		RPCHelper rpcHelper = RPCHelper
				.getInstance(GlobalApplication.mApp);
		try {
			String jsonData = rpcHelper.getTimeReminderDatas((GetTimeReminderDataReq) msg.obj);
			TimeReminderDataRsp datasRsp = JsonUtil.getObject(jsonData, TimeReminderDataRsp.class);
			uiHandler.sendEmptyMessage(2);
			if (datasRsp == null || datasRsp.getData() == null || datasRsp.getData().getMessages() == null
					|| datasRsp.getData().getMessages().isEmpty()) {
				if (msg.arg1 == loadMoreMode) {
					throw new IllegalArgumentException("result data is null");
				} else if (msg.arg1 == refreshMode) {
					uiHandler.sendEmptyMessage(3);
					return;
				}
			}
			List<TimeReminderData> result = datasRsp.getData().getMessages();
			Message resultMsg = new Message();
			resultMsg.what = 1;
			resultMsg.arg1 = msg.arg1;
			resultMsg.obj = result;
			uiHandler.sendMessage(resultMsg);
			// Queued after code 1, so the list is filled before the empty view is hidden.
			uiHandler.sendEmptyMessage(4);
		} catch (Exception e) {
			uiHandler.sendEmptyMessage(2);
			ApiException ae = Util.getApiException(e);
			if (ae != null) {
				if (-502 == ae.getErrorCode()) {
					Message msgTip = uiHandler.obtainMessage();
					msgTip.what = 5;
					msgTip.obj = GlobalApplication.mApp.getString(R.string.network_disable);
					uiHandler.sendMessage(msgTip);
				}
			} else {
				Message msgTip = uiHandler.obtainMessage();
				msgTip.what = 5;
				msgTip.obj = GlobalApplication.mApp.getString(R.string.not_have_data);
				uiHandler.sendMessage(msgTip);
			}
		}
	}

	/**
	 * Runs on the main thread; loadMoreMode in arg1 means append, anything else replace.
	 */
	private void handleResult(Message msg) {
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
			refreshLayout.setLoading(false);
		}
		int requestMode = msg.arg1;
		List<TimeReminderData> result = (List<TimeReminderData>) msg.obj;
		setShowData(requestMode == loadMoreMode, result);
	}

	/**
	 * Bound to the worker looper; only what=101 is acted on.
	 */
	class RequestHandler extends Handler {
		public RequestHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 101:
				handleRequest(msg);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * adapter exists only after setupList has run, so this and the other adapter methods below
	 * depend on that.
	 */
	public void editMsgList() {
		deleteLayout.setVisibility(View.VISIBLE);
		adapter.setEditMsgList();
	}

	public void cancelEditMsgList() {
		deleteLayout.setVisibility(View.GONE);
		adapter.cancelEditMsgList();
	}

	public int getCheckSize() {
		return adapter.getCheckSize();
	}

	/**
	 * Deletion of the checked items is left entirely to the adapter.
	 */
	public void deleteMsg() {
		adapter.deleteMsg();
	}

	/**
	 * Background and clickability change together, so the greyed-out state cannot be clicked.
	 * Called with false on pull-to-refresh and with the adapter's checked flag whenever checks
	 * change.
	 */
	private void updateDeleteButton(boolean isEnabled) {
		if (isEnabled) {
			deleteButton.setBackgroundResource(R.drawable.btn_delete);
			deleteButton.setClickable(true);
		} else {
			deleteButton.setBackgroundResource(R.drawable.btn_delete_d);
			deleteButton.setClickable(false);
		}
	}
}
