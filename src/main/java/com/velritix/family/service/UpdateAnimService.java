/*
 * Checks for and downloads updated animation packages in the background. On creation it asks the
 * server for the current animation config and compares the server's MD5 with the hash of the local
 * config.json. When they differ it downloads the config, then builds a queue of folders whose MD5
 * changed. Folders are fetched one at a time, over wifi only, as zip files and unzipped through
 * UnzipFileService. The download and unzip callbacks all share downloadList, which is persisted
 * through AccountUtil so a later run can resume it. A network-change broadcast stops the service
 * when wifi is lost, or resumes the queue when wifi returns.
 */
package com.velritix.family.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.nordatra.commonapi.secure.MD5Util;
import com.velritix.family.Base;
import com.velritix.family.GlobalApplication;
import com.velritix.family.model.CheckAnimUpdateReq;
import com.velritix.family.model.CheckAnimUpdateRsp;
import com.velritix.family.model.Folder;
import com.velritix.family.model.FrameAnimation;
import com.velritix.family.model.FrameTime;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.task.CheckAnimUpdateTask;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.task.UnZipFileTask;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.CheckAnimCpAndDlUtil;
import com.velritix.family.util.DownloadUtil;
import com.velritix.family.util.FrameAnimationUtil;
import com.velritix.family.util.IntentUtil;
import com.velritix.family.util.MLog;
import com.velritix.family.util.NetworkUtil;
import com.velritix.family.util.SharedPreferencesUtil;
import com.velritix.family.util.TaskUtils;
import com.velritix.family.util.Util;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更新动画的service
 * 
 */
public class UpdateAnimService extends Service {
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; null whenever no receiver is
	 * registered.
	 */
	private NetChangeReceiver netChangeReceiver;
	
	/**
	 * Queue of folders still to fetch. downloadNextAnim removes the head at each step, and the
	 * remainder is persisted after each successful zip download.
	 */
	private List<Folder> downloadList;
	/**
	 * Set in onCreate before any check runs, because the MD5 comparison and the config download
	 * both read it.
	 */
	private String configPath;
	
	/**
	 * 动画md5的缓存map
	 */
	private Map<String,String> md5CacheMap;
	
