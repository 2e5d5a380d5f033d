/*
 * Runs crash uploads on an IntentService worker thread, which satisfies uploadCrash's rule against
 * the main thread. startUploadCrashLog queues one Java crash file with the caller's process name,
 * while startUploadNativeCrash queues a scan of that process's native crash directory for .dmp
 * files. onHandleIntent uploads each file via CrashNetUtils, using the device IMEI as the mac
 * value, and deletes only the files the server accepted, leaving the rest for a later run. When
 * the service finishes its queued intents and is destroyed, the whole process exits.
 */
package com.nordatra.logservice.exception;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.nordatra.commonapi.utils.SysUtil;

import java.io.File;
import java.io.FileFilter;

/**
 * 崩溃日志上传服务
 */
public class CrashUploadService extends IntentService {

    /**
     * java crash
     */
    public static final int CRASH_TYPE_JAVA = 1;
    /**
     * native crash
     */
    public static final int CRASH_TYPE_NATIVE = 2;

    /**
     * 获取当前进程名
     */
    private static String getCurrentProcessName(Context ctx) {
        // Matches this process's pid against the running app processes and returns null when no
        // entry matches.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public static void startUploadCrashLog(Context context, String filePath) {
        try {
            Intent intent = new Intent(context, CrashUploadService.class);
            intent.putExtra(INTENT_EXTRA_FILE_PATH, filePath);
            // No crash type is put here, so onHandleIntent falls back to CRASH_TYPE_JAVA and reads
            // this file path.
            intent.putExtra(INTENT_EXTRA_PROCESS_NAME, getCurrentProcessName(context));
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String INTENT_EXTRA_FILE_PATH = "intent_extra_file_path";
    private static final String INTENT_EXTRA_CRASH_TYPE = "intent_extra_crash_type";
    private static final String INTENT_EXTRA_PROCESS_NAME = "intent_extra_process_name";

    /**
     * 启动native崩溃文件上传
     *
     * @param context
     */
    public static void startUploadNativeCrash(Context context, String curProcessName) {
        try {
            Intent intent = new Intent(context, CrashUploadService.class);
            // No file path is sent; the files are found later from the native crash directory
            // joined with curProcessName.
            intent.putExtra(INTENT_EXTRA_CRASH_TYPE, CRASH_TYPE_NATIVE);
            intent.putExtra(INTENT_EXTRA_PROCESS_NAME, curProcessName);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CrashUploadService() {
        super("CrashUploadService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        int crashType = intent.getIntExtra(INTENT_EXTRA_CRASH_TYPE, CRASH_TYPE_JAVA);
        String curProcessName = intent.getStringExtra(INTENT_EXTRA_PROCESS_NAME);

        String imei = SysUtil.getIMEI(this);

        if (crashType == CRASH_TYPE_NATIVE) {
            // The root is concatenated directly with the process name, so the root must end with a
            // separator. listFiles returns null when the directory is missing or unreadable, which
            // skips the loop.
            String nativeCrashPath = CrashFileHelper.getNativeCrashDir() + curProcessName;
            File dir = new File(nativeCrashPath);
            File[] dmpFiles = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.getAbsolutePath().endsWith(".dmp");
                }
            });
            if (dmpFiles != null) {
                for (File dmpFile : dmpFiles) {
                    boolean uploadResult = CrashNetUtils.uploadCrash(this, dmpFile.getAbsolutePath(), imei, crashType, curProcessName);
                    if (uploadResult) {
                        dmpFile.delete();
                    }
                }
            }
        } else {
            String filePath = intent.getStringExtra(INTENT_EXTRA_FILE_PATH);
            // A failed upload keeps the file on disk.
            boolean uploadResult = CrashNetUtils.uploadCrash(this, filePath, imei, CRASH_TYPE_JAVA, curProcessName);
            if (uploadResult) {
                new File(filePath).delete();
            }
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Exits with status 1 right after teardown, which ends every component running in this
        // process, not just the service.
        System.exit(1);
    }
}
