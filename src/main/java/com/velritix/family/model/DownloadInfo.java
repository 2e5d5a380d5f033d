package com.velritix.family.model;

/**
 * A download listed by DownloadManager, by the file name addNewDownload was given.
 */
public class DownloadInfo {

    private String fileName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
