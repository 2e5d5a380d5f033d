package com.velritix.family.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.nordatra.commonapi.secure.MD5Util;
import com.velritix.family.AppConfig;
import com.velritix.family.GlobalApplication;

import java.io.File;

/**
 * The app's directories on the SD card (AppConfig.PATH_*) and file helpers. Every directory path
 * returned ends with '/' and exists.
 */
public class FileUtil {

    /**
     * Name of the shared preferences file that SharedPreferencesUtil keeps.
     */
    private static final String PREFERENCES_NAME = "common";

    private static final String UPDATE_APK_NAME = "365family.apk";

    public static String getSerialPath() {
        return getDir(AppConfig.PATH_SERIAL);
    }

    public static String getCloudPath() {
        return getDir(AppConfig.PATH_CLOUD);
    }

    public static String getDownloadPath() {
        return getDir(AppConfig.PATH_DOWNLOAD);
    }

    /**
     * Where the downloaded update APK is kept.
     */
    public static String getUpdateApkFilePath() {
        return getDir(AppConfig.PATH_UPDATE) + UPDATE_APK_NAME;
    }

    /**
     * Local file of a downloaded picture: the same URL always maps to the same file (MD5 of the
     * URL plus the URL's image extension, ".jpg" otherwise).
     */
    public static String getDownloadImageFile(String url) {
        String type = getFileType(url);
        if (!allowablePhoto(type)) {
            type = "jpg";
        }
        return getDownloadPath() + MD5Util.md5(url) + "." + type;
    }

    /**
     * A new file for the camera to write a photo to.
     */
    public static File getNewPhotoFile() {
        return new File(getDir(AppConfig.PATH_PHOTO) + "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * A new file for a prepared (turned and scaled) photo.
     */
    public static File getPhotoFilename() {
        return new File(getDir(AppConfig.PATH_PHOTO) + "photo_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Lower-case extension of a path or URL without the dot (query and fragment ignored), or "".
     */
    public static String getFileType(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String name = path;
        int end = name.indexOf('?');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        end = name.indexOf('#');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    /**
     * Whether a file type (extension) is a picture the app takes: jpg, jpeg, png or bmp.
     */
    public static boolean allowablePhoto(String type) {
        return "jpg".equals(type) || "jpeg".equals(type) || "png".equals(type) || "bmp".equals(type);
    }

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /**
     * Empties the temporary, download, photo and voice directories and the app's cache directory.
     */
    public static void clearCache() {
        String[] dirs = {AppConfig.PATH_TMP, AppConfig.PATH_DOWNLOAD, AppConfig.PATH_PHOTO,
                AppConfig.PATH_VOICE, AppConfig.PATH_RECORDE_VOICE};
        for (String dir : dirs) {
            emptyDir(new File(getDir(dir)));
        }
        emptyDir(GlobalApplication.mApp.getCacheDir());
    }

    /**
     * Removes everything stored through SharedPreferencesUtil.
     */
    public static void cleanSharedPreference() {
        GlobalApplication.mApp.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }

    private static void emptyDir(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
    }

    private static String getDir(String relativePath) {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + relativePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
