/*
 * Unpacks a downloaded archive and reports progress as the last stretch of a combined
 * download-and-unzip progress bar. execute runs ZipUtil.unzipFile on the calling thread and
 * broadcasts each progress step under mAnimCacheDir. When the unzip listener reports 100, it posts
 * the callback to the main thread with mAnimCacheDir as the path.
 */
package com.velritix.family.task;

import android.os.Handler;
import android.os.Looper;

import com.velritix.family.Base;
import com.velritix.family.util.FrameAnimationUtil;
import com.velritix.family.util.IntentUtil;
import com.velritix.family.util.MLog;
import com.velritix.family.util.ZipUtil;

import java.io.File;

/**
 * 功能描述：  解压文件
 */
public class UnZipFileTask {
    /**
     * Unzip progress is added on top of this base as progress / 5, so a finished unzip is broadcast
     * as 100. For example, an unzip progress of 20 is broadcast as 80 + 20 / 5 = 84.
     */
    public static final int DOWNLOAD_MAX_PROGRESS = 80;   //  下载完成后的进度
    public static final int DOWNLOAD_TOTAL_PROGRESS = 100; // 下载文件总进度
    public File mTargetFile;
    public  String mAnimCacheDir;
    public  String mAnimUrl;

    /**
     * Bound to the main looper, so finished runs on the UI thread whatever thread the unzip
     * listener calls from.
     */
    public Handler mUiHandler = new Handler(Looper.getMainLooper());

    public UnZipFileCallback mUnZipFileCallback;

    public interface UnZipFileCallback {
        void finished(String path);
    }

    public UnZipFileTask(File targetFile, String cacheDir, String msgUrl, UnZipFileTask.UnZipFileCallback callback) {
        mTargetFile = targetFile;
        mAnimCacheDir = cacheDir;
        mAnimUrl = msgUrl;
        mUnZipFileCallback = callback;
    }

    public void execute() {
        try {
            // Files are extracted into Base.ANIM_CACHE_DIR. mAnimCacheDir serves only as the
            // broadcast key and the path given to the callback, and mAnimUrl is used only in the
            // log.
            boolean done = ZipUtil.unzipFile(mTargetFile, Base.ANIM_CACHE_DIR, new FrameAnimationUtil.OnLoadingListener() {
                @Override
                public void onLoadingChanged(int progress) {
                    //incProgress
                    IntentUtil.sendReceiverSkillUpdate(mAnimCacheDir, DOWNLOAD_MAX_PROGRESS + (progress / 5));

                    // The callback fires only when the listener reports exactly 100. An unzip that
                    // throws or stops short never reaches finished.
                    if(progress == DOWNLOAD_TOTAL_PROGRESS){
                        MLog.logi("UnZipFileTask","mTargetFile:"+mTargetFile+ "   mAnimCacheDir:"+mAnimCacheDir+"   mAnimUrl:"+mAnimUrl);

                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mUnZipFileCallback != null) {
                                    mUnZipFileCallback.finished(mAnimCacheDir);
                                }
                            }
                        });
                    }
                }
            });
            MLog.logd("unzip "+mTargetFile+" result:"+done);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
