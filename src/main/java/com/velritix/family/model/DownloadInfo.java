package com.velritix.family.model;

/**
 * A download kept by DownloadManager: what addNewDownload was given. Stored through DbUtils, which
 * numbers the id.
 */
public class DownloadInfo {

    private long id;

    private String downloadUrl;

    private String fileName;

    private String fileSavePath;

    private boolean autoResume;

    private boolean autoRename;

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }
}
