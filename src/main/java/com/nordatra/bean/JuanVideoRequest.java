package com.nordatra.bean;

/**
 * Data of the robot command VideoMonitor/prepareExchange: who asks (myid, token), which robot
 * (mainctl), the exchange room to meet in (connInfo JSON), what to prepare (type, see
 * VideoRequestType) and, for a seek, from when and for how long.
 */
public class JuanVideoRequest {

    private String mainctl;
    private String myid;
    private String token;
    private String connInfo;
    private int type;
    private long timestamp;
    private long duration;

    public void setMainctl(String mainctl) {
        this.mainctl = mainctl;
    }

    public void setMyid(String myid) {
        this.myid = myid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setConnInfo(String connInfo) {
        this.connInfo = connInfo;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