	@Override
	public IBinder onBind(Intent arg0) {
		// The service is only started, never bound, so no binder is offered.
		return null;	
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Must be assigned before checkAnimUpdate, which reaches getLocalConfigMd5 and
		// downloadConfigFile through its callback.
		configPath =Base.ANIM_CACHE_DIR+File.separator+"config.json";
		checkAnimUpdate();
		registerNetReceiver();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void checkAnimUpdate() {
		CheckAnimUpdateReq checkAnimUpdateReq=new CheckAnimUpdateReq();
		checkAnimUpdateReq.setNet("wifi");
		checkAnimUpdateReq.setVcode(SharedPreferencesUtil.getAnimConfigVersioncode());
		checkAnimUpdateReq.setVcode("0");
		// Every outcome of the request ends in one of three ways: a config download, a resumed
		// queue, or the service stopping itself.
		TaskUtils.execute(new CheckAnimUpdateTask(this, new OnTaskExecuteListener() {
			@Override
			public void onSucceed(Object result) {
				super.onSucceed(result);
				CheckAnimUpdateRsp checkAnimUpdateRsp = (CheckAnimUpdateRsp) result;
				if (checkAnimUpdateRsp == null) {
					onFailed(new ApiException("back data is null"));
					return;
				}
				// The trimmed config URL is stored because downloadNextAnim derives each zip URL
				// from it.
				String configUrl = checkAnimUpdateRsp.getData().getUrl();
				if (!Util.isEmpty(configUrl)) {
					configUrl = configUrl.trim();
				}
				SharedPreferencesUtil.setAnimDownloadConfigUrl(configUrl);
				// A missing local config file or an empty server MD5 counts as a mismatch, so
				// either one forces a config download.
				boolean folderMd5Match = isConfigMd5Match(checkAnimUpdateRsp.getData().getMd5());
				if (!folderMd5Match) {
					downloadConfigFile(configUrl, checkAnimUpdateRsp.getData().getMd5(), checkAnimUpdateRsp.getData().getVcode());
				} else {
					boolean downError = SharedPreferencesUtil.getAnimDownError();
					if (downError) { //上次下载配置文件失败,重新读取配置文件
						MLog.logd(UpdateAnimService.class.getSimpleName(), "last download config file md5 error");
						// The config matches, but the previous download attempt was flagged as
						// failed, so the queue is rebuilt from the existing file. Here isCloseSlef
						// is false, so an unreadable config yields a null list rather than
						// stopping at this point.
						downloadList = buildDownloadList(false, true);
						AccountUtil.setAnimDownloadCacheList(downloadList);
						downloadNextAnim();
						return;
					}
					// The config is unchanged and nothing was flagged, so the queue left by an
					// earlier run is resumed.
					loadCachedDownloads();
				}

			}

			@Override
			public void onFailed(Throwable ex) {
				super.onFailed(ex);
				// A failed request takes the same resume path as an unchanged config.
				loadCachedDownloads();
			}
		}), checkAnimUpdateReq);
	}

	/**
	 * Resumes the persisted queue. If no config URL is stored, or the queue is empty, the service
	 * is asked to stop; downloadNextAnim then also stops on an empty list.
	 */
	private void loadCachedDownloads(){
		downloadList = AccountUtil.getAnimDownloadCacheList();//上次缓存的动画download列表
		if (TextUtils.isEmpty(SharedPreferencesUtil.getAnimDownloadConfigUrl()) || downloadList == null || downloadList.isEmpty()) {
			stopSelf();
		}
		downloadNextAnim();
	}

	/**
     * 判断配置文件md5是否匹配
     */
    private boolean isConfigMd5Match(String serverBackFileMD5){
		// Stays false whenever either hash is absent, so only two present, equal hashes count as a
		// match.
		boolean isSame=false;
		if (TextUtils.isEmpty(serverBackFileMD5)) {
			MLog.logd(UpdateAnimService.class.getSimpleName(), "server config anim md5 is null,return false");
			return isSame;
		}
		String locationFileMd5=getLocalConfigMd5();
		if (TextUtils.isEmpty(locationFileMd5)) {
			MLog.logd(UpdateAnimService.class.getSimpleName(), "location config md5 is null,return false");
			return isSame;
		}
		MLog.logd(UpdateAnimService.class.getSimpleName(), "server md5 is:"+serverBackFileMD5+
				";location config file md5 is:"+locationFileMd5);
		isSame=locationFileMd5.equals(serverBackFileMD5);
		return isSame;
	}
	
	/**
	 * 获取本地配置文件的md5
	 */
	private String getLocalConfigMd5(){
		File file=new File(configPath);
		if (!file.exists()) {
			return null;
		}
		// Hash of the file's contents as computed by MD5Util; it is compared as a string with the
		// server value.
		return MD5Util.getInstance().getFileHash(configPath);
	}
    
    /**
     * 下载配置文件
     */
    private void downloadConfigFile(final String url,final String serverBackFileMD5,final String vcode){
    	// Without a URL and an expected hash, the download cannot be verified, so the service
    	// stops.
    	if (TextUtils.isEmpty(url) || TextUtils.isEmpty(serverBackFileMD5)) {
			MLog.logd(UpdateAnimService.class.getSimpleName(), "download config file,url or serverBackFileMD5 is null,stop service");
			stopSelf();
			return;
		}
    	// The file name passed on is the last path segment of url, and the file is written to
    	// configPath, replacing the checked copy.
    	DownloadUtil.download(this, url, getFileName(url), configPath, new DownloadUtil.DownloadCallback() {
			
			@Override
			public void success() {
				String locationDownloadFileMD5=MD5Util.getInstance().getFileHash(configPath);
				MLog.logd(UpdateAnimService.class.getSimpleName(), "download config file success;serverBackFileMD5 is:"+serverBackFileMD5+
						";download config file md5 is:"+locationDownloadFileMD5);
				// The version code and URL are committed, and the queue rebuilt, only on a hash
				// match. isCloseSlef is true here, so a config that cannot be parsed stops the
				// service.
				if (serverBackFileMD5.equals(locationDownloadFileMD5)) {
					SharedPreferencesUtil.setAnimDownError(false); //配置文件下载成功,设置下载配置错误为false
					SharedPreferencesUtil.setAnimConfigVersioncode(vcode);				
					SharedPreferencesUtil.setAnimDownloadConfigUrl(url);
					downloadList = buildDownloadList(true, true);
					AccountUtil.setAnimDownloadCacheList(downloadList);
					downloadNextAnim();
				}else {
					// The mismatched file is deleted so that the next run finds no local config
					// and downloads it again.
					SharedPreferencesUtil.setAnimDownError(true); //配置文件下载失败,设置下载配置错误为true
					File file=new File(configPath);
					if (file.exists()) {
						file.delete();
					}
				}
			}
			
			@Override
			public void fail(HttpException arg0, String arg1) {
				// Flagging the error makes the next run rebuild the queue even if the hashes then
				// match.
				SharedPreferencesUtil.setAnimDownError(true);
				stopSelf();
			}
			
			@Override
			public void downloading(long total, long current, boolean isUploading) {
				
			}
		});
    }
    
    private void downloadNextAnim(){
    	// Proceeds only when NetworkUtil reports state 1, which the log text treats as wifi.
    	// Otherwise the queue stays intact for NetChangeReceiver to resume.
    	if (NetworkUtil.getNetworkState(this) != 1) {
			MLog.logd(UpdateAnimService.class.getSimpleName(), "toDownloadAnim() current network is not wifi,return");
			return;
		}

		if (downloadList == null || downloadList.isEmpty()) {
			MLog.logd(UpdateAnimService.class.getSimpleName(), "download list is null,stop download anim & stop service");
			stopSelf();
			return;
		}
		
		// The head is removed before its download starts, so a folder that fails is not retried
		// within this pass.
		Folder folder=downloadList.remove(0);
		
		String animName = folder.getFolder() +".zip";
		
		String configUrl = SharedPreferencesUtil.getAnimDownloadConfigUrl();
		String nextDownloadAnimUrl = null;
		if (configUrl != null) {
			// The zip URL swaps "config.json" in the config URL for the folder's zip name. For
			// example, .../anim/config.json becomes .../anim/wave.zip for folder wave.
			nextDownloadAnimUrl = configUrl.replace("config.json", animName);
			nextDownloadAnimUrl = nextDownloadAnimUrl.trim();
		}
		String animPath = Base.ANIM_CACHE_DIR + File.separator + animName;
		// The folder name doubles as the progress-broadcast key and as the unzip target passed to
		// UnZipFileTask.
		downloadAnim(nextDownloadAnimUrl,folder.getFolder(), animName, animPath);
    }
    
    private void downloadAnim(String nextDownloadAnimUrl,final String animCacheDir,final String animName,final String animPath){
    	
    	// An empty URL ends the chain without stopping the service or advancing the queue; only a
    	// later network broadcast calls downloadNextAnim again.
    	if (TextUtils.isEmpty(nextDownloadAnimUrl)) {
			MLog.logd(UpdateAnimService.class.getSimpleName(), "downloadAnim nextDownloadAnimUrl is null,stop current download");
			return;
		}
    	MLog.logi(UpdateAnimService.class.getSimpleName(),"start download url:"+nextDownloadAnimUrl+";anim cache dir is:"+animCacheDir+";anim target file:"+animPath);
		// Progress is broadcast per folder: 1 at start, 0 to 80 while downloading, 80 when
		// unzipping begins, and 0 on failure.
		IntentUtil.sendReceiverSkillUpdate(animCacheDir,1);

		final String nextDownloadAnimUrlCopy=nextDownloadAnimUrl;
		DownloadUtil.download(this, nextDownloadAnimUrlCopy, animName, animPath, new DownloadUtil.DownloadCallback() {
			@Override
			public void success() {
				try {
					MLog.logd(UpdateAnimService.class.getSimpleName(), "download anim "+animName+" success");
					// The queue saved here already excludes the folder just downloaded, so a
					// restart continues with the next one.
					AccountUtil.setAnimDownloadCacheList(downloadList);
					if (md5CacheMap != null) { //动画下载完成之后再缓存md5
						AccountUtil.setAnimConfigMd5CacheMap(md5CacheMap);
					}
					File file=new File(animPath);
					// If the file is missing after a reported success, no unzip is queued and
					// downloadNextAnim is not called, which ends the chain.
					if (file.exists()) {
						IntentUtil.sendReceiverSkillUpdate(animCacheDir, 80);
						// The next download is started from the unzip callback, so downloading and
						// unzipping strictly alternate, one folder at a time.
						UnZipFileTask unZipFileTask = new UnZipFileTask(file, animCacheDir, nextDownloadAnimUrlCopy, new UnZipFileTask.UnZipFileCallback() {
							
							@Override
							public void finished(String url) {
								CheckAnimCpAndDlUtil.checkAnimDownload(Util.getDownloadName(url));
								downloadNextAnim();
							}
						});
						UnzipFileService.addTaskAndExecute(GlobalApplication.mApp, unZipFileTask);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void fail(HttpException arg0, String arg1) {
				IntentUtil.sendReceiverSkillUpdate(animCacheDir,0);
				// A failed folder is dropped and the queue moves on to the next item.
				downloadNextAnim();
				MLog.logd(UpdateAnimService.class.getSimpleName(), "download anim "+animName+" fail");				
			}
			
			@Override
			public void downloading(long total, long current, boolean isUploading) {
				// Download progress is scaled onto 0 to 80. For example, 512 of 1024 bytes gives
				// 0.5 × 80 = 40.
				IntentUtil.sendReceiverSkillUpdate(animCacheDir,(int)((double)current/total*80.0));
			}
		});

    }
	
	/**
	 * 生成待下载的动画文件列表
	 */
	private List<Folder> buildDownloadList(final boolean isCloseSlef,boolean isCacheConfig){
		// Walks every FrameAnimation, then each FrameTime, then each Folder of the config read by
		// FrameAnimationUtil, keeping folders with a non-empty md5 and folder name. The method
		// returns null when the config is null or any exception is thrown; isCloseSlef decides
		// whether a null config also stops the service.
		List<FrameAnimation> animConfigList;
		List<Folder> list=new ArrayList<Folder>();
		Map<String,String> md5Map=null;
		try {
			animConfigList = FrameAnimationUtil.getInstace(true).readFrameConfig();
			if (!isCacheConfig) {
				list=new ArrayList<Folder>();	
			}
			if (animConfigList == null && isCloseSlef) {
				stopSelf();
				MLog.logd(UpdateAnimService.class.getSimpleName(), "readAnimConfig the config is null and isCloseSelf is true,retuen null and stotSelf");
				return null;
			}
			if (animConfigList == null && (!isCloseSlef)) {
				MLog.logd(UpdateAnimService.class.getSimpleName(), "readAnimConfig the config is null and isCloseSelf is false,return null do not stotSelf");
				return null;
			}
			// With isCacheConfig, md5CacheMap is refilled with the md5 of every valid folder in
			// the config, not just the queued ones.
			if (isCacheConfig) {
				md5CacheMap=new HashMap<String, String>();
			}
			// A missing or unreadable persisted map leaves md5Map null, which queues every valid
			// folder.
			try {
				md5Map=AccountUtil.getAnimConfigMd5CacheMap();
			} catch (Exception e) {
			}
			for (FrameAnimation frameAnimation : animConfigList) {
				List<FrameTime> frameTimes = frameAnimation.getTimes();
				for (FrameTime frameTime : frameTimes) {
					List<Folder> folders=frameTime.getFolders();
					for (Folder folder : folders) {
						String md5=folder.getMd5();
						String animFolder=folder.getFolder();
						if (!TextUtils.isEmpty(md5)&&!TextUtils.isEmpty(animFolder)) {
							if (isCacheConfig) {
								md5CacheMap.put(animFolder, md5);
							}
							if (list == null) {
								continue;
							}
							if (md5Map == null) {
								list.add(folder);
								continue;
							}
							String cacheMd5=md5Map.get(folder.getFolder());
							// For example, folder wave with md5 abc and a cached md5 of def is
							// queued, while a cached abc skips it; a folder with no cached entry
							// is always queued.
							if (!md5.equals(cacheMd5)) {
								list.add(folder);
							}
						}
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}	
	
	/**
	 * Takes the last slash-separated segment, so "a/b/config.json" gives "config.json"; an empty
	 * url gives null.
	 */
	private String getFileName(String url){
		try {
			if (!TextUtils.isEmpty(url)) {
				final String[] split = url.split("/");
				return split[split.length-1];
			}
		} catch (Exception e) {
			
		}		
		return null;
	}
	
	private void registerNetReceiver() {
		// Unregistering first keeps a second registration from leaving the earlier receiver
		// attached.
		unregisterNetReceiver();
		netChangeReceiver = new NetChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velritix.action.receiver.netChanged");
		registerReceiver(netChangeReceiver, filter);
	}
	
	private void unregisterNetReceiver() {
		if (netChangeReceiver != null) {
			unregisterReceiver(netChangeReceiver);
			netChangeReceiver = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration made in onCreate so the receiver does not outlive the service.
		unregisterNetReceiver();
	}
	
	/**
	 * Reacts only to the app's own net-changed action, stopping the service when wifi is lost and
	 * resuming the queue when wifi returns.
	 */
	class NetChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.velritix.action.receiver.netChanged".equals(intent.getAction())) {
				if (1 != NetworkUtil.getNetworkState(getApplicationContext())) {
					MLog.logd(UpdateAnimService.class.getSimpleName(),"net changed ,current not wifi ,stop service");
					stopSelf();
				} else {
					// With no stored config URL, no zip URL can be derived, so nothing is resumed.
					if (TextUtils.isEmpty(SharedPreferencesUtil.getAnimDownloadConfigUrl())) {
						MLog.logd(UpdateAnimService.class.getSimpleName(),"net changed ,download anim url is null");
						return;
					}
					MLog.logd(UpdateAnimService.class.getSimpleName(),"net changed ,current wifi,continue download anim ");
					downloadNextAnim();
				}

			}
		}

	}
	
}
