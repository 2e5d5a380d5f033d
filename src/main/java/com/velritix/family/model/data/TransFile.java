/*
 * Records one file transfer: the local and server paths, the direction, the total size, the last
 * update time and a state code. The static constants give the intended values for transType and
 * state. The setters accept any int, so keeping to those values is up to callers.
 */
package com.velritix.family.model.data;

import java.io.Serializable;

public class TransFile implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The state codes are not contiguous: 0, 1 and 2 cover active phases, 9 means finished and 99
     * means error. Checks should compare against the constants rather than use ranges or ordering.
     */
    public static final int STATE_PREPARE = 0;// 准备去传输
    public static final int STATE_TRANLATING = 1;// 传输中
    public static final int STATE_PAUSE = 2;// 暂停传输
    public static final int STATE_FINISH = 9;// 传输完成

    public static final int STATE_ERROR = 99;// 传输出错

    // 下载
    public static final int TRANS_TYPE_DOWNLOAD = 1;
    // 上传
    public static final int TRANS_TYPE_UPLOAD = 2;

    private int id;// 传输对应的id
    private String clientFile;// 客户端文件路径
    private String serverFile;// 服务器文件路径
    private String serverPath;//服务器路径
    private String serverDisk;//服务器磁盘
    /**
     * A new instance holds 0 here, which matches neither TRANS_TYPE_DOWNLOAD (1) nor
     * TRANS_TYPE_UPLOAD (2) until the setter runs.
     */
    private int transType;// 1请求下载,2请求上传
    /**
     * A long is used so sizes above the int limit of about 2 GB fit.
     */
    private long totalSize;// 文件总的长度
    
    private long updateTime;//更新时间

    /**
     * A new instance starts at 0, which equals STATE_PREPARE, so an unset state reads as
     * "prepared".
     */
    private int state;// 状态 0为准备传输 1为正在传输 2为暂停 9为结束 99为出错

    public String getServerFile() {
        return serverFile;
    }

    public void setServerFile(String serverFile) {
        this.serverFile = serverFile;
    }

    public String getServerDisk() {
        return serverDisk;
    }

    public void setServerDisk(String serverDisk) {
        this.serverDisk = serverDisk;
    }

    public String getServerPath() {
        return serverPath;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getClientFile() {
        return clientFile;
    }

    public void setClientFile(String clientFile) {
        this.clientFile = clientFile;
    }

    public int getTransType() {
        return transType;
    }

    public void setTransType(int transType) {
        this.transType = transType;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

}
