/*
 * Keeps a local HLS playlist, out.m3u8, filled from a remote relay while playback is active. A
 * polling thread downloads the remote playlist, sleeps 500 ms after each fetch, and compares each
 * new list with the one before. A new or changed list goes to a HandlerThread, which downloads
 * missing segments, merges them into the shared static segment list and rewrites out.m3u8. When 3
 * to 20 segments are merged, the service broadcasts ACTION_READY_PLAY. Bound clients drive polling
 * through start(), stop() and setSeek(), and the static lock guards the segment list and the
 * paused flag and is also the wait/notify monitor.
 */
package com.velritix.family.videomonitor;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.velritix.family.Base;
import com.velritix.family.util.AccountUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.log4j.Logger;

public class MediaPlayerService extends Service {

    public static final String ACTION_READY_PLAY = "com.velritix.family.read2play";
    private final static Logger logger = Base.VODLogger;
    /**
     * Monitor for currentTsList and paused; PollingThread waits on it while paused and start()
     * notifies it.
     */
    private final static Object lock = new Object();
    public static final String RELAY_URL = Base.local(String.format("http://203.0.113.10:8081/vod/download.php?myid=%s&tsname=%s", AccountUtil.getUserId(), "demo.m3u8"));
    /**
     * Segments already merged into out.m3u8, in playlist order; every access in this class goes
     * through lock.
     */
    private static List<M3u8Node> currentTsList = new ArrayList<>();
    public static final String TSPATH = Environment.getExternalStorageDirectory().getPath() + File.separator
            + "ts_cache" + File.separator;
    public static final String M3U8PATH = TSPATH + "out.m3u8";
    public static final String DEMOPATH = TSPATH + "demo.m3u8";
    /**
     * Target for every fetch after the first success, so the list held in preList can be compared
     * against the fresh one.
     */
    public static final String DEMOPATHTMP = TSPATH + "demo.m3u8.tmp";


    private final LocalBinder binder = new LocalBinder();
    /**
     * Starts true, so the polling thread blocks at once until start() is called.
     */
    private boolean paused = true;
    private PollingThread pollingThread;
    /**
     * Shared logging callback; each per-segment download callback delegates to it.
     */
    static final RequestCallBack<File> downloadCallback = new RequestCallBack<File>() {
        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            logger.info("下载文件成功: " + responseInfo.result.getPath());
        }

