/*
 * Chooses camera sizes from a supported-size list. The preview and picture pickers sort by width
 * and take the first size wider than a threshold with a ratio near 1.33, falling back to the
 * widest. equalRate supplies the ratio test, also used by the lookups that match a size by width
 * or by exact dimensions.
 */
package com.velritix.family.util;

import android.hardware.Camera.Size;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraUtil {
    /**
     * One shared comparator that orders sizes by ascending width alone.
     */
    public static SizeComparator sizeComparator = new SizeComparator();

    /**
     * 获取合适的预览尺寸
     */
    public Size getPreviewSize(List<Size> list, int th) {
        // Sorts the caller's list in place by ascending width. Returns the first size wider than
        // th whose ratio is within 0.2 of 1.33. For example, 1280x960 (1.333) passes, while
        // 1280x720 (1.78) fails. When no size passes, the widest size is returned.
        Collections.sort(list, sizeComparator);
        int i = 0;
        for (Size s : list) {
            if ((s.width > th) && equalRate(s, 1.33f)) {
                break;
            }
            i++;
        }
        // The loop ends with i equal to the size when nothing passed, so the widest entry is used.
        // An empty list makes i become -1, and list.get throws.
        if (i == list.size()) {
            i = list.size() - 1;
        }
        return list.get(i);
    }

    /**
     * 获取合适的图片输出尺寸
     */
    public Size getPictureSize(List<Size> list, int th) {
        // Uses the same sort-then-scan rule as getPreviewSize and also reorders the caller's list.
        Collections.sort(list, sizeComparator);
        int i = 0;
        for (Size s : list) {
            if ((s.width > th) && equalRate(s, 1.33f)) {
                break;
            }
            i++;
        }
        if (i == list.size()) {
            i = list.size() - 1;
        }
        return list.get(i);
    }

    /**
     * Sizes of equal width compare as 0, so height has no effect. Collections.sort is stable, so
     * such ties keep their original order.
     */
    static class SizeComparator implements Comparator {
        private SizeComparator() {
        }

        @Override
        public int compare(Object arg0, Object arg1) {
            return compareWidth((Size) arg0, (Size) arg1);
        }

        public int compareWidth(Size s1, Size s2) {
            if (s1.width == s2.width) {
                return 0;
            } else if (s1.width > s2.width) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * 判读图片尺寸比例是否合适
     */
    public static boolean equalRate(Size s, float rate) {
        // Accepts width/height ratios from 1.13 to 1.53 for rate 1.33. Example: 640x480 gives
        // 1.333 and passes, while 1920x1080 gives 1.78, a difference of 0.45, and fails.
        float r = (float) (s.width) / (float) (s.height);
        if (Math.abs(r - rate) <= 0.2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检测相同的图片宽高是否在列表中
     */
    public static Size getSizeByWidth(List<Size> list, int width) {
        // First looks for a matching width, then for a height equal to the value. Returns null on
        // a null or empty list or no match.
        if (list != null && !list.isEmpty()) {
            for (Size s : list) {
                if (s.width == width) {
                    return s;
                }
            }
            for (Size s : list) {
                if (s.height == width) {
                    return s;
                }
            }
        }
        return null;
    }

    /**
     * 检测相同的图片宽高是否在列表中
     */
    public static Size getSameSize(List<Size> list, Size compareSize) {
        // An exact width-and-height match wins. Otherwise it takes the first size at least as
        // large in one dimension with a ratio within 0.2 of compareSize. Example: for 1920x1080,
        // 1280x720 fails both size tests, while 2560x1440 passes.
        if (list != null && !list.isEmpty()) {
            for (Size s : list) {
                if (s.width == compareSize.width && s.height == compareSize.height) {
                    return s;
                }
            }
            for (Size s : list) {
                if ((s.width >= compareSize.width || s.height >= compareSize.height) && equalRate(s, (float) compareSize.width / compareSize.height)) {
                    return s;
                }
            }
        }
        return null;
    }
}
