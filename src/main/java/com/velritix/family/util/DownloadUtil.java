/*
 * Downloads a file through the app's DownloadManager to a given path and relays the outcome to an
 * optional callback. download() first deletes any existing file at the target. It then registers a
 * RequestCallBack whose success handler removes all manager entries with the same file name before
 * reporting success. Failure and progress events are forwarded unchanged, and a null callback is
 * simply skipped.
 */
package com.velritix.family.util;

import android.content.Context;

import com.velritix.family.model.DownloadInfo;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class DownloadUtil {

    /**
     * Contract for the caller. success fires after the manager list is cleaned up. fail carries
     * the xUtils error and message. downloading passes through every progress update.
     */
    public interface DownloadCallback {
        void success();
        void fail(HttpException error, String msg);
        void downloading(long total, long current, boolean isUploading);
    }

    public static void download(Context context, String url, final String fileName, final String apkPath, final DownloadCallback callback) {
        MLog.logd("DownloadUtil", String.format("download url=%s, fileName=%s, target=%s", url, fileName, apkPath));
        try {
            // Any file already at apkPath is removed before the download starts. The result of the
            // delete is not checked.
            deleteFile(apkPath);

            // The application context is used so the manager is not tied to the calling activity's
            // lifetime.
            final DownloadManager downloadManager = DownloadManager.getDownloadManager(context.getApplicationContext());
            downloadManager.addNewDownload(url, fileName, apkPath,true, false, new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    try {
                        MLog.logd(TAG, String.format("download succeed appName=%s", fileName));
                        // Walks from the last index down to 0 so that removing an entry does not
                        // shift the indexes still to be visited. For example, with three entries
                        // where index 2 matches, removing it leaves indexes 1 and 0 valid. Every
                        // entry whose name matches is removed, duplicates included, and an error
                        // on one entry does not stop the loop.
                        for (int i = downloadManager.getDownloadInfoListCount() - 1; i >= 0; --i) {
                            try {
                                DownloadInfo info = downloadManager.getDownloadInfo(i);
                                if (fileName.equals(info.getFileName())) {
                                    downloadManager.removeDownload(info);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (callback != null) {
                            callback.success();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    try {
                        MLog.loge(TAG, String.format("download failed appName=%s, error=%s", fileName, e.getMessage()));
                        if (callback != null) {
                            callback.fail(e, s);
                        }
                    } catch (Exception t) {
                        t.printStackTrace();
                    }
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                    if (callback != null) {
                        callback.downloading(total,current, isUploading);
                    }
                }
            });
        } catch (Exception e) {
            // A failure while setting up the download is only printed. In that case the callback
            // receives neither success nor fail.
            e.printStackTrace();
        }
    }

    private static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Declared at the end of the class, but because it is static the anonymous callback above can
     * still use it.
     */
    private static final String TAG = "DownloadUtil";
}
