package org.bradarex.apprtc.util;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

public class SystemUtils {

    private static final String H264_MIME_TYPE = "video/avc";

    /**
     * True when the device has an H264 encoder that is not one of Android's software codecs.
     */
    public static boolean isVideoCodecHwAccelerationAvailable() {
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            String name = info.getName();
            if (!info.isEncoder() || name.startsWith("OMX.google.") || name.startsWith("c2.android.")) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (H264_MIME_TYPE.equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }
        return false;
    }
}
