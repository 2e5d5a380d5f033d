package com.nordatra.logservice;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.nordatra.commonapi.file.Storage;
import com.nordatra.logservice.exception.CrashFileHelper;
import com.nordatra.logservice.exception.CrashUploadService;
import com.nordatra.logservice.log.GlobalConstant;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import java.io.File;
import java.io.FileFilter;
import java.util.Enumeration;
import java.util.List;

/**
 * Application base of the maker's apps. In every process it resets log4j and sets the log folder
 * <shared storage>/log (GlobalConstant.folderName), then calls configureLog4j() where the app names
 * its log file (Log4jHelper), catches uncaught exceptions (crash zip + CrashUploadService) and
 * hands native crash dumps left by an earlier run to CrashUploadService.
 */
public class Log4jApplication extends Application {

    public static Log4jApplication mLogApp = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mLogApp = this;
        String processName = getCurrentProcessName(this);
        initLogging();
        configureLog4j();
        installCrashHandler(processName);
        uploadNativeCrashes(processName);
    }

    /**
     * Called once log4j is reset and the log folder is known; the app sets up its log file here.
     */
    protected void configureLog4j() {
    }

    private static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return context.getPackageName();
    }

    private void initLogging() {
        Logger root = Logger.getRootLogger();
        root.removeAllAppenders();
        root.setLevel(Level.DEBUG);
        // the app's lines at their own level; the HTTP library's debug traces (bodies, tokens) stay out
        Logger.getLogger("org.apache.http").setLevel(Level.INFO);
        File dir = new File(Storage.getUSBPath(), "log");
        GlobalConstant.folderName = dir.isDirectory() || dir.mkdirs() ? dir.getAbsolutePath() : null;
    }

    /**
     * The file the root logger writes to (set up by configureLog4j()), or null.
     */
    private static File getLogFile() {
        Enumeration<?> appenders = Logger.getRootLogger().getAllAppenders();
        while (appenders.hasMoreElements()) {
            Object appender = appenders.nextElement();
            if (appender instanceof FileAppender) {
                return new File(((FileAppender) appender).getFile());
            }
        }
        return null;
    }

    private void installCrashHandler(String processName) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current instanceof CrashHandler) {
            current = ((CrashHandler) current).previous;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(processName, current));
    }

    private void uploadNativeCrashes(String processName) {
        File[] dumps = new File(CrashFileHelper.getNativeCrashDir() + processName).listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().endsWith(".dmp");
            }
        });
        if (dumps != null && dumps.length > 0) {
            CrashUploadService.startUploadNativeCrash(this, processName);
        }
    }

    /**
     * Logs the crash, saves it as a zip, starts its upload, then hands the exception on to the
     * previous handler (on Android the one that ends the process).
     */
    private class CrashHandler implements Thread.UncaughtExceptionHandler {
        private final String processName;
        private final Thread.UncaughtExceptionHandler previous;

        CrashHandler(String processName, Thread.UncaughtExceptionHandler previous) {
            this.processName = processName;
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            try {
                Logger.getRootLogger().error("uncaught exception in thread " + thread.getName(), ex);
                String crashFile = CrashFileHelper.saveJavaCrash(Log4jApplication.this, processName, thread, ex, getLogFile());
                if (crashFile != null) {
                    CrashUploadService.startUploadCrashLog(Log4jApplication.this, crashFile);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            if (previous != null) {
                previous.uncaughtException(thread, ex);
            } else {
                // what the JVM does without a handler
                System.err.print("Exception in thread \"" + thread.getName() + "\" ");
                ex.printStackTrace();
            }
        }
    }
}
