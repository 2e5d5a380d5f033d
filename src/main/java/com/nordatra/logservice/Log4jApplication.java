package com.nordatra.logservice;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.nordatra.commonapi.file.Storage;
import com.nordatra.logservice.exception.CrashFileHelper;
import com.nordatra.logservice.exception.CrashUploadService;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

/**
 * Application base of the maker's apps. In every process it sends log4j output to
 * <shared storage>/log/<process>.log, then calls configureLog4j() for the app's own loggers,
 * catches uncaught exceptions (crash zip + CrashUploadService) and hands native crash dumps
 * left by an earlier run to CrashUploadService.
 */
public class Log4jApplication extends Application {

    private static final String LOG_PATTERN = "%d{yyyy-MM-dd HH:mm:ss,SSS} %-5p %l - %m%n";

    public static Log4jApplication mLogApp = null;

    private File logFile;

    @Override
    public void onCreate() {
        super.onCreate();
        mLogApp = this;
        String processName = getCurrentProcessName(this);
        logFile = initFileLogging(processName);
        configureLog4j();
        installCrashHandler(processName);
        uploadNativeCrashes(processName);
    }

    /**
     * Called once file logging is set up; the app configures its own loggers here.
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

    private File initFileLogging(String processName) {
        try {
            File dir = new File(Storage.getUSBPath(), "log");
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            File file = new File(dir, processName.replace(':', '_') + ".log");
            RollingFileAppender appender = new RollingFileAppender(new PatternLayout(LOG_PATTERN), file.getAbsolutePath(), true);
            appender.setMaxFileSize("2MB");
            appender.setMaxBackupIndex(1);
            Logger root = Logger.getRootLogger();
            root.removeAllAppenders();
            root.addAppender(appender);
            root.setLevel(Level.DEBUG);
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void installCrashHandler(String processName) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(processName, current));
        }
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
                String crashFile = CrashFileHelper.saveJavaCrash(Log4jApplication.this, processName, thread, ex, logFile);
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
