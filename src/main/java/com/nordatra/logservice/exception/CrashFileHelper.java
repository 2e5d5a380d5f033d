package com.nordatra.logservice.exception;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.nordatra.commonapi.file.Storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Crash files on the shared storage: Java crashes are written here as zips (a report plus the
 * process log), native crash dumps (.dmp) are expected under getNativeCrashDir() + process name.
 */
public class CrashFileHelper {

    private static final String CRASH_DIR = "/crash/";

    /**
     * Directory of the native crash dumps, ending with a separator; each process has its own
     * sub-directory named after it.
     */
    public static String getNativeCrashDir() {
        return Storage.getUSBPath().getAbsolutePath() + CRASH_DIR + "native/";
    }

    /**
     * Writes crash_<process>_<time>.zip holding crash.txt (device, app version, thread and stack
     * trace) and the process log file when there is one. Returns its path, or null if it
     * couldn't be written.
     */
    public static String saveJavaCrash(Context context, String processName, Thread thread, Throwable ex, File logFile) {
        ZipOutputStream zip = null;
        try {
            File dir = new File(Storage.getUSBPath().getAbsolutePath() + CRASH_DIR + "java/");
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
            String name = String.valueOf(processName).replace(':', '_');
            File file = new File(dir, "crash_" + name + "_" + time + ".zip");

            zip = new ZipOutputStream(new FileOutputStream(file));
            zip.putNextEntry(new ZipEntry("crash.txt"));
            zip.write(buildReport(context, processName, thread, ex).getBytes("UTF-8"));
            zip.closeEntry();
            if (logFile != null && logFile.isFile()) {
                zip.putNextEntry(new ZipEntry(logFile.getName()));
                copy(logFile, zip);
                zip.closeEntry();
            }
            zip.close();
            zip = null;
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String buildReport(Context context, String processName, Thread thread, Throwable ex) {
        StringBuilder report = new StringBuilder();
        report.append("time: ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())).append('\n');
        report.append("process: ").append(processName).append('\n');
        report.append("thread: ").append(thread == null ? "" : thread.getName()).append('\n');
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            report.append("app: ").append(info.packageName).append(' ').append(info.versionName)
                    .append(" (").append(info.versionCode).append(")\n");
        } catch (Exception e) {
            report.append("app: ").append(context.getPackageName()).append('\n');
        }
        report.append("device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
        report.append("android: ").append(Build.VERSION.RELEASE).append(" (").append(Build.VERSION.SDK_INT).append(")\n\n");
        report.append(CrashNetUtils.getStackTrace(ex));
        return report.toString();
    }

    private static void copy(File file, ZipOutputStream zip) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                zip.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
    }
}
