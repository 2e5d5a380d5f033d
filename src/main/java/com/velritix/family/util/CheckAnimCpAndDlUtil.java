/*
 * Decides whether bundled animation assets must be copied out by comparing file names in the asset
 * folder and the local folder. Also records downloaded cloud animations in a name-to-flag map kept
 * through AccountUtil. checkAnimDownload writes that map and isAnimDownload only reads it.
 */
package com.velritix.family.util;

import android.content.Context;
import android.text.TextUtils;

import com.velritix.family.Base;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckAnimCpAndDlUtil {

    /**
     * 检查是否是要从asset拷贝素材
     */
    public static boolean checkIsNeedCope(Context context, String assetAnimDirectory,
                                          String animDirectory) {
        // Starts as true, so an empty path, a missing local folder or a listing failure all
        // require a copy. Only names are compared, not file contents or sizes.
        boolean isNeedCope = true;
        if (!TextUtils.isEmpty(assetAnimDirectory) && !TextUtils.isEmpty(animDirectory)) {
            List<String> assetAnimList = listAssetFiles(context, assetAnimDirectory);
            List<String> animList = listDirFiles(animDirectory);
            if (assetAnimList != null && animList != null) {
                // The two listings may come back in different orders, so both are sorted before
                // the equality check.
                Collections.sort(assetAnimList);
                Collections.sort(animList);
                if (assetAnimList.equals(animList)) {
                    isNeedCope = false;
                }
            }
        }
        return isNeedCope;
    }

    /**
     * 列出asset文件夹下的素材文件
     */
    private static List<String> listAssetFiles(Context context, String assetAnimDirectory) {
        List<String> list = null;
        try {
            String[] files = context.getAssets().list(assetAnimDirectory);
            list = Arrays.asList(files);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 列出文件夹下的素材文件
     */
    private static List<String> listDirFiles(String animDirectory) {
        List<String> list = null;
        try {
            File file = new File(animDirectory);
            if (file.exists() && file.isDirectory()) {
                // File.list returns null on an I/O error. Arrays.asList then throws, and the catch
                // returns null.
                String[] files = file.list();
                list = Arrays.asList(files);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取云素材应该被保存到的本地路径
     */
    public static String getTargetDir(String animName) {
        // Example: for "snow" the folder is ANIM_CACHE_DIR followed by the separator and "snow".
        // The downloaded archive is that path plus ".zip".
        String downloadDir = Base.ANIM_CACHE_DIR;
        return downloadDir + File.separator + animName;
    }

    /**
     * 检查云素材是否下载完成
     */
    public static boolean checkAnimDownload(String animName) {
        // Returns true whenever the zip exists, and deletes the zip in that case. The name is
        // marked true in the stored map only when the unpacked folder also exists as a directory
        // with a nonzero length.
        boolean isDownloadExsit = false;
        if (!TextUtils.isEmpty(animName)) {
            String targetDir = getTargetDir(animName);
            File animZipFile = new File(targetDir + ".zip");
            if (animZipFile.exists()) {
                File animFile = new File(targetDir);
                if (animFile.exists() && animFile.isDirectory() &&
                        animFile.length() > 0) {
                    Map<String, Boolean> downloadMap = AccountUtil.getAnimDownloadCacheMap();
                    if (downloadMap == null) {
                        downloadMap = new HashMap<>();
                    }
                    downloadMap.put(animName, true);
                    AccountUtil.setAnimDownloadCacheMap(downloadMap);
                }
                FileUtil.deleteFile(animZipFile);
                isDownloadExsit = true;
            }
        }
        return isDownloadExsit;
    }

    /**
     * 检查云素材是否下载完成
     */
    public static boolean isAnimDownload(String animName) {
        // Reads only the stored map. It does not check the file system, so the result reflects
        // what checkAnimDownload last recorded.
        boolean isDownload = false;
        if (!TextUtils.isEmpty(animName)) {
            Map<String, Boolean> downloadMap = AccountUtil.getAnimDownloadCacheMap();
            if (downloadMap != null) {
                if (downloadMap.containsKey(animName)) {
                    isDownload = downloadMap.get(animName);
                }
            }
        }
        return isDownload;
    }
}
