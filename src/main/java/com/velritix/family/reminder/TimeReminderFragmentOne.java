/*
 * Shows a pull-to-refresh, pageable list of reminder templates fetched over RPC with the fixed tag
 * set in requestData, and opens EditTimeReminderActivity with the tapped template. refresh and
 * loadMore both go through requestData, which posts a what=101 message to RequestHandler on a
 * private HandlerThread. On that thread handleRequest makes the blocking RPC call, parses the JSON
 * and posts numbered codes to UiHandler, whose handleResult passes the list to setShowData on the
 * main thread. Paging uses the id of the last shown template as the start of the next request.
 */
package com.velritix.family.reminder;

import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.velritix.family.GlobalApplication;
import com.velritix.family.R;
import com.velritix.family.model.GetTimeReminderTemplateReq;
import com.velritix.family.model.TimeReminderTemplateRsp;
import com.velritix.family.model.data.TimeReminderTemplate;
import com.velritix.family.reminder.adapter.TimeReminderAdapterOne;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.util.JsonUtil;
import com.velritix.family.util.Toaster;
import com.velritix.family.util.Util;
import com.velritix.family.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用模板的fragment  
 */
public class TimeReminderFragmentOne extends Fragment{

	/**
	 * Carried in Message.arg1 from requestData to handleResult, where loadMoreMode means append
	 * and any other value means replace.
	 */
	private static int refreshMode = 0;
	private static int loadMoreMode = 1;
	private ListView listView;
	private List<TimeReminderTemplate> templates;
	private TimeReminderAdapterOne adapter;
	private View emptyView;
	private RefreshLayout refreshLayout;
	private Handler uiHandler = null;
	private HandlerThread workerThread = null;
	private Handler requestHandler = null;
	private int pageSize = 20;
	/**
	 * Last item of templates after the latest non-empty result; while it is null or its id is not
	 * positive, loadMore sends nothing.
	 */
	private TimeReminderTemplate lastTemplate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built on the main thread, so the no-argument Handler posts to the main looper, which the
		// view updates in UiHandler need.
		uiHandler = new UiHandler();
		workerThread = new HandlerThread("HT1");
		workerThread.start();
		// The thread must be started before getLooper, which waits until its looper exists; every
		// RPC call runs on it.
		requestHandler = new RequestHandler(workerThread.getLooper());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.act_time_reminder_frmt, container, false);
		initViews(v);
		return v;
	}

	private void initViews(final View view) {
		final View frmtViews = view.findViewById(R.id.root_container);
		listView = (ListView) view.findViewById(R.id.list);
		refreshLayout = (RefreshLayout) view.findViewById(R.id.swipe);
		emptyView = view.findViewById(R.id.msg_empty);

		refreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
		refreshLayout.setColorSchemeResources(R.color.refresh_color,
				R.color.refresh_color);
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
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
		// Starts the first load after the first layout pass; the listener removes itself so later
		// layouts do not reload.
		frmtViews
				.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {
								frmtViews
										.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
								// Shows the spinner before setupList sends the first request;
								// UiHandler code 1 or 2 clears it.
								refreshLayout.setRefreshing(true);
								setupList();
							}
						});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parant, View view, int pos,
					long id) {
				TimeReminderTemplate data = templates.get(pos);
				Intent edit = new Intent(getActivity(), EditTimeReminderActivity.class);
				edit.putExtra("EXTRA_LAUNCHER_FROM", TimeReminderActivity.LAUNCHER_FROM_TEMPLEMATES);
				Bundle bundle = new Bundle();
				bundle.putSerializable("EXTRA_TIME_REMINDER_TEMPLATE", data);
				edit.putExtras(bundle);
				startActivity(edit);
			}
		});
	}

	/**
	 * An existing non-empty list is kept, otherwise a new one is made; the adapter is created only
	 * once and bound to that list before the first page is requested.
	 */
	private void setupList() {
		if (templates == null || templates.isEmpty()) {
			templates = new ArrayList<TimeReminderTemplate>();
		}
		if (adapter == null) {
			adapter = new TimeReminderAdapterOne(getActivity());
			adapter.setData(templates);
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
	 * A null or empty list shows a toast and adds the footer, and for a load-more also turns
	 * paging off.
	 */
	public void setShowData(boolean isMore, List<TimeReminderTemplate> addTemplates) {
		if (addTemplates != null && !addTemplates.isEmpty()) {
			if (templates == null) {
				templates = new ArrayList<TimeReminderTemplate>();
			}
			if (!isMore && templates != null && !templates.isEmpty()) {
				templates.clear();
			}
			templates.addAll(addTemplates);
			// After two pages of 20, the 40th template is last and its id becomes the start of the
			// next load-more request.
			lastTemplate = templates.get(templates.size() - 1);
			if (adapter != null) {
				adapter.setData(templates);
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
	 * Refresh always starts at 0. A message is sent only when no what=101 message is still waiting
	 * in the worker queue, so repeated triggers do not stack up; one already being handled does
	 * not block a new one.
	 */
	private void requestData(boolean isMore) {
		GetTimeReminderTemplateReq req = new GetTimeReminderTemplateReq();
		req.setTag("发现");
		if (isMore) {
			if (lastTemplate == null || lastTemplate.getId() <= 0) {
				refreshLayout.setLoading(false);
				return;
			}
			req.setStart(lastTemplate.getId());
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
		if (!hidden && isVisible()) {

		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Quitting the looper drops requests still waiting in its queue.
		if (workerThread != null) {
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
	 * Codes: 1 delivers a list with its mode in arg1, 2 stops both indicators, 3 and 4 show and
	 * hide the empty view, 5 toasts the string in msg.obj.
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
				emptyView.setVisibility(View.VISIBLE);
				break;
			case 4:
				emptyView.setVisibility(View.GONE);
				break;
			case 5:
				// Falls through into default, which only breaks.
				Toaster.show((String) msg.obj);
			default:
				break;
			}
		}
	}

	/**
	 * Runs on the worker thread. Code 2 is posted as soon as the response is parsed, so indicators
	 * stop whether or not data came back. An empty or missing list is thrown so it takes the
	 * failure path: code 2 again, then a toast. ApiException code -502 gets the network message,
	 * other ApiException codes get no toast, and any other exception gets the no-data message.
	 */
	private void handleRequest(Message msg) {
		RPCHelper rpcHelper = RPCHelper
				.getInstance(GlobalApplication.mApp);
		try {
			String jsonTemplate = rpcHelper
			.getTimeReminderTemplateDatas((GetTimeReminderTemplateReq) msg.obj);
			TimeReminderTemplateRsp datasRsp = JsonUtil.getObject(jsonTemplate, TimeReminderTemplateRsp.class);
			uiHandler.sendEmptyMessage(2);
			if (datasRsp == null || datasRsp.getData() == null || datasRsp.getData().getMessages() == null
					|| datasRsp.getData().getMessages().isEmpty()) {
				throw new IllegalArgumentException("result data is null");
			}
			List<TimeReminderTemplate> result = datasRsp.getData().getMessages();
			Message resultMsg = new Message();
			resultMsg.what = 1;
			resultMsg.arg1 = msg.arg1;
			resultMsg.obj = result;
			// Queued ahead of code 4, so the list is filled before the empty view is hidden.
			uiHandler.sendMessage(resultMsg);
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
	 * Runs on the main thread; arg1 is the mode copied from the request message.
	 */
	private void handleResult(Message msg) {
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
			refreshLayout.setLoading(false);
		}
		int requestMode = msg.arg1;
		List<TimeReminderTemplate> result = (List<TimeReminderTemplate>) msg.obj;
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
}
