/*
 * Shared download settings: the target folder under external storage and a 60000 ms timeout value.
 */
package com.velritix.family.videomonitor.downloader;

import android.os.Environment;

import java.io.File;

public class DownloadConfig {
	
	public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory()
			+ File.separator + "roobo" + File.separator;
	
	public static final int TIME_OUT_THRESHOLD = 60000;
}
