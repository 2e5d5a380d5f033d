/*
 * Downloads an APK update from the URL in the start intent's "extra_download_url" and shows its
 * progress in notification 105. When the download completes, it checks the file's MD5 against
 * "extra_md5" before starting the install. The static currentDownloadUrl is shared across starts,
 * so a repeat request for the URL already downloading only shows a toast. currentDownloadUrl is
 * cleared on success or failure, just before the service stops itself. On failure, tapping the
 * notification restarts this service with the same URL and MD5.
 */
package com.velritix.family.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.nordatra.commonapi.secure.MD5Util;
import com.velritix.family.GlobalApplication;
import com.velritix.family.R;
import com.velritix.family.model.data.ErrorCodeData;
import com.velritix.family.util.DownloadUtil;
import com.velritix.family.util.FileUtil;
import com.velritix.family.util.MLog;
import com.velritix.family.util.NotifyUtil;
import com.velritix.family.util.Util;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;

/**
 * 下载apk更新的服务
 * 
 */
public class UpdateDownloadService extends Service {	
    /**
     * One builder is reused by every callback of the current download, always posted under
     * notification id 105.
     */
    private NotificationCompat.Builder progressNotifier;
    /**
     * Static, so it outlives a single service instance within the process and lets later starts
     * detect a download already in progress.
     */
    private static String currentDownloadUrl = null;
	
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// A fresh progress notification is built on every start, including a repeat request for
		// the same URL.
		progressNotifier = NotifyUtil.showProgressNotifier(getResources().getString(R.string.title_download_apk)
				, getResources().getString(R.string.progress_start_download), true);
		String downloadUrl = "";
        if (null != intent) {
            downloadUrl = intent.getStringExtra("extra_download_url");
        }
        MLog.logi(UpdateDownloadService.class.getSimpleName(), "currentDownloadingUrl:" + currentDownloadUrl + "     newUrl:" + downloadUrl);
        // Only a non-empty URL equal to the one in progress is treated as a repeat; a null or
        // different URL starts a new download.
        if(!Util.isEmpty(currentDownloadUrl) && currentDownloadUrl.equals(downloadUrl)){
            // 正在更新相同的Apk
            Toast.makeText(this, R.string.update_repeat_download_tips, Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(this, R.string.update_tips, Toast.LENGTH_SHORT).show();
            // Recorded before startDownload, which reads it rather than the intent.
            currentDownloadUrl = downloadUrl;
            startDownload(intent);
        }
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void startDownload(final Intent intent) {
		final String apkPath = FileUtil.getUpdateApkFilePath();
		if (Util.isEmpty(currentDownloadUrl)) {
			MLog.logd(UpdateDownloadService.class.getSimpleName(), "download apk url is null");
			return;
		}
		
		// The trimmed URL is downloaded under the name "365family.apk" to the path from FileUtil.
		DownloadUtil.download(this, currentDownloadUrl.trim(), "365family.apk", apkPath, new DownloadUtil.DownloadCallback() {
			
			@Override
			public void success() {
				try {
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.setDataAndType(Uri.fromFile(new File(FileUtil.getUpdateApkFilePath())),
							"application/vnd.android.package-archive");
					installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Tapping the completed notification opens the package installer on the
					// downloaded file.
					PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 5,
							installIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					progressNotifier.setContentText(getString(R.string.update_app_success)).setProgress(0,
							0, false).setContentIntent(pendingIntent);
					NotifyUtil.mNotificationManager.notify(105, progressNotifier.build());
					
					String apkFullName = FileUtil.getUpdateApkFilePath();
					// This placeholder cannot equal a real file hash, so an intent without
					// "extra_md5" makes the check fail and the file is deleted.
					String serverMD5 = "invalidserverMd5";
					if (null != intent) {
						String extraMd5 = intent.getStringExtra("extra_md5");
						if (extraMd5 != null) {
							serverMD5 = extraMd5;
						}
					}
						String calfullfile = MD5Util.getInstance().getFileHash(apkFullName);
					
					MLog.logd(UpdateDownloadService.class.getSimpleName(),"[UpdateDownloadService] local md5:"+ calfullfile + " serverMD5:"+serverMD5 );
					//文件存在且md5匹配才安装
					File apkFileExist = new File(apkFullName);
					// Installs only when the file exists and its hash equals the expected one,
					// ignoring case.
					if(apkFileExist.exists() && serverMD5.equalsIgnoreCase(calfullfile)){
						Util.installFile(getApplicationContext(), apkPath);
						MLog.logd(UpdateDownloadService.class.getSimpleName(),"[UpdateDownloadService] md5 match! go install!" );
					}else{
						MLog.logd(UpdateDownloadService.class.getSimpleName(),"[UpdateDownloadService] md5 not match! delete!" );
						Toast.makeText(UpdateDownloadService.this, "文件异常!", Toast.LENGTH_SHORT).show();
						progressNotifier.setContentText(getString(R.string.progress_download_failed)).setContentIntent(null);
						NotifyUtil.mNotificationManager.notify(105, progressNotifier.build());
						File deleteFile = new File(apkFullName);
						deleteFile.delete();
					}
					// Cleared so a later start with the same URL downloads again instead of being
					// treated as a repeat.
					currentDownloadUrl = null;	
					stopSelf();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void fail(HttpException exception, String message) {
				try {
					MLog.logd("download failed:" + message + ";exception:" + exception.getMessage()+";"+exception.getExceptionCode());
					
					// Exception code 500 takes its title from ErrorCodeData; every other failure
					// uses the generic failed title.
					if(exception!=null&&exception.getExceptionCode()==500){
						String errorMsg = ErrorCodeData.getErrorMsg(500);
						progressNotifier.setContentTitle(errorMsg);
					}else {
						progressNotifier.setContentTitle(getString(R.string.progress_download_title_failed));
					}
					
					// The retry intent copies the URL and MD5, so a tap restarts the download
					// unchanged. The URL is read here before it is cleared below.
					Intent downloadServiceIntent = new Intent(GlobalApplication.mApp,UpdateDownloadService.class);
					String currentUrl = UpdateDownloadService.currentDownloadUrl;
					downloadServiceIntent.putExtra("extra_download_url", currentUrl);
					String md5 = intent.getStringExtra("extra_md5");
					downloadServiceIntent.putExtra("extra_md5",md5);
					PendingIntent failedIntent = PendingIntent.getService(GlobalApplication.mApp,
							105, downloadServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					
					progressNotifier.setContentText(getString(R.string.progress_download_failed))
									.setProgress(0, 0, false)
									.setContentIntent(failedIntent);
					
					NotifyUtil.mNotificationManager.notify(105, progressNotifier.build());
					currentDownloadUrl = null;	
					stopSelf();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void downloading(long total, long current, boolean isUploading) {
				try {
					long downloadProgress=100;
					// Progress is a whole-number percentage, clamped to at least 1 and at most
					// 100. For example, 30 of 200 bytes gives 100 × 30 / 200 = 15.
					if (total > 0 && (current >=0)) {
						if (total == 0){
							downloadProgress = 99;
						} else {
							downloadProgress = 100 * current/total;
						}
						
						if (downloadProgress > 100) {
							downloadProgress = 100;
						}
						if (downloadProgress == 0) {
							downloadProgress = 1;
						}
						
						MLog.logd(UpdateDownloadService.class.getSimpleName(),"downloading apk,current progress:"+current+
								",total progress:"+total+",progress:"+downloadProgress);
						progressNotifier.setProgress(100, (int) downloadProgress, false)
						.setContentText(getString(R.string.progress_download_progree, (int) downloadProgress)+"%");
						NotifyUtil.mNotificationManager.notify(105, progressNotifier.build());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Started only, never bound.
		return null;
	}
}
