/*
 * Request bean that adds a file path and a long range to JuanVideoRequest; RequestResponseType
 * maps it to code 0x03.
 */
package com.nordatra.bean;

/**
 * 下载请求
 */
public class FileDownloadRequest extends JuanVideoRequest{

    private String filePath;

    private long range;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getRange() {
        return range;
    }

    public void setRange(long range) {
        this.range = range;
    }
}
