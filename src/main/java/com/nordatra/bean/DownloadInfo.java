package com.nordatra.bean;

import com.lidroid.xutils.db.annotation.Id;

/**
 * A recorded video file on the robot (filePath, start offset and duration) and the state of its
 * download here; range is the number of bytes already fetched. Stored by DownloadDBUtils, keyed by
 * the file path.
 */
public class DownloadInfo {

    public enum Status {
        Downloadable, Downloading, Paused, Downloaded
    }

    @Id
    private String filePath;
    private long offset;
    private long dur;
    private long range;
    private int progress;
    private Status status = Status.Downloadable;

    public String getFilePath() {
        return filePath;
    }

    public long getOffset() {
        return offset;
    }

    public long getDur() {
        return dur;
    }

    public long getRange() {
        return range;
    }

    public void setRange(long range) {
        this.range = range;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
