package com.velritix.family.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacking of zip files.
 */
public class ZipUtil {

    private static final String TAG = "ZipUtil";

    /**
     * Unpacks zipFile into destDir (created if missing), reporting progress 0-100 by entries to the
     * listener; 100 is reported once, when everything is unpacked. Returns false on any failure.
     */
    public static boolean unzipFile(File zipFile, String destDir, FrameAnimationUtil.OnLoadingListener listener) {
        ZipFile zip = null;
        try {
            File dest = new File(destDir);
            if (!dest.exists() && !dest.mkdirs()) {
                return false;
            }
            zip = new ZipFile(zipFile);
            int total = zip.size();
            int done = 0;
            int reported = -1;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(dest, entry.getName());
                String destPath = dest.getCanonicalPath();
                String targetPath = target.getCanonicalPath();
                if (!targetPath.equals(destPath) && !targetPath.startsWith(destPath + File.separator)) {
                    MLog.loge(TAG, "unzip " + zipFile + ": entry outside destination " + entry.getName(), null);
                    return false;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    File parent = target.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    copy(zip.getInputStream(entry), new FileOutputStream(target));
                }
                done++;
                int progress = done * 100 / total;
                if (progress < 100 && progress != reported && listener != null) {
                    reported = progress;
                    listener.onLoadingChanged(progress);
                }
            }
            if (listener != null) {
                listener.onLoadingChanged(100);
            }
            return true;
        } catch (IOException e) {
            MLog.loge(TAG, "unzip " + zipFile, e);
            return false;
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

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