        @Override
        public void onFailure(HttpException e, String s) {
            logger.info("下载文件失败: " + s);
        }
    };
    private DownloadThread downloadThread;
    private DownloadHandler downloadHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        pollingThread = new PollingThread();
        pollingThread.start();

        downloadThread = new DownloadThread();
        downloadThread.start();
        // HandlerThread.getLooper blocks until the thread's looper exists, so the handler is
        // always bound to the download thread and not to the caller.
        downloadHandler = new DownloadHandler(downloadThread.getLooper());

        try {
            // A server start failure is only printed; the service keeps running without it.
            M3u8Server.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        M3u8Server.stop();
        if (pollingThread != null) {
            pollingThread.interrupt();
            pollingThread = null;
        }
        if (downloadThread != null) {
            // quitSafely lets already queued download messages run first; older platforms only
            // offer quit, which drops pending messages.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                downloadThread.quitSafely();
            } else
                downloadThread.quit();
            downloadThread = null;
        }

        downloadHandler = null;
    }

    class DownloadHandler extends Handler {

        public DownloadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both events download the list and broadcast when it is playable; they differ only in
            // the verbose flag passed to playlist generation.
            switch (msg.what) {
                case 2:
                    logger.info("EVENT_DOWNLOAD");
                    // True only when the merged list holds 3 to 20 segments, so the broadcast
                    // waits until enough segments exist.
                    boolean flag = downloadSegments((List<String>) msg.obj, false);
                    if (flag) {
                        logger.info("notify play: " + new File(M3U8PATH).exists());
                        Intent intent = new Intent(ACTION_READY_PLAY);
                        sendBroadcast(intent);
                    }
                    break;
                case 4: {
                    List<String> list = (List<String>) msg.obj;
                    logger.info("list size: " + list.size());
                    boolean flag1 = downloadSegments(list, true);
                    if (flag1) {
                        logger.info("notify play: " + new File(M3U8PATH).exists());
                        Intent intent = new Intent(ACTION_READY_PLAY);
                        sendBroadcast(intent);
                    }
                    break;
                }
            }
        }
    }

    /**
     * After onDestroy clears the handler, events are dropped without error.
     */
    private void sendMessage(int eventDownload, Object obj) {
        if (downloadHandler != null) {
            Message msg = downloadHandler.obtainMessage();
            msg.what = eventDownload;
            msg.obj = obj;
            msg.sendToTarget();
        }
    }

    static class DownloadThread extends HandlerThread {

        public DownloadThread() {
            super("ts_download_thread", Thread.MAX_PRIORITY);
        }
    }


    /**
     * Emptying the merged list makes the next downloadSegments rebuild out.m3u8 from only the
     * newly fetched playlist, reusing segment files already on disk.
     */
    public void setSeek() {
        synchronized (lock) {
            currentTsList.clear();
        }

    }

    class PollingThread extends Thread {

        boolean usingTmp = false;
        String targetPath = null;
        List<String> preList = null;

        public PollingThread() {
            super("m3u8_polling_thread");
        }

        @Override
        public void run() {
            super.run();


            // One fetch per iteration: wait while paused, choose the target file, delete any stale
            // copy, fetch and handle the list, then sleep.
            while (true) {
                //暂停状态
                if (paused) {
                    logger.info("pause current.");
                    synchronized (lock) {
                        try {
                            logger.info("Waiting for start signal...");
                            // Clearing usingTmp sends the first fetch after resume to demo.m3u8,
                            // whose success replaces preList and resends the whole list.
                            usingTmp = false;
                            if (preList != null) {
                                preList = new ArrayList<String>();
                            }
                            // Re-checks paused after each wake-up; an interrupt from onDestroy
                            // lands here and ends the thread.
                            while (paused) {
                                lock.wait();
                            }
                            paused = false;
                            logger.info("resume signal received...");
                        } catch (InterruptedException e) {
                            logger.info("time go to die");
                            return;
                        }
                    }

                }
                //用于判断demo.m3u8文件存在与否
                if (usingTmp) {
                    targetPath = DEMOPATHTMP;
                } else
                    targetPath = DEMOPATH;

                //先清理文件
                if (new File(targetPath).exists()) {
                    new File(targetPath).delete();
                }
                logger.info("target: " + targetPath);

                // downloadFile blocks until the fetch finishes, so at most one playlist fetch is
                // in flight and the sleep below runs only afterwards.
                downloadFile(RELAY_URL, targetPath, new RequestCallBack<File>() {

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        List<String> tsList = readPlaylistLines(responseInfo.result);
                        if (targetPath.equals(DEMOPATH)) {
                            logger.info("onSuccess: " + DEMOPATH);
                            preList = tsList;
                            logger.info("initialization: " + preList.size());
                            // The first successful fetch always sends its full list, with no
                            // comparison.
                            sendMessage(2, preList);
                        } else if (targetPath.equals(DEMOPATHTMP)) {
                            logger.info("tmp: " + tsList.size() + " preList: " + preList.size());
                            // The entries are compared in order, so a playlist with the same count
                            // but different entries is sent again.
                            if (preList != null && !tsList.equals(preList)) {
                                preList = tsList;
                                sendMessage(2, preList);
                            } else {
                                logger.info("All media files delivered, waiting until next playlist fetch");
                            }
                        }
                        // After any success, later fetches go to the tmp file; a failure switches
                        // back to demo.m3u8.
                        usingTmp = true;
                    }

                    @Override
                    public void onFailure(HttpException e, String err) {
                        logger.info("服务器上不存在: " + targetPath);
                        usingTmp = false;
                    }

                });
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }




    /**
     * The polling thread sees the flag only at the top of its next iteration, so a fetch already
     * running still completes and may queue a download.
     */
    public void stop() {
        synchronized (lock) {
            paused = true;
            logger.info("stop video-on-demand");
        }
    }

    public void start() {
        synchronized (lock) {
            // Restarts the polling thread if it is no longer running.
            if (!pollingThread.isAlive()) {
                logger.info("restart pollingThread.");
                pollingThread.start();
            }
            paused = false;
            // Wakes the polling thread, which waits on lock while paused.
            lock.notify();
            logger.info("start video-on-demand: " + pollingThread.isAlive());
        }
    }

    /**
     * Returns (third field minus second field) / 1000 from an underscore-separated name with .ts
     * removed, e.g. "X_1000_11000.ts" gives (11000 - 1000) / 1000 = 10; returns -1 for null, fewer
     * than three fields or non-numeric fields.
     */
    private static long parseDuration(String filename) {
        long ret = -1;
        //具有如下格式的文件名中解析出
        //F00800_0000000000001_0000000001000.ts
        logger.info("fileName: " + filename);
        if (filename != null) {
            try {
                String fn[] = filename.replaceAll("\\.ts$", "").split("_");
                if (fn.length > 2) {
                    long start = Long.parseLong(fn[1]);
                    long end = Long.parseLong(fn[2]);
                    ret = (end - start) / 1000;
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * 下载M3U8清单中的所有ts清单
     *
     * @param tsList
     */
    private static synchronized boolean downloadSegments(List<String> tsList, boolean verbose) {
        boolean ret = false;
        List<M3u8Node> waitList = new ArrayList<M3u8Node>();
        for (int i = 0; i < tsList.size(); i++) {
            if (tsList.get(i).trim().isEmpty() || tsList.get(i).startsWith("#"))
                continue;
            // Local name is the text after the last '/', e.g. "seg/a_1_2.ts" becomes "a_1_2.ts",
            // while the download request below sends the whole line as tsname.
            String fileName = tsList.get(i).substring(tsList.get(i).lastIndexOf("/") + 1);
            //当前的文件已经在大列表中
            //这里涉及到多线程操作....
            synchronized (lock) {
                if (containsFilePath(currentTsList, TSPATH + fileName))
                    continue;
            }

            File target = new File(TSPATH + fileName);
            if (target.exists()) {
                logger.info("文件: " + target.getPath() + " 已存在，跳过下载。");
                M3u8Node node = new M3u8Node();
                node.filePath = target.getPath();
                node.duration = parseDuration(target.getName());
                waitList.add(node);
            } else {
                //获取文件
                final M3u8Node node = new M3u8Node();
                downloadFile(Base.local(String.format("http://203.0.113.10:8081/vod/download.php?myid=%s&tsname=%s", AccountUtil.getUserId(), tsList.get(i))), target.getPath(), new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        downloadCallback.onSuccess(responseInfo);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        downloadCallback.onFailure(e, s);
                        // A failed or cut-off segment leaves the list and is fetched again later.
                        target.delete();
                        synchronized (lock) {
                            currentTsList.remove(node);
                        }
                    }
                });
                node.filePath = target.getPath();
                node.duration = parseDuration(target.getName());
                waitList.add(node);
            }
        }
        // Merges in playlist order while skipping duplicates and failed downloads, then regenerates
        // out.m3u8 from the complete list under the same lock.
        synchronized (lock) {
            for (int i = 0; i < waitList.size(); i++) {
                if (!containsFilePath(currentTsList, waitList.get(i).filePath) && new File(waitList.get(i).filePath).exists()) {
                    currentTsList.add(waitList.get(i));
                }
            }
            //为播放列表M3U8文件
            M3u8Util.generateLocalM3u8(currentTsList, M3U8PATH, verbose);
            logger.info("mCurrentTsList.size(): " + currentTsList.size());
            // Only 3 to 20 merged segments count as ready: 2 gives false and 21 gives false, so a
            // list that grows past 20 stops triggering broadcasts.
            if (currentTsList.size() < 3 || currentTsList.size() > 20) {
                ret = false;
            } else {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Linear scan comparing filePath strings only; the nodes' own equality is not used.
     */
    private static boolean containsFilePath(List<M3u8Node> list, String filePath) {
        boolean ret = false;

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).filePath.equals(filePath)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns every line, tags and blanks included; a null or missing file or a read error gives
     * the lines read so far, possibly none.
     */
    private static List<String> readPlaylistLines(File m3u8) {
        List<String> list = new ArrayList<String>();
        if (m3u8 != null && m3u8.exists()) {
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(m3u8)));
                String tmp = null;
                while ((tmp = br.readLine()) != null) {
                    list.add(tmp);
                }
                br.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return list;
    }


    /**
     * Blocks the caller until the download task finishes; an interrupt restores the thread's flag,
     * so the polling loop's next sleep throws and ends the thread.
     */
    private static void downloadFile(final String url, final String target, RequestCallBack<File> callback) {

        HttpUtils http = new HttpUtils();
        HttpHandler<File> handler = null;
        handler = http.download(url,
                target,
                true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
                false, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
                callback);
        try {
            handler.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding deletes the generated playlist and logs whether the delete succeeded.
        logger.info("onUnbind: " + new File(M3U8PATH).delete());
        return super.onUnbind(intent);
    }
}
