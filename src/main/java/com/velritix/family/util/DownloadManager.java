package com.velritix.family.util;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.velritix.family.model.DownloadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads of files to local paths, run by HttpUtils. Each download is listed until it is
 * removed.
 */
public class DownloadManager {

    private static DownloadManager instance;

    private final HttpUtils httpUtils = new HttpUtils();
    private final List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();

    private DownloadManager() {
    }

    public static synchronized DownloadManager getDownloadManager(Context context) {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Starts downloading url to target; with autoResume a partly downloaded target is continued.
     * The callback hears the progress and the result on the main thread.
     */
    public synchronized void addNewDownload(String url, String fileName, String target, boolean autoResume,
                                            boolean autoRename, RequestCallBack<File> callback) {
        DownloadInfo info = new DownloadInfo();
        info.setFileName(fileName);
        downloadInfoList.add(info);
        httpUtils.download(url, target, autoResume, autoRename, callback);
    }

    public synchronized int getDownloadInfoListCount() {
        return downloadInfoList.size();
    }

    public synchronized DownloadInfo getDownloadInfo(int index) {
        return downloadInfoList.get(index);
    }

    public synchronized void removeDownload(DownloadInfo info) {
        downloadInfoList.remove(info);
    }
}
