/*
 * Refreshes master data from the server on a worker thread. The int extra "EXTRA_NETWORK_FLAG"
 * chooses the path: 1020 reloads the whole master list, and any other value, including a missing
 * one, reloads the current master's detail. Each path parses the JSON reply, saves it through
 * AccountUtil, then announces the change with an IntentUtil broadcast. The RPC helper is fetched
 * lazily and kept for the service's life. Every exception is printed and dropped, so a failed
 * refresh leaves the stored data as it was.
 */
package com.velritix.family.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.velritix.family.model.GetMainCtrlListRsp;
import com.velritix.family.model.MasterDetailRsp;
import com.velritix.family.model.data.JuanReqData;
import com.velritix.family.model.data.LoginData;
import com.velritix.family.model.data.MainctrlListData;
import com.velritix.family.model.data.MasterDetail;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.IntentUtil;
import com.velritix.family.util.JsonUtil;

import java.util.ArrayList;

public class NetworkService extends IntentService {

	/**
	 * Filled on first use by either refresh method and reused for later intents handled by the
	 * same instance.
	 */
	private RPCHelper rpcHelper;

	public NetworkService() {
		super("NetworkService");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		int intExtra = intent.getIntExtra("EXTRA_NETWORK_FLAG", 0);
		// Used only on the 1020 path, to also send the invited broadcast after the list is saved.
		boolean isInvate = intent.getBooleanExtra("EXTRA_NETWORK_IS_INVATE", false);
		if (intExtra == 1020) {
			updateMasterList(isInvate);
		} else {
			fetchCurrentMasterDetail();
		}
		
	}
	
	/**
	 * Requests the detail for the stored current master id. The detail is saved and broadcast only
	 * when both the reply and its data parse to non-null.
	 */
	private void fetchCurrentMasterDetail(){
		if (rpcHelper == null) {
			rpcHelper = RPCHelper.getInstance(this);
		}
		try {
			String currentMasterId = AccountUtil.getCurrentMasterId();
			JuanReqData juanReqData = new JuanReqData();
			juanReqData.setMainctl(currentMasterId);
			String masterDetailResult = rpcHelper.getMasterDetail(juanReqData);
			
			MasterDetailRsp masterDetailRsp = JsonUtil.getObject(masterDetailResult, MasterDetailRsp.class);
			if(masterDetailRsp!=null&&masterDetailRsp.getData()!=null){
				//存立方最新的status
				AccountUtil.setMasterDetail(masterDetailRsp.getData());
				IntentUtil.sendReceiverUpdateMasterDetail();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the account's master list with the server's list, merged with local data. A null
	 * reply, null data or empty list leaves the saved list alone and sends no broadcast.
	 */
	private void updateMasterList(boolean isInvite){
		if (rpcHelper == null) {
			rpcHelper = RPCHelper.getInstance(this);
		}
		GetMainCtrlListRsp getMainCtrlListRsp;
		try {
			JuanReqData juanReqData = new JuanReqData();
			String mainCtrlListResult = rpcHelper.getMainCtrlList(juanReqData);
			getMainCtrlListRsp = JsonUtil.getObject(mainCtrlListResult, GetMainCtrlListRsp.class);
			if (getMainCtrlListRsp != null) {
				MainctrlListData getMainCtrlListRspData = getMainCtrlListRsp.getData();
				if (getMainCtrlListRspData != null) {
					ArrayList<MasterDetail> masters = getMainCtrlListRspData.getMasters();
					if (masters != null && !masters.isEmpty()) {

						// With no current master, the server entries are stored as returned,
						// without merging or any used flag.
						MasterDetail currentMaster = AccountUtil.getCurrentMaster();

						if (currentMaster != null) {
							// remove(i) then add(i) keeps the list size and order, so each index
							// still points at the same master while the loop runs.
							for (int i = (masters.size() - 1); i >= 0; i--) {

								MasterDetail masterDetailRaw = masters.get(i);
								if (masterDetailRaw != null) {
									//用本地已存的数据替换接口返回的数据
									MasterDetail masterDetailNow = AccountUtil.getMasterById(masterDetailRaw.getId());
									// A locally stored master of the same id takes the place of
									// the server entry, so local fields are kept over the reply's.
									if (masterDetailNow != null) {
										masters.remove(i);
										masters.add(i, masterDetailNow);
									}
									
									// Compares the server entry's id, and then marks whichever
									// object now sits at index i, local or server.
									if (TextUtils.equals(currentMaster.getId(), masterDetailRaw.getId())) {
										masters.get(i).setUsed(true);
									}
								}
							}
						}

						LoginData account = AccountUtil.getLoginData();
						account.setMasters(masters);
						AccountUtil.setLoginData(account);
						
						// Runs only after the merged list has been saved, so receivers read the
						// new list.
						IntentUtil.sendReceiverMasterUpdate();
						if (isInvite) {
							IntentUtil.sendReceiverMasterInvated();
						}
						
					}
				}
			}
		} catch (ApiException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
