package com.velritix.family.task;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImageTask extends CommonTask{

	public DownloadImageTask(Context context,
			OnTaskExecuteListener listener) {
		super(listener);

	}

	@Override
	protected Boolean doInBackground(Object... params) {

		HttpURLConnection conn = null;
		FileOutputStream fos = null;

		try {
			String urlStr = params[0].toString();
			String absFileName = params[1].toString();
			File file = new File(absFileName);
			if (file.exists() && file.isFile() && file.length() > 0) {
				return true;
			}

			boolean isFileExsit = Environment.getExternalStorageState().endsWith(
					Environment.MEDIA_MOUNTED);
			if (!isFileExsit) {
				throw new Exception("没有SD卡");
			}

			URL mURL = new URL(urlStr);
			conn = (HttpURLConnection) mURL.openConnection();
			conn.setInstanceFollowRedirects(true);
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(1 * 60 * 1000);
			conn.setRequestProperty("Content-Type", "text/plain");
			conn.setRequestProperty("charset", "utf-8");
			conn.connect();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream is = conn.getInputStream();

			fos = new FileOutputStream(new File(absFileName));
			byte[] buffer = new byte[4096];
			int readNum;
			while ((readNum = is.read(buffer)) != -1) {
				fos.write(buffer, 0, readNum);
			}
			fos.flush();
			fos.close();

			return true;

		} catch (Exception e) {

			e.printStackTrace();
			excption = e;
			if (fos != null) {
				new File(params[1].toString()).delete();
			}
			if (excption instanceof IOException) {
				if (excption.getMessage() != null
						&& excption.getMessage().indexOf("ENOSPC") > 0) {
					excption = new Exception("SD卡空间不足");
				}
			}
		} finally {
			
			try {
				if(fos != null){
					fos.flush();
					fos.close();
				}
				
				if (conn != null){
					conn.disconnect();
				}

			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

		return false;
	}

}
