/*
 * Drives setting up a master device's network. It polls the server for a Wi‑Fi configuration
 * result, then either broadcasts a Wi‑Fi change (step 2) or asks to bind the master to the current
 * user. It then shows a result dialog whose callback routes the user to the next screen. One
 * lazily created instance is shared by all callers. The static keepPolling flag is shared state:
 * getWifiConfigResult sets it and loops on it, and closeLoadWifiResult clears it from another
 * thread to stop the loop. It also builds the session id and the '#'-separated soundwave string
 * used for voice configuration.
 */
package com.velritix.family.confignetwork;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import com.nordatra.commonapi.secure.MD5Util;
import com.velritix.family.R;
import com.velritix.family.model.BindMasterRequest;
import com.velritix.family.model.GetConfigWifiResultReq;
import com.velritix.family.model.GetConfigWifiResultRsp;
import com.velritix.family.model.GetQrInfoRsp;
import com.velritix.family.model.RequestBindRsp;
import com.velritix.family.model.data.MasterDetail;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.task.BindMasterRequestTask;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.DialogUtil;
import com.velritix.family.util.IntentUtil;
import com.velritix.family.util.JsonUtil;
import com.velritix.family.util.MLog;
import com.velritix.family.util.MasterFeatureListUtil;
import com.velritix.family.util.TaskUtils;
import com.velritix.family.util.Util;

/**
 * 配置网络帮助类
 *         
 */
public class ConfigNetworkHelper
{
	
	/**
	 * 静态实例
	 */
	private static ConfigNetworkHelper instance = null;
	
	/**
	 * 实例是否创建初始化过
	 */
	private static volatile boolean initialized = false;
	
	/**
	 * 对象同步锁
	 */
	private static final byte[] lock = {};
	
