/*
 * Sorts cloud files into images and videos by file extension, and builds TransFile records for
 * downloading them. It chooses a local path in the cloud folder that avoids existing files by
 * adding "(1)", "(2)" and so on before the extension. A path that resolves outside the cloud
 * folder yields null.
 */
package com.velritix.family.util;

import android.text.TextUtils;

import com.velritix.family.model.data.CloudFile;
import com.velritix.family.model.data.TransFile;

import java.io.File;
import java.util.Locale;

public class CloudUtil {
    public boolean isImage(CloudFile cloudFile) {
        boolean isImage = false;
        if (cloudFile != null && !TextUtils.isEmpty(cloudFile.getName())) {
            // Lowercases the name first, so extension checks ignore case.
            String fileName = cloudFile.getName().toLowerCase(Locale.CHINESE);
            if (fileName.endsWith(".png")
                    || fileName.endsWith(".jpg")
                    || fileName.endsWith(".jpeg")
                    || fileName.endsWith(".gif")
                    || fileName.endsWith(".bmp")) {
                isImage = true;
            }
        }
        return isImage;
    }

    public boolean isVideo(CloudFile cloudFile) {
        boolean isVideo = false;
        if (cloudFile != null && !TextUtils.isEmpty(cloudFile.getName())) {
            String fileName = cloudFile.getName().toLowerCase(Locale.CHINESE);
            // Only the name suffix is checked, never the file content.
            if (fileName.endsWith(".avi")) {
                isVideo = true;
            } else if (fileName.endsWith(".rmvb")) {
                isVideo = true;
            } else if (fileName.endsWith(".rm")) {
                isVideo = true;
            } else if (fileName.endsWith(".asf")) {
                isVideo = true;
            } else if (fileName.endsWith(".mpg")) {
                isVideo = true;
            } else if (fileName.endsWith(".mpeg")) {
                isVideo = true;
            } else if (fileName.endsWith(".mpe")) {
                isVideo = true;
            } else if (fileName.endsWith(".wmv")) {
                isVideo = true;
            } else if (fileName.endsWith(".mp4")) {
                isVideo = true;
            } else if (fileName.endsWith(".mkv")) {
                isVideo = true;
            } else if (fileName.endsWith(".flv")) {
                isVideo = true;
            } else if (fileName.endsWith(".m4a")) {
                isVideo = true;
            } else if (fileName.endsWith(".mpg")) {
                isVideo = true;
            }
        }
        return isVideo;
    }

    public TransFile getTransFile(CloudFile cloudFile) {
        TransFile transFile = null;
        if (cloudFile != null) {
            // The client path can be null when the name resolves outside the cloud folder. The
            // other fields are copied from the cloud file, with fixed values for transfer type and
            // state.
            transFile = new TransFile();
            transFile.setClientFile(getClientFile(cloudFile.getName()));
            transFile.setServerDisk(cloudFile.getDisk().getName());
            transFile.setServerPath(cloudFile.getPath());
            transFile.setServerFile(cloudFile.getName());
            transFile.setTransType(1);
            transFile.setTotalSize(cloudFile.getSize());
            transFile.setState(0);
        }
        return transFile;
    }

    public String getClientFile(String cloudFileName) {
        String clientFile = null;
        if (!TextUtils.isEmpty(cloudFileName)) {
            try {
                clientFile = FileUtil.getCloudPath() + cloudFileName;
                // A name containing parts such as ".." that resolve outside the cloud folder is
                // rejected with null.
                if (!isInCloudPath(clientFile)) {
                    return null;
                }
                File file = new File(clientFile);
                if (file.exists()) {
                    clientFile = getClientFile(cloudFileName, 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return clientFile;
    }

    public String getClientFile(String cloudFileName, int index) {
        String clientFile = null;
        if (!TextUtils.isEmpty(cloudFileName)) {
            try {
                String name = "";
                String ext = "";
                // Splits at the last dot. Example: "photo.tar.gz" becomes "photo.tar(1).gz", while
                // "readme" with no dot becomes "(1)readme".
                if (cloudFileName.lastIndexOf(".") < 0) {
                    name = "";
                    ext = cloudFileName;
                } else {
                    name = cloudFileName.substring(0, cloudFileName.lastIndexOf("."));
                    ext = cloudFileName.substring(cloudFileName.lastIndexOf("."));
                }

                String number = String.format("(%s)", index);
                clientFile = FileUtil.getCloudPath() + name + number + ext;
                if (!isInCloudPath(clientFile)) {
                    return null;
                }
                File file = new File(clientFile);
                if (file.exists()) {
                    // Recurses with the next index until the path is unused. Example: if
                    // "a(1).jpg" exists, it tries "a(2).jpg".
                    clientFile = getClientFile(cloudFileName, ++index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return clientFile;
    }

    private static boolean isInCloudPath(String clientFile) throws Exception {
        String base = new File(FileUtil.getCloudPath()).getCanonicalPath();
        String target = new File(clientFile).getCanonicalPath();
        // A separator is added to the base so a sibling such as "/cloud2/x" is not accepted for
        // base "/cloud". Canonical paths resolve ".." and symbolic links before the comparison.
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }
}
