package com.velritix.family.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RemoteViews;

import com.velritix.family.GlobalApplication;
import com.velritix.family.R;
import com.velritix.family.service.InstallerService;
import com.velritix.family.util.FileUtil;
import com.velritix.family.util.MLog;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;

public class DownloadFile extends AsyncTask<String, Integer, String> {

	public static final String TAG = DownloadFile.class.getSimpleName();
    private String fileName   = "juan365.apk";
    private int lastProgress = 0;
    public  static int notificationId = 541216589;
	private int notifyId;
	private boolean finished;
	
	Context mCtx;
	
	public DownloadFile() {
		notificationId ++;
		notifyId = notificationId;
		finished = false;
		mCtx   = GlobalApplication.mApp;
		notificationManager = (NotificationManager)mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	
    Notification notification;
    String savePath;
    NotificationManager notificationManager;
    
    
	private void showProgress(int progress){

		try {
			
			MLog.logd(TAG, "Progress=" + progress + ", complete=" + finished);
			
			if(notification == null){
				notification = new Notification(
						R.drawable.ic_launcher, 
						mCtx.getString(R.string.downloading), 
						System.currentTimeMillis());
			}

			if (progress >= 100) {
				progress = 100;
			}
			
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_NO_CLEAR;

			String info = "";
			if (progress == 0) {
				info = mCtx.getString(R.string.prepareDownload);

			} else if (progress == -1) {
				info = mCtx.getString(R.string.downloadFail);

				notification.flags = Notification.FLAG_AUTO_CANCEL;

			} else if (finished) {
				info = mCtx.getString(R.string.downloadFinish);

				notification.flags = Notification.FLAG_AUTO_CANCEL;

			} else {
				info = String.format(mCtx.getString(R.string.downloaded), progress);
			}

			
			Intent intent = new Intent(mCtx, InstallerService.class);
			
			if (finished) {
				intent.putExtra("EXTRA_FILE", savePath);
			}
			
			PendingIntent contentIntent = PendingIntent.getService(
					mCtx, 
					0, 
					intent, 
					PendingIntent.FLAG_UPDATE_CURRENT);
			
			notification.contentIntent = contentIntent;
			notification.contentView = new RemoteViews(
					mCtx.getPackageName(), 
					R.layout.notifier);
			
			notification.contentView.setTextViewText(R.id.line1, info);
			
			notification.contentView.setViewVisibility(R.id.line2, View.GONE);
			
			// set progress value.
			notification.contentView.setViewVisibility(R.id.progressBar, View.VISIBLE);
			notification.contentView.setProgressBar(R.id.progressBar, 100,
					progress, false);
			
			notificationManager.notify(notifyId, notification);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        int progress = values[0];

		if(lastProgress != progress){
	        
	        showProgress(progress);
	        
	        lastProgress = progress;
		}
    }

    @Override
    protected String doInBackground(String... strings) {
    	
    	lastProgress = 0;
    	finished = false;
    	
        try {
        	showProgress(0);

            String downLoadUrl = strings[0];
            downLoadUrl = URLDecoder.decode(downLoadUrl,"utf-8");
            strings[0] = downLoadUrl;
            URL myURL = new URL(downLoadUrl);
            URLConnection conn = myURL.openConnection();
            conn.connect();
            int fileSize = conn.getContentLength();
            InputStream is = new BufferedInputStream(myURL.openStream());
            
            savePath = FileUtil.getDownloadPath() + fileName;
            
            MLog.logd(TAG, "Download " + myURL + ", save as " + savePath);

            OutputStream os = new FileOutputStream(savePath);
            byte data[] = new byte[1024 * 2];
            long total = 0; // 已读数量
            int count = 0; // 当次读数量

            while ((count = is.read(data)) != -1) {
                total += count;
                publishProgress((int) (total * 100 / fileSize));
                os.write(data, 0, count);
            }
            
            finished = true;
            os.flush();
            os.close();
            is.close();
            
			showProgress(100);
            
        } catch (Exception e) {
        	
        	MLog.loge(TAG, e);
            e.printStackTrace();
            
			showProgress(-1);
        }

        return null;
    }

}
