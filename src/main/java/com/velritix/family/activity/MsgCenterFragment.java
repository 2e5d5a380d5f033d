/*
 * Shows one category of messages in a pull-to-refresh list that can also load older pages, and
 * inserts a date header row before each new date. Loading runs in two stages on a private
 * HandlerThread: message 100 reads the per-account cache, and message 101 makes a blocking server
 * call. A second handler on the UI thread gets the results and applies them through setShowData.
 * It also stops the spinners, toggles the empty view and shows toasts. Each successful fetch is
 * written back to the cache, and deletions made in the adapter are removed from both msgList and
 * the cache.
 */
package com.velritix.family.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import com.velritix.family.GlobalApplication;
import com.velritix.family.R;
import com.velritix.family.adapter.MsgAdapter;
import com.velritix.family.model.GetMsgByTimeData;
import com.velritix.family.model.MsgOrderTimeRsp;
import com.velritix.family.model.data.Msg;
import com.velritix.family.model.data.MsgAction;
import com.velritix.family.model.data.MsgData;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.JsonUtil;
import com.velritix.family.util.MLog;
import com.velritix.family.util.Toaster;
import com.velritix.family.util.Util;
import com.velritix.family.view.RefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgCenterFragment extends Fragment {
    /**
     * Read from the "params" argument. Only 0 and 1 map to a category in currentType; any other
     * value gives -1.
     */
    private int msgType;
    private MsgAdapter adapter;
    private RefreshLayout refreshLayout;
    private ListView listView;
    private View emptyView;
    /**
     * Last element of the most recent non-empty page given to setShowData. Its msgId is the cursor
     * for the next load-more request.
     */
    private MsgData lastMsg;
    /**
     * The rows the adapter shows, mixing real messages with date header rows whose category is -1.
     * The same instance is handed to the adapter, so changes here appear after
     * notifyDataSetChanged.
     */
    private List<MsgData> msgList;
    /**
     * Dates that already have a header row. Kept across load-more pages and cleared on refresh.
     */
    private List<String> dateList;

    /**
     * The TYPE values are the category numbers sent to the server and used in cache keys. The MODE
     * values travel in Message.arg1 to tell a refresh from a load-more.
     */
    private static int TYPE_FIRST = 0;
    private static int TYPE_SECOND = 1;
    private static int MODE_REFRESH = 0;
    private static int MODE_LOAD_MORE = 1;


    private Handler uiHandler = null;
    private HandlerThread handlerThread = null;
    private Handler dataHandler = null;

    /**
     * Messages requested per page. A page shorter than this is treated as the last one, and its
     * final row loses its bottom line.
     */
    private int pageSize = 20;
    private boolean firstTypeNotLoaded = true;
    private boolean secondTypeNotLoaded = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the arguments are missing, the exception is reported and both handlers stay null.
        try {
            Bundle bundle = getArguments();
            msgType = bundle.getInt("params");
            // Built without a looper, so it binds to the thread running onCreate, and its messages
            // run on the UI thread.
            uiHandler = new UiHandler(this);
            handlerThread = new HandlerThread("HT1");
            // start must come before getLooper, which returns null for a thread that was never
            // started.
            handlerThread.start();
            dataHandler = new DataHandler(handlerThread.getLooper(), this);
        } catch (Exception e) {
            MobclickAgent.reportError(getActivity(), e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.act_msg_center_frmt, container, false);
        try {

            initView(v);
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getActivity(), e);
        }
        return v;
    }

    private void initView(View v) {
        final View rootContainer = v.findViewById(R.id.root_container);
        listView = (ListView) v.findViewById(R.id.list);
        refreshLayout = (RefreshLayout) v.findViewById(R.id.swipe);
        emptyView = (View) v.findViewById(R.id.msg_empty);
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
        // The first load waits for the first layout pass so the refresh spinner can be shown on a
        // measured view. The listener removes itself, so this runs once per view.
        rootContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // API 16 renamed the removal method, and the older name is used below that
                    // level.
                    if (Build.VERSION.SDK_INT >= 16) {
                        rootContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        rootContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    refreshLayout.setRefreshing(true);
                    setupList();
                } catch (Exception e) {
                    e.printStackTrace();
                    MobclickAgent.reportError(getActivity(), e);
                }
            }
        });
    }

    /**
     * Creates the adapter once and reuses msgList if it already has rows. It then queues the cache
     * load and a server refresh. Both run in order on the same background looper, so cached rows
     * appear first and the server page replaces them.
     */
    private void setupList() {
        if (msgList == null || msgList.isEmpty()) {
            msgList = new ArrayList<MsgData>();
        }
        if (adapter == null) {
            adapter = new MsgAdapter(getActivity(), msgType);
            adapter.setData(msgList);
            adapter.setOnDelMsgListener(new MsgAdapter.OnDelMsgListener() {
                @Override
                public void delMsgs(List<MsgData> msgDataList) {
                    // Rows are removed from msgList first. The rest is passed as a copy because
                    // setShowData(false, ...) clears msgList before appending, which would
                    // otherwise empty its own input.
                    for (MsgData msgData : msgDataList) {
                        msgList.remove(msgData);
                    }
                    final List<MsgData> tempList = new ArrayList<MsgData>();
                    tempList.addAll(msgList);
                    setShowData(false, tempList);
                    // When every row is gone, a fresh first page is requested.
                    if (msgList.isEmpty()) {
                        MLog.logd("delMsgs delete all msg,load new msg list");
                        refreshLayout.setRefreshing(true);
                        refresh();
                    }

                    // The same messages are also removed from the stored list for this category,
                    // and the map is saved back.
                    Map<String, List<MsgData>> msgCacheMap = AccountUtil.getMsgCacheMap();
                    if (msgCacheMap == null) {
                        return;
                    }
                    List<MsgData> cacheMsgDataList = msgCacheMap.get(cacheKey(currentType()));
                    if (cacheMsgDataList != null && !cacheMsgDataList.isEmpty()) {
                        for (MsgData msgData : msgDataList) {
                            cacheMsgDataList.remove(msgData);
                        }
                        msgCacheMap.put(cacheKey(currentType()), cacheMsgDataList);
                        AccountUtil.setMsgCacheMap(msgCacheMap);
                    }
                }
            });
        }
        listView.setAdapter(adapter);
        // 100: load the cached message list
        if (!dataHandler.hasMessages(100)) {
            dataHandler.sendEmptyMessage(100);
        }
        refresh();

    }

    /**
     * A refresh during a load-more is dropped and only the refresh spinner stops. Otherwise the
     * first page is requested and loading is enabled again, since an empty load-more page turns it
     * off.
     */
    public void refresh() {
        if (refreshLayout != null) {
            if (refreshLayout.isLoading()) {
                refreshLayout.setRefreshing(false);
            } else {
                requestMsgs(false);
                refreshLayout.setCanLoad(true);
            }
        }
    }

    private void loadMore() {
        requestMsgs(true);
    }

    /**
     * Turns a page of messages into display rows. A refresh replaces all rows and a load-more
     * appends to them.
     */
    public void setShowData(boolean isLoadMore, List<MsgData> msgDataList) {
        try {
            // With no data a toast is shown. On load-more, the last row's bottom line is hidden
            // and further loading is disabled. On refresh, the current rows stay as they are.
            if (msgDataList == null || msgDataList.isEmpty()) {
                Toaster.show(R.string.not_have_data);
                if (isLoadMore) {
                    if (msgList != null) {
                        // If msgList exists but is empty, this get(-1) throws, and the outer catch
                        // only reports it.
                        msgList.get(msgList.size() - 1).setShowBottomLine(false);
                        adapter.notifyDataSetChanged();
                    }
                    refreshLayout.setCanLoad(false);
                }
                return;
            }
            if (this.dateList == null) {
                this.dateList = new ArrayList<String>();
            }
            if (this.msgList == null) {
                this.msgList = new ArrayList<MsgData>();
            }
            if (!isLoadMore) {
                if (this.dateList != null && !this.dateList.isEmpty()) {
                    this.dateList.clear();
                }
                if (this.msgList != null && !this.msgList.isEmpty()) {
                    this.msgList.clear();
                }
            }
            // For example, a page of three messages dated A, A, B gives: header A, m1 (no top
            // line), m2 (both lines), header B, m3 (no top line). m2 loses its bottom line when
            // header B is added, and m3 loses its bottom line because 3 < pageSize.
            int msgDataSize = msgDataList.size();
            for (int i = 0; i < msgDataSize; i++) {
                MsgData msgData = msgDataList.get(i);
                Msg msg = msgData.getMsg();
                // Set before the date check, so a message without a date still moves the cursor
                // even though it gets no row.
                lastMsg = msgData;
                String date = msg.getDate();
                if (TextUtils.isEmpty(date)) {
                    continue;
                }
                // Because dateList survives load-more, a date that carries over from the previous
                // page gets no second header.
                if (!this.dateList.contains(date)) {
                    // The row just before a new header ends its date group, so its bottom line is
                    // hidden.
                    if (!this.dateList.isEmpty()) {
                        this.msgList.get(msgList.size() - 1).setShowBottomLine(false);
                    }
                    this.dateList.add(date);
                    MsgData datePoint = new MsgData();
                    Msg dateMsg = new Msg();
                    dateMsg.setCategory(-1);
                    dateMsg.setContent(date);
                    datePoint.setMsgs(dateMsg);
                    this.msgList.add(datePoint);
                    msgData.setShowTopLine(false);
                    msgData.setShowBottomLine(true);
                    this.msgList.add(msgData);

                } else {
                    msgData.setShowTopLine(true);
                    msgData.setShowBottomLine(true);
                    this.msgList.add(msgData);
                }
                // Only the last item of a short page is treated as the end of the list.
                if (i == msgDataSize - 1 && msgDataSize < pageSize) {
                    msgData.setShowBottomLine(false);
                }
            }
            if (adapter != null) {
                adapter.setData(msgList);
                adapter.notifyDataSetChanged();
            }


        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getActivity(), e);
        }
    }

    /**
     * Builds the paged request. A refresh starts at -1 and a load-more starts from lastMsg's id,
     * both with reverse set and pageSize items.
     */
    private void requestMsgs(boolean isLoadMore) {
        try {
            GetMsgByTimeData getMsgByTimeData = new GetMsgByTimeData();
            if (isLoadMore) {
                // With no usable cursor, the loading spinner is stopped and nothing is sent.
                if (lastMsg == null || lastMsg.getMsgId() <= 0) {
                    refreshLayout.setLoading(false);
                    return;
                }
                getMsgByTimeData.setStart(lastMsg.getMsgId());
            } else {
                getMsgByTimeData.setStart(-1);
            }
            getMsgByTimeData.setCount(pageSize);
            getMsgByTimeData.setReverse(true);
            getMsgByTimeData.setCategory(currentType());

            // 101: fetch messages from the server
            if (!dataHandler.hasMessages(101)) {
                Message msg = new Message();
                msg.what = 101;
                if (isLoadMore) {
                    msg.arg1 = MODE_LOAD_MORE;
                } else {
                    msg.arg1 = MODE_REFRESH;
                }
                msg.obj = getMsgByTimeData;
                dataHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            MobclickAgent.reportError(getActivity(), e);
        }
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
        // Stops any voice playback the adapter started when the page leaves the foreground.
        if (adapter != null) {
            adapter.stopVoice();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics event is logged only for the second category.
        if (TYPE_SECOND == currentType()) {
            MobclickAgent.onEvent(getActivity(), "message_alert");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.stopVoice();
        }
        if (handlerThread != null) {
            // Quitting the looper drops whatever is still queued on the data thread. The calls
            // below also clear both queues.
            handlerThread.quit();
            handlerThread = null;
        }
        uiHandler.removeCallbacksAndMessages(null);
        dataHandler.removeCallbacksAndMessages(null);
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
     * Runs on the background looper. The weak reference lets queued messages exist without keeping
     * the fragment alive.
     */
    static class DataHandler extends Handler {
        private final WeakReference<MsgCenterFragment> mFragment;

        public DataHandler(Looper looper, MsgCenterFragment fragment) {
            super(looper);
            mFragment = new WeakReference<MsgCenterFragment>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            try {
                int what = message.what;
                MsgCenterFragment fragment = mFragment.get();
                switch (what) {
                    case 100: // load cache
                        fragment.loadFromCache(message);
                        break;
                    case 101: // fetch from server
                        fragment.fetchFromServer(message);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                MobclickAgent.reportError(mFragment.get().getActivity(), e);
            }


        }
    }

    /**
     * Runs on the UI thread. Code 1 applies a result, 2 stops both spinners, 3 and 4 show and hide
     * the empty view, and 5 shows message.obj as a toast.
     */
    static class UiHandler extends Handler {
        private final WeakReference<MsgCenterFragment> mFragment;

        public UiHandler(MsgCenterFragment fragment) {
            mFragment = new WeakReference<MsgCenterFragment>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            try {
                MsgCenterFragment fragment = (MsgCenterFragment) mFragment.get();
                switch (message.what) {
                    case 1: // data loaded
                        fragment.showResult(message);
                        break;
                    case 2: // stop refreshing / loading
                        // A nested catch, so a missing refresh layout only prints a stack trace.
                        try {
                            fragment.refreshLayout.setRefreshing(false);
                            fragment.refreshLayout.setLoading(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3: // show empty view
                        fragment.emptyView.setVisibility(View.VISIBLE);
                        break;
                    case 4: // hide empty view
                        fragment.emptyView.setVisibility(View.GONE);
                        break;
                    case 5: // show toast
                        Toaster.show((String) message.obj);

                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                MobclickAgent.reportError(mFragment.get().getActivity(), e);
            }

        }
    }

    /**
     * Runs on the data thread. When the cache holds a list for this account and category, it is
     * posted as a refresh result and the empty view is hidden. With no entry, nothing is posted
     * and the spinner waits for the server reply.
     */
    private void loadFromCache(Message loadCacheMsg) {
        try {
            Map<String, List<MsgData>> msgCacheMap = AccountUtil.getMsgCacheMap();
            if (msgCacheMap == null) {
                return;
            }
            List<MsgData> msgs = msgCacheMap.get(cacheKey(currentType()));
            if (msgs != null) {
                if (currentType() == TYPE_FIRST) {
                    firstTypeNotLoaded = false;
                } else if (currentType() == TYPE_SECOND) {
                    secondTypeNotLoaded = false;
                }
                Message finishMsg = new Message();
                finishMsg.what = 1;
                finishMsg.arg1 = MODE_REFRESH;
                finishMsg.obj = msgs;
                uiHandler.sendMessage(finishMsg);
                uiHandler.sendEmptyMessage(4);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getActivity(), e);
        }
    }

    private void fetchFromServer(final Message msg) {
        // Blocking network call on the data thread. The spinners are stopped as soon as a response
        // has been parsed.
        final RPCHelper rpc = RPCHelper.getInstance(GlobalApplication.mApp);
        GetMsgByTimeData getMsgByTimeData = null;
        try {
            getMsgByTimeData = (GetMsgByTimeData) msg.obj;
            String jsonStr = rpc.getMsgByTime(getMsgByTimeData);
            final MsgAction guideMsg = new MsgAction(jsonStr);
            final MsgOrderTimeRsp msgOrderTimeRsp = JsonUtil.getObject(jsonStr, MsgOrderTimeRsp.class);
            uiHandler.sendEmptyMessage(2);
            // Only a load-more may come back empty without error. Posting an empty list in
            // load-more mode makes setShowData disable further loading.
            if (msg.arg1 == MODE_LOAD_MORE && msgOrderTimeRsp != null && msgOrderTimeRsp.getData() != null
                    && (msgOrderTimeRsp.getData().getMessages() == null || msgOrderTimeRsp.getData().getMessages().isEmpty())) {
                // An empty load-more page is shown as an empty result, which ends further loading.
                Message emptyMsg = new Message();
                emptyMsg.what = 1;
                emptyMsg.arg1 = MODE_LOAD_MORE;
                emptyMsg.obj = new ArrayList<MsgData>();
                uiHandler.sendMessage(emptyMsg);
                return;
            }
            // An empty or unparsable refresh is sent to the catch block. That shows the empty view
            // if the adapter has no rows, and shows a toast.
            if (msgOrderTimeRsp == null || msgOrderTimeRsp.getData() == null
                    || msgOrderTimeRsp.getData().getMessages() == null || msgOrderTimeRsp.getData().getMessages().isEmpty()) {
                throw new IllegalArgumentException("result data is null");
            }
            final List<MsgData> resultList = msgOrderTimeRsp.getData().getMessages();
            if (resultList != null && !resultList.isEmpty()) {
                // The MsgAction built from the raw response JSON is attached to the first message
                // only.
                resultList.get(0).getMsg().setMsgAction(guideMsg);
            }
            Map<String, List<MsgData>> msgCacheMap = AccountUtil.getMsgCacheMap();
            if (msgCacheMap == null) {
                msgCacheMap = new HashMap<String, List<MsgData>>();
            }

            // The cache keeps only this page per category. A load-more page replaces the stored
            // list just like a refresh does.
            msgCacheMap.put(cacheKey(getMsgByTimeData.getCategory()), resultList);
            AccountUtil.setMsgCacheMap(msgCacheMap);

            Message finishMsg = new Message();
            finishMsg.what = 1;
            // Keeps the request's mode, so showResult can tell an append from a replacement.
            finishMsg.arg1 = msg.arg1;
            finishMsg.obj = resultList;
            uiHandler.sendMessage(finishMsg);

            // The category is read again from msgType rather than from the request.
            if (currentType() == TYPE_FIRST) {
                firstTypeNotLoaded = false;
            } else if (currentType() == TYPE_SECOND) {
                secondTypeNotLoaded = false;
            }

            uiHandler.sendEmptyMessage(4);

        } catch (Exception e) {
            if (adapter != null && adapter.getCount() == 0) {
                uiHandler.sendEmptyMessage(3);
            }
            uiHandler.sendEmptyMessage(2);
            // Error code -502 shows the network-disabled toast and returns without reporting.
            // Other API errors are reported without a toast. Any other exception shows the no-data
            // toast and is reported.
            ApiException apiException = Util.getApiException(e);
            if (apiException != null) {
                if (-502 == apiException.getErrorCode()) {
                    Message showMsg = uiHandler.obtainMessage();
                    showMsg.what = 5;
                    showMsg.obj = GlobalApplication.mApp.getString(R.string.network_disable);

                    uiHandler.sendMessage(showMsg);
                    return;
                }
            } else {
                Message showMsg = uiHandler.obtainMessage();
                showMsg.what = 5;
                showMsg.obj = GlobalApplication.mApp.getString(R.string.not_have_data);
                uiHandler.sendMessage(showMsg);
            }

            MobclickAgent.reportError(getActivity(), e);
        }
    }

    /**
     * Stops both spinners before handing the list to setShowData. arg1 decides between append and
     * replace.
     */
    private void showResult(Message msg) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.setLoading(false);
        }
        int mode = msg.arg1;
        List<MsgData> objects = (List<MsgData>) msg.obj;
        setShowData(mode == MODE_LOAD_MORE, objects);

    }


    /**
     * For example, master id 42 and type 1 give "42-1". Type -1 gets no id-based key.
     */
    private String cacheKey(int type) {
        String cacheKey = "";
        if (type != -1) {
            cacheKey = AccountUtil.getCurrentMasterId() + "-" + type;
        }
        return cacheKey;
    }

    /**
     * The adapter exists only after the first layout has run setupList. Calling this or the
     * adapter delegates below earlier throws a NullPointerException.
     */
    public void setOnDelMsgResListener(MsgAdapter.OnDelMsgResListener onDelMsgResListener) {
        adapter.setOnDelMsgResListener(onDelMsgResListener);
    }

    /**
     * Maps msgType 0 to TYPE_FIRST and 1 to TYPE_SECOND. Anything else gives -1, which is also
     * sent to the server as the category.
     */
    private int currentType() {
        int type = -1;
        if (msgType == 0) {
            type = TYPE_FIRST;
        } else if (msgType == 1) {
            type = TYPE_SECOND;
        }
        return type;
    }

    public void editMsgList() {
        adapter.setEditMsgList();
    }

    public void cancelEditMsgList() {
        adapter.cancelEditMsgList();
    }

    public int getCheckSize() {
        return adapter.getCheckSize();
    }

    public void setCheckStateChangedListener(MsgAdapter.CheckStateChanged checkStateChanged) {
        adapter.setCheckStateChangedListener(checkStateChanged);
    }

    /**
     * The adapter's deletions come back through the OnDelMsgListener set in setupList, which
     * updates both the list and the cache.
     */
    public void deleteMsg() {
        adapter.deleteMsg();
    }
}
