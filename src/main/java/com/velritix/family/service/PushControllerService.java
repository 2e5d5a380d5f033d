/*
 * Handles push messages delivered as a JSON string in "EXTRA_PUSH_MSG_CONTENT". onHandleIntent
 * runs on the IntentService worker thread, where handlePushContent parses the payload and switches
 * on its type. Some types act at once through notifications, broadcasts or online-state updates;
 * unknown types go through fetchPushMsgDetail. That method loads the full message over RPC and
 * posts it to a handler on the main looper. handlePushMsgDetail2 then runs on the main thread: it
 * updates a per-master unread count and acts on the message category. onCreate must create the
 * handler before any detail is posted.
 */
package com.velritix.family.service;

import android.app.IntentService;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.velritix.family.GlobalApplication;
import com.velritix.family.model.GetMsgByTimeWithoutMcidData;
import com.velritix.family.model.MsgOrderTimeRsp;
import com.velritix.family.model.data.MasterDetail;
import com.velritix.family.model.data.Msg;
import com.velritix.family.model.data.MsgAction;
import com.velritix.family.model.data.MsgData;
import com.velritix.family.model.push.PushMsg;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.IntentUtil;
import com.velritix.family.util.JsonUtil;
import com.velritix.family.util.MLog;
import com.velritix.family.util.NotifyUtil;
import com.velritix.family.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushControllerService extends IntentService {

	private static final String TAG = "PushControllerService";
	
	/**
	 * Fetched on the first handled intent and used by fetchPushMsgDetail.
	 */
	private RPCHelper rpcHelper;
	private PushMessageHandler messageHandler = null;
	
	public PushControllerService() {
		super("PushControllerService");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Uses the main looper, so the detail handling runs on the UI thread while the RPC fetch
		// stays on the worker thread.
		messageHandler = new PushMessageHandler(Looper.getMainLooper());
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (rpcHelper == null) {
			rpcHelper = RPCHelper.getInstance(getApplicationContext());
		}
		String pushString = intent.getStringExtra("EXTRA_PUSH_MSG_CONTENT");
		handlePushContent(pushString);
		
	}
	
	/**
	 * Any failure while parsing or dispatching, such as a null aps object, is printed and the push
	 * is dropped.
	 */
	private void handlePushContent(String pushString) {
		try {
			if (TextUtils.isEmpty(pushString)) {
				MLog.loge(TAG, "pushString is empty.");
				return;
			}
			// 将字符串推信息转设置为 PushMsg 对象
			PushMsg pushMsg = JsonUtil.getObject(pushString, PushMsg.class);
			// 根据类型给与不同的处理
			switch (pushMsg.getType()) {
			
			// Shows the push's own text in the message center without a server round trip.
			case 6:
				Msg msg = new Msg();
				msg.setContent(pushMsg.getAps().getContent());
				NotifyUtil.showBaseNotifierToMsgCenter(msg);
				break;
			
			// 立方设备离线推送
			case 56:
				// For this type the push title carries the master id.
				setMasterOffline(pushMsg.getTitle());
				break;
			
			case 76:
				Msg notifyMsg = new Msg();
				notifyMsg.setContent(pushMsg.getAps().getContent());
				NotifyUtil.showBaseNotifierToMsgCenter(notifyMsg);
				// The broadcast goes out only when the push concerns the currently selected
				// master. The notification is shown either way.
				if (TextUtils.equals(pushMsg.getMcid(), AccountUtil.getCurrentMasterId())) {
					IntentUtil.sendReceiverHaveDevice();
				}
				break;
			
			//订阅立方设备在线信息
			case 79:
				if (TextUtils.equals(pushMsg.getMcid(), AccountUtil.getCurrentMasterId())) {
					IntentUtil.sendReceiverHallOpen();
				}
				break;
				
			// 撤销订阅推送
			case 80:
				if (TextUtils.equals(pushMsg.getMcid(), AccountUtil.getCurrentMasterId())) {
					IntentUtil.sendReceiverHallClose();
				}
				break;
			
			// 立方设备在线推送
			case 83:
				setMasterOnline(pushMsg.getTitle());
				break;
			
			case 84:
				GlobalApplication.mApp.sendBroadcast(new Intent("com.velritix.action.receiver.rotatePlus"));
				break;
			
			// Type 86 is taken from the default path, so it triggers no detail fetch.
			case 86:
				break;
			
			case 2000:
				NotifyUtil.showOnlyNotifier(pushMsg.getAps().getContent());
				break;
			
			// 立方有视频录制
			case 2003:
				// Notifies, then broadcasts the text and master id so an open screen can react.
				NotifyUtil.showBaseNotifierToVideo(pushMsg);
				
				Intent noticeIntent = new Intent("com.velritix.action.receiver.masterSendVideo");
				noticeIntent.putExtra("EXTRA_TITLE", pushMsg.getAps().getContent());
				noticeIntent.putExtra("EXTRA_MASTER_ID", pushMsg.getMcid());
				sendBroadcast(noticeIntent);
				break;
			
			case 2004:
				Intent intent2 = new Intent("com.velritix.action.receiver.deviceIdInvalid");
				sendBroadcast(intent2);
				break;
				
			// 其他消息，需要请求详细信息
			default:
				// Any type not listed here is fetched in full and handled by category in
				// handlePushMsgDetail2.
				fetchPushMsgDetail(pushMsg);
				break;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks for one message, starting at the push id, in forward order. The raw reply also builds a
	 * MsgAction that is attached to the first message.
	 */
	private void fetchPushMsgDetail(PushMsg pushMsg) {
		if (pushMsg == null) {
			MLog.logi(TAG, "getPushMsgDetail param pushMsg data is null,return");
			return;
		}
		
		try {
			String getMsgByTimeResult = null;
			GetMsgByTimeWithoutMcidData reqData = new GetMsgByTimeWithoutMcidData();
			reqData.setStart(pushMsg.getId());
			reqData.setCount(1);
			reqData.setReverse(false);
			getMsgByTimeResult = rpcHelper.getMsgByTime(reqData);
			
			MsgAction msgAction = new MsgAction(getMsgByTimeResult);
			
			MsgOrderTimeRsp msgOrderTimeRsp = JsonUtil.getObject(getMsgByTimeResult, MsgOrderTimeRsp.class);
			if (msgOrderTimeRsp == null) {
				MLog.logi(TAG, "get push msg content,result MsgOrderTimeRsp is null,return");
				return;
			}
			
			// 把 MsgAction 设置到第一条消息上
			try {
				// A reply without data or message objects just skips attaching the action; the
				// response is still posted.
				List<MsgData> messages = msgOrderTimeRsp.getData().getMessages();
				if (messages != null && !messages.isEmpty()) {
					messages.get(0).getMsg().setMsgAction(msgAction);
				}
			} catch (Exception e) {
			}
			
			postMsgDetail(msgOrderTimeRsp);
		} catch (Exception e) {
			MLog.loge(TAG, e);
		}
	}
	
	/**
	 * what = 1 is the only code PushMessageHandler acts on; any other value is ignored.
	 */
	private void postMsgDetail(MsgOrderTimeRsp msg) {
		Message message = new Message();
		message.what = 1;
		message.obj = msg;
		messageHandler.sendMessage(message);
	}

	/**
	 * An inner class, so it can call the service's private handlePushMsgDetail2 on the looper
	 * given in the constructor.
	 */
	class PushMessageHandler extends Handler {
		
		public PushMessageHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				MsgOrderTimeRsp msgOrderTimeRsp = (MsgOrderTimeRsp) msg.obj;
				handlePushMsgDetail2(msgOrderTimeRsp);
				break;

			default:
				break;
			}
		}
		
	}
	
	/**
	 * Runs on the main thread. The push-message broadcast goes out before the emptiness and
	 * receiver checks, so listeners hear of every fetched reply, even one with no messages or one
	 * meant for another user.
	 */
	private void handlePushMsgDetail2(MsgOrderTimeRsp msg) {
		if (msg == null) {
			MLog.logi(TAG, "handlePushMsgDetail() MsgOrderTimeRsp data is null,return");
			return;
		}
		
		IntentUtil.sendReceiverPushMsg();
		List<MsgData> messages = msg.getData().getMessages();
		if (messages == null || messages.isEmpty()) {
			return;
		}
		
		MsgData msgData = messages.get(0);
		Msg msg1 = msgData.getMsg();
		
		//消息对象不是当前登录者，直接忽略
		if (!(AccountUtil.getUserId().equals(msg1.getReceiverUserid()))) {
			return;
		}
		
		// 按立方统计消息数
		Map<String, Integer> msgCountMap = AccountUtil.getMsgCountMap();
		// Counts per master id, for example {"A": 2} becomes {"A": 3} for a message from A, while
		// a message from B adds "B": 1. A missing map starts fresh with this message's count of 1.
		if (msgCountMap == null) {
			msgCountMap = new HashMap<String, Integer>();
			msgCountMap.put(msg1.getMasterId(), 1);
		} else {
			String masterId = msg1.getMasterId();
			if (msgCountMap.containsKey(masterId)) {
				msgCountMap.put(msg1.getMasterId(), (msgCountMap.get(masterId) + 1));
			} else {
				msgCountMap.put(msg1.getMasterId(), 1);
			}
		}
		AccountUtil.setMsgCountMap(msgCountMap);
		// Most categories show a notification; some also broadcast, refresh data or start map
		// navigation. Unlisted categories go to the message center.
		switch (msg1.getCategory()) {
		case 1:
			IntentUtil.sendSensorMove();
			NotifyUtil.showPushMsgNotifier(msg1, 1);
			
			break;
		// These categories only show the basic notification.
		case 4:
		case 50:
		case 53:
		case 54:
		case 57:
		case 58:
		case 59:
		case 60:
		case 61:
		case 62:
		case 70:
		case 72:
		case 73:
		case 74:
		case 75:
			NotifyUtil.showBaseNotifier(msg1);
			break;
		 
			
			//有人请求绑定
		case 5:
			// The full MsgData is both shown and broadcast, so a receiver gets the request details
			// as an extra.
			NotifyUtil.showReqBindNotifier(msgData);
			Intent intent = new Intent("com.velritix.action.receiver.requestBind");
			intent.putExtra("EXTRA_MSG_DATA", msgData);
			GlobalApplication.mApp.sendBroadcast(intent);
			
			break;
			
		case 6:
		case 2001:
			NotifyUtil.showBaseNotifierToMsgCenter(msg1);
			break;
			
		case 9:
			IntentUtil.sendMotionDetection();
			NotifyUtil.showPushMsgNotifier(msg1, 9);
			
			break;
			
		// 立方打开自动布防
		case 63:
			IntentUtil.sendReceiverAutoDefenceOn();
			NotifyUtil.showBaseNotifier(msg1);
			break;
			
		// 立方关闭自动布防
		case 64:
			IntentUtil.sendReceiverAutoDefenceOff();
			NotifyUtil.showBaseNotifier(msg1);
			break;
			
		// Categories 66 and 67 do the same work: notify, then start NetworkService with 1020 and
		// true.
		case 66:
			NotifyUtil.showBaseNotifier(msg1);
			IntentUtil.startNetworkService(getApplicationContext(), 1020, true);
			break;
			
		case 67:
			NotifyUtil.showBaseNotifier(msg1);
			IntentUtil.startNetworkService(getApplicationContext(), 1020, true);
			break;
			
			// 请求被拒绝
		case 68:
			NotifyUtil.showBaseNotifier(msg1);
			Intent intent2 = new Intent("com.velritix.action.receiver.requestReject");
			intent2.putExtra("EXTRA_TITLE", msg1.getContent());
			sendBroadcast(intent2);
			break;
			
		// 收到删除好友的消息
		case 71:
			
			// The removed master's local record is deleted before the UI is told.
			MasterDetail masterById = AccountUtil.getMasterById(msg1.getMasterId());
			AccountUtil.delMasterDetail(masterById);
				
			// 界面已打开时发送广播，否则显示通知
			if (Util.isOpen()) {
				Intent masterDetailIntent = new Intent("com.velritix.action.receiver.removeMember");
				masterDetailIntent.putExtra("EXTRA_PUSH_MSG_CONTENT", msg1.getContent());
				GlobalApplication.mApp.sendBroadcast(masterDetailIntent);
			} else {
				NotifyUtil.showBaseNotifier(msg1);
			}

			break;
			
		// Starts NetworkService without a flag.
		case 82:
			NotifyUtil.showBaseNotifier(msg1);
			IntentUtil.startNetworkService(GlobalApplication.mApp);
			break;
			
		// 根据地址在地图上显示
		case 1016:
			NotifyUtil.showBaseNotifier(msg1);
			// The category number doubles as the navigation type, and the MsgAction field used
			// depends on it: address, end position or filter category.
			startMapNavigation(1016, msg1.getMsgAction().getActionAddress());
			break;
			
		// 开始导航
		case 1017:
			NotifyUtil.showBaseNotifier(msg1);
			startMapNavigation(1017, msg1.getMsgAction().getActionEndpos());
			break;
			
		// 附近搜索
		case 1018:
			NotifyUtil.showBaseNotifier(msg1);
			startMapNavigation(1018, msg1.getMsgAction().getFilterCategory());
			break;
			
		default:
			NotifyUtil.showBaseNotifierToMsgCenter(msg1);
			break;
		}
	}
	
	/**
	 * Builds a view intent for one of three map app URI forms chosen by type, aimed at one fixed
	 * package. An empty key or any other type does nothing. The key is URI-encoded, so spaces and
	 * symbols stay inside the query value.
	 */
	private void startMapNavigation(int navigationType, String navigationKey) {
		if (navigationType == 0 || TextUtils.isEmpty(navigationKey)) {
			return;
		}
		
		Intent navigationIntent = null;
		
		if (1016 == navigationType) {
			navigationIntent = new Intent(
					Intent.ACTION_VIEW, Uri.parse("androidamap://viewGeo?sourceApplication=softname&addr=" + Uri.encode(navigationKey)));
		} else if (1017 == navigationType) {
			navigationIntent = new Intent(
					Intent.ACTION_VIEW, Uri.parse("androidamap://keywordNavi?sourceApplication=softname&keyword=" + Uri.encode(navigationKey) + "&style=2"));
		} else if (1018 == navigationType) {
			navigationIntent = new Intent(
					Intent.ACTION_VIEW, Uri.parse("androidamap://poi?sourceApplication=softname&keywords=" + Uri.encode(navigationKey) + "&dev=0"));
		}
		
		if (navigationIntent != null) {
			navigationIntent.setPackage("com.autonavi.minimap");
			// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
			// application context, not from an Activity.
			navigationIntent.setFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK | 
					Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			try {
				GlobalApplication.mApp.startActivity(navigationIntent);
			} catch (ActivityNotFoundException e) {
				MLog.loge(TAG, e);
			}
		}
	}
	
	/**
	 * Masters not stored locally are ignored; a known master is marked offline, saved, and then
	 * announced.
	 */
	private void setMasterOffline(String masterId) {
		MasterDetail masterById = AccountUtil.getMasterById(masterId);
		if (masterById != null) {
			masterById.setOnline(false);
			AccountUtil.setMasterDetail(masterById);
			IntentUtil.sendReceiverMasterOffline();
		}
	}
	
	
	/**
	 * The mirror of setMasterOffline: a known master is marked online, saved, and then announced.
	 */
	private void setMasterOnline(String masterId) {
		MasterDetail masterById = AccountUtil.getMasterById(masterId);
		if (masterById != null) {
			masterById.setOnline(true);
			AccountUtil.setMasterDetail(masterById);
			IntentUtil.sendReceiverMasterOnline();
		}
	}
	
}
