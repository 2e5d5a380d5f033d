package com.nordatra.bean;

import java.util.List;

/**
 * The robot's recorded video files, as listed in a FetchFileListResponse.
 */
public class VideoFileList {

    private int versionCode;
    private List<DownloadInfo> list;

    public int getVersionCode() {
        return versionCode;
    }

    public List<DownloadInfo> getList() {
        return list;
    }
}