	/**
	 * 是否继续轮询获取
	 */
	private static volatile boolean keepPolling = true;
	
	
	/**
	 * 
	 * (获取配置网络帮助类的实例)
	 *         
	 * @return
	 */
	public static ConfigNetworkHelper getInstance()
	{
		// Fast path without locking. Because initialized is volatile and written after instance is
		// assigned, a thread that reads true also sees the constructed instance.
		if(initialized)
		{
			return instance;
		}
		else
		{
			synchronized(lock)
			{
				// Checked again under the lock so that two threads that both passed the first
				// check create only one instance.
				if(initialized)
				{
					return instance;
				}
				else
				{
					instance = new ConfigNetworkHelper();
					initialized = true;
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * 配置网络帮助类实例
	 *         
	 *         
	 */
	private ConfigNetworkHelper()
	{
	
	}

	
	
	/**
	 * 
	 * (获取网络配置结果)
	 * @param remote
	 * @param params
	 * @return
	 */
	public GetConfigWifiResultRsp getWifiConfigResult(RPCHelper remote, GetConfigWifiResultReq params)
	{
		// Counts poll attempts. The loop gives up when the 24th attempt still finds no result,
		// after about 24 × 5 s = 120 s of sleeping.
		int intervalCount = 0;
		
		String wifiConfigResultStr = null;
		GetConfigWifiResultRsp wifiConfigResultRsp = null;
		
		//轮询获取配置结果
		try
		{
			// Reset at the start so that an earlier closeLoadWifiResult call does not end this new
			// poll at once.
			keepPolling = true;
			
			while(keepPolling)
			{
				intervalCount++;
				
				MLog.logi("ConfigNetworkHelper", "configing wifi pollingCount:" + intervalCount);
				
				try
				{
					// This request and the 5‑second sleep below block the calling thread for the
					// whole poll, so the method belongs off the main thread.
					wifiConfigResultStr = remote.getConfigWifiResult(params);
				}
				catch(ApiException e)
				{
					// A failed request counts as "no result yet". The previously parsed response,
					// null on the first pass, is kept, so the loop polls again.
					wifiConfigResultStr = null;
					e.printStackTrace();
				}
				
				// Only a non-empty body is parsed; otherwise wifiConfigResultRsp keeps its
				// previous value.
				if(!Util.isEmpty(wifiConfigResultStr))
				{
					wifiConfigResultRsp = JsonUtil.getObject(wifiConfigResultStr, GetConfigWifiResultRsp.class);
				}
				
				//云端查找不到配置结果，则继续休眠轮询
				//若云端查找到配置结果，则后续代码处理结果,并退出轮询
				if(isServerNotFindConfigResult(wifiConfigResultRsp))
				{
					// No response, or a nonzero result code, means the server has no result yet,
					// so wait 5 s before the next request.
					SystemClock.sleep(5 * 1000);
					
					// After the 24th attempt, polling stops. The returned value is then null or
					// has a nonzero code, which isConfigWifiSuccess reports as failure.
					if(intervalCount == 24)
					{
						keepPolling = false;
						
						MLog.logi("ConfigNetworkHelper", "for closed,config wifi fail,return");
					}
				}
				//若服务器已经返回正确结果,则后续代码处理结果,并退出循环
				//若服务器返回错误结果,则后续代码处理结果,并退出循环
				else
				{
					// Any response with result code 0 ends the loop, even if its data reports
					// failure. The caller tells the two apart with isConfigWifiSuccess.
					keepPolling = false;
					
					MLog.logi("ConfigNetworkHelper", "for closed,config wifi success,return");
				}
			}
		}
		catch(Exception e)
		{
			// An exception the inner catch does not handle, such as one from parsing, ends
			// polling. The last parsed response is returned.
			e.printStackTrace();
			
			MLog.logi("ConfigNetworkHelper", "config net work, have a exception,config wifi fail. exception is:" + e.getMessage());
		}
		
		return wifiConfigResultRsp;
	}
	
	/**
	 * 
	 * (配置网络成功)
	 * @param activity
	 * @param masterId
	 * @param masterWifiSsid
	 * @param step
	 */
	public void configNetworkSucceed(final Activity activity, final String masterId, final String masterWifiSsid, final int step)
	{
		//更新管家信息
		MasterDetail masterDetail = AccountUtil.getMasterById(masterId);
		
		// With no local record for masterId, the new SSID is not stored anywhere.
		if (masterDetail != null)
		{
			masterDetail.setWifissid(masterWifiSsid);
			AccountUtil.setMasterDetail(masterDetail);
		}
		
		// Step 2 only announces the Wi‑Fi change and shows success. Every other step goes on to
		// bind the master to the current user.
		if (step == 2)
		{
			//发广播通知wifi已变更
			Intent changeWifiintent = new Intent("com.velritix.action.receiver.wifiChanged");
			// Receivers of the wifiChanged action read the new SSID from this extra.
			changeWifiintent.putExtra("EXTRA_WIFI_SSID", masterWifiSsid);
			activity.sendBroadcast(changeWifiintent);
			
			//提示配置用户网络成功
			getInstance().showNotifyDialog(
				activity,
				step,
				activity.getString(R.string.master_config_succ), 
				"", 
				R.anim.success, 
				"",
				"",
				true,
				false);
		}
		else
		{
			//管家配置完网络之后请求绑定
			getInstance().requestBindMaster(activity, masterId, step);
		}
	}
	
	/**
	 * 
	 * (管家配置完网络之后请求绑定管家)
	 *         
	 * @param activity
	 * @param masterId
	 * @param step
	 */
	public void requestBindMaster(final Activity activity, final String masterId, final int step)
	{
		try
		{
			MLog.logd(ConfigNetworkHelper.class.getSimpleName(), "requestBindMaster: " + masterId);
			
			// The request pairs the master id with the logged-in user's id.
			final BindMasterRequest bindMasterRequest = new BindMasterRequest();
			bindMasterRequest.setReqmainctl(masterId);
			bindMasterRequest.setMyid(AccountUtil.getUserId());
			
			// Runs asynchronously, so this method returns before binding finishes. The listener
			// below shows the outcome dialog.
			TaskUtils.execute(
				new BindMasterRequestTask(activity,
					new OnTaskExecuteListener()
					{
						@Override
						public void onPreExecute()
						{
							super.onPreExecute();
						}
						
						@Override
						public void onSucceed(Object result)
						{
							try
							{
								super.onSucceed(result);
								
								MLog.logd(ConfigNetworkHelper.class.getSimpleName(), "requestBindMaster success");
								RequestBindRsp requestBindRsp = (RequestBindRsp)result;
								
								// When isBind is true, a new local record whose id and name are
								// both masterId is saved and made the current master.
								if(requestBindRsp.getData().isBind())
								{
									MasterDetail masterDetail = new MasterDetail();
									masterDetail.setId(masterId);
									masterDetail.setName(masterId);
									AccountUtil.setMasterDetail(masterDetail);
									AccountUtil.setCurrentMasterId(masterId);
									
									// Notifies the app that the master list changed, before the
									// success dialog appears.
									IntentUtil.sendReceiverMasterUpdate();
									
									//提示添加管家成功
									ConfigNetworkHelper.this.showNotifyDialog(
										activity,
										step,
										activity.getString(R.string.master_add_succ), 
										"", 
										R.anim.success, 
										"",
										"",
										true,
										false);
								}
								else
								{
									// When isBind is false, the same "already bound" dialog as
									// error -314 is shown. masterCheck is true, so a restart
									// depends on how many masters the user has.
									MLog.logd(O_TAG, "server back this master have manager,this request bind not first");
									
									ConfigNetworkHelper.this.showNotifyDialog(
										activity,
										step,
										activity.getString(R.string.title_bind_fail), 
										activity.getString(R.string.msg_master_have_binded), 
										R.anim.fail, 
										null,
										activity.getString(R.string.butn_iknow),
										false,
										true);
								}
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
	
						@Override
						public void onFailed(Throwable e)
						{
							try
							{
								super.onFailed(e);
								
								MLog.logd(ConfigNetworkHelper.class.getSimpleName(), "requestBindMaster failed");
	
								ApiException exception = Util.getApiException(e);
								
								// Error code -314 gets the "already bound" dialog. Any other code,
								// or a failure that yields no ApiException, gets the generic
								// add-failed dialog with masterCheck false.
								if(exception != null && -314 == exception.getErrorCode())
								{
									//提示用户该管家已被他人使用
									ConfigNetworkHelper.this.showNotifyDialog(
										activity,
										step,
										activity.getString(R.string.title_bind_fail), 
										activity.getString(R.string.msg_master_have_binded), 
										R.anim.fail, 
										null,
										activity.getString(R.string.butn_iknow),
										false,
										true);
								}
								else
								{
									//提示添加管家失败
									ConfigNetworkHelper.this.showNotifyDialog(
										activity,
										step,
										activity.getString(R.string.master_add_fail), 
										"", 
										R.anim.fail, 
										"",
										"",
										false,
										false);
								}
							}
							catch(Exception e1)
							{
								e1.printStackTrace();
							}
						}
					}),
				new BindMasterRequest[]{bindMasterRequest});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	
	/**
	 * 
	 * (弹出配置网络向导提示框)
	 * @param activity
	 * @param step
	 * @param title
	 * @param text
	 * @param iconId
	 * @param secondText
	 * @param buttonText
	 * @param succeed true 表示成功, false 表示失败
	 * @param masterCheck 是否要判断管家个数
	 */
	public void showNotifyDialog(final Activity activity, 
			final int step,
			String title,
			String text,
			int iconId,
			String secondText,
			String buttonText, 
			final boolean succeed,
			final boolean masterCheck
			)
	{
		// secondText is not forwarded. Navigation is deferred to the runnable, which calls
		// handleConfigNetworkFinished with this step, succeed and masterCheck.
		DialogUtil.showConfigNetworkDialog(
			activity,
			title,
			text,
			iconId,
			buttonText,
			new Runnable()
			{
				@Override
				public void run()
				{
					handleConfigNetworkFinished(activity, step, succeed, masterCheck);
				}
			});
	}
	
	/**
	 * 
	 * (关闭轮询)
	 *         
	 *         
	 */
	public void closeLoadWifiResult()
	{
		// The polling thread sees this volatile write at its next loop check, after any request or
		// 5‑second sleep in progress finishes.
		keepPolling = false;
		MLog.logi("ConfigNetworkHelper", "user close load wifi result");
	}
	
	/**
	 * 
	 * (判断wifi配置是否成功)
	 * @param wifiConfigResultRsp
	 * @return
	 */
	public boolean isConfigWifiSuccess(GetConfigWifiResultRsp wifiConfigResultRsp)
	{
		// Success needs result code 0 and a data result equal to "success", ignoring case. For
		// example, code 0 with data result "fail" is a failure, even though polling stopped on it.
		boolean result = (wifiConfigResultRsp != null) 
				&& (wifiConfigResultRsp.getResult() == 0) 
				&& (wifiConfigResultRsp.getData() != null) 
				&& "success".equalsIgnoreCase(wifiConfigResultRsp.getData().getResult());
		
		return result;
	}
	
	/**
	 * 
	 * (云端是否没有查找到配置结果)
	 * @param wifiConfigResultRsp
	 * @return
	 */
	public boolean isServerNotFindConfigResult(GetConfigWifiResultRsp wifiConfigResultRsp)
	{
		// Null or any nonzero code counts as "not found", which is what keeps getWifiConfigResult
		// polling.
		boolean result = (wifiConfigResultRsp == null) || (wifiConfigResultRsp.getResult() != 0);
		
		return result;
	}
	
	/**
	 * 
	 * (获取获取配置网络过程中sessionid)
	 * @return
	 */
	public String getConfigNetworkSessionId()
	{
		String sessionId = "";
		
		String userId = AccountUtil.getUserId();
		
		// Hashing the user id together with the current millisecond time gives a different id on
		// each call by the same user.
		String md5Str = MD5Util.md5(userId + System.currentTimeMillis());
		
		MLog.logi("ConfigNetworkHelper", "---userId:" + userId 
											+ "---md5Str:" + md5Str);
		
		// The id is the first 16 characters of the hash. A hash of 16 characters or fewer leaves
		// the id as the empty string.
		if(md5Str.length() > 16)
		{
			sessionId = md5Str.substring(0, 16);
		}
		
		MLog.logi("ConfigNetworkHelper", "---sessionId:" + sessionId);
		
		return sessionId;
	}
	
	/**
	 * 
	 * (生成音频配置字符串)
	 * @param userid
	 * @param password
	 * @param ssid
	 * @param sessionId
	 * @param version
	 * @return
	 */
	public String  generateSoundwaveStr(String userid, String password, String ssid, String sessionId, String version)
	{
		// The result always has six fields joined by five '#', and a null field stays empty. For
		// example, ("u", "p#1", "home", null, "2") gives v1#u#p\#1#home##2.
		StringBuilder soundwaveStringBuilder = new StringBuilder();
		soundwaveStringBuilder.append("v1");
		soundwaveStringBuilder.append('#');
		
		if(userid != null)
		{
			soundwaveStringBuilder.append(escapeSoundwaveField(userid));
		}
		soundwaveStringBuilder.append('#');

		if(password != null)
		{
			soundwaveStringBuilder.append(escapeSoundwaveField(password));
		}
		soundwaveStringBuilder.append('#');
		
		if(ssid != null)
		{
			soundwaveStringBuilder.append(escapeSoundwaveField(ssid));
		}
		soundwaveStringBuilder.append('#');
		
		if(sessionId != null)
		{
			soundwaveStringBuilder.append(escapeSoundwaveField(sessionId));
		}
		soundwaveStringBuilder.append('#');
		
		if(version != null)
		{
			soundwaveStringBuilder.append(escapeSoundwaveField(version));
		}

		return soundwaveStringBuilder.toString();
	}
	
	/**
	 * 转义控制字符串
	 * @param value
	 * @return
	 */
	private String escapeSoundwaveField(String value)
	{
		StringBuilder tempStringBuilder = new StringBuilder();
		
		for(int i=0; i<value.length();i++)
		{
			char item = value.charAt(i);
			// A backslash goes before every '#' and '\', so a '#' inside a field is not read as a
			// separator. For example, a\b becomes a\\b.
			if(item == '#')
			{
				tempStringBuilder.append('\\');
			}
			else if(item == '\\')
			{
				tempStringBuilder.append('\\');
			}
			
			tempStringBuilder.append(item);
		}

		return tempStringBuilder.toString();
	}
	

	/**
	 * 处理 弹出配置结果框后的逻辑. 根据是否成功, 跳转到后续的界面.
	 * @param activity
	 * @param step
	 * @param success
	 * @param checkMasterCount
	 */
	public void handleConfigNetworkFinished(final Activity activity, final int step, final boolean success, final boolean checkMasterCount) {
		// Nothing is opened once the activity is gone or finishing, since every route below starts
		// screens from it.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		
		if (activity == null || activity.isFinishing()) {
			return;
		}

		// Success at step 1 opens character selection. Success at any other step just closes the
		// configuration screens.
		if (success) {
			if (step == 1) {
				IntentUtil.showChooseCharacterActivity(activity, step);
			} else {
				closeAllConfigNetworkActivity(activity);
			}
		} else { // 失败.
			// Failure always closes the configuration screens, then restarts the flow unless
			// masterCheck is set and the user already has a master. For example, masterCheck true
			// with two masters only closes the screens.
			closeAllConfigNetworkActivity(activity);

			if (!checkMasterCount || AccountUtil.getMasterCount() == 0) {
				stepToFirstConifgNetworkStep(activity, step);
			}
		}
	}

	/**
	 * 发送指令,关闭所有的配置网络的页面.
	 * 
	 */
	public void closeAllConfigNetworkActivity(final Activity activity) {
		// A single broadcast reaches every receiver registered for this finish action.
		Intent finishIntent = new Intent("com.velritix.action.finishconfigwork");
		activity.sendBroadcast(finishIntent);
	}

	/**
	 * 回到最初的配置网络页面.
	 */
	public void stepToFirstConifgNetworkStep(final Activity activity, int step) {
		// Step 2 restarts at mode choice if the current master supports voice configuration,
		// otherwise at the regular network screen. All other steps return to the QR scan guide.
		if (step == 2) {
			if (isSupportSoundwave(AccountUtil.getCurrentMasterId())) {
				IntentUtil.startChooseConfigNetworkModeActivity(activity, 2);
			} else {
				IntentUtil.startConfigurationNetworkActivity(activity, "CONFIG_NETWORK_FROM_3G", 2);
			}

			return;
		}

		IntentUtil.startGuideScanQrInfoActivity(activity, step);
	}
	
	/**
	 * 
	 * (根据管家id ,判断当前管家是否支持 “语音配置WIFI” 功能.)
	 * @param masterId 管家ID. 
	 * @return 支持语音, 返回true.
	 */
	public boolean isSupportSoundwave(final String masterId) {
		// Reads the per-master feature list, which handleGetQrInfoSucceed fills from the scanned
		// QR data.
		return MasterFeatureListUtil.isMasterSupportThisFeature(masterId, "voice_wifi_config_v1");
	}

	/**
	 * 处理扫描结果.
	 * @param activity
	 * @param getQrInfoRsp
	 * @param step
	 */
	public void handleGetQrInfoSucceed(final Activity activity, final GetQrInfoRsp getQrInfoRsp, final int step) {
		// An already initialised master is either reported as taken (more than zero bound users)
		// or bound directly, with no network configuration step.
		if (getQrInfoRsp.getData().isIsinited()) {
			if (getQrInfoRsp.getData().getBindusers() > 0) {
				//提示用户该管家已被他人使用
				showNotifyDialog(
						activity,
						step,
						activity.getString(R.string.title_bind_fail),
						activity.getString(R.string.msg_master_have_binded),
						R.anim.fail, 
						null,
						activity.getString(R.string.butn_iknow), 
						false,
						true);
			} else {
				requestBindMaster(activity, getQrInfoRsp.getData().getMcid(), step);
			}
		} else {
			String masterId = getQrInfoRsp.getData().getMcid();
			String masterFeature = getQrInfoRsp.getData().getMasterinitFeature();
			MLog.logi("ConfigNetworkHelper", "masterId:" + masterId + "   masterInitFeature:" + masterFeature);
			// Stored before the isSupportSoundwave check below, which reads this feature list to
			// choose voice or regular configuration.
			MasterFeatureListUtil.putMasterFeature(masterId, masterFeature);
			
			if (isSupportSoundwave(masterId)) {
				IntentUtil.startChooseConfigNetworkModeActivity(activity, getQrInfoRsp.getData().getMcid(), step);
			} else {
				IntentUtil.startConfigurationNetworkActivity(activity, "CONFIG_NETWORK_FROM_3G", getQrInfoRsp.getData().getMcid(), step);
			}
		}
	}
}
