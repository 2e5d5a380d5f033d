/*
 * Serializable bean whose ten fields carry the same names as the query parameters
 * StatisticsUtil.statisticsPushSuccess appends to its report URL. It has plain getters and setters
 * and no logic of its own.
 */
package com.velritix.family.statistics.modle;

import java.io.Serializable;

public class StatisticsPushSuccessRateReq implements Serializable{

    private static final long serialVersionUID = 1L;

    /**
     * In the report query, myid is the user id from AccountUtil and mid is the push message id.
     */
    private String myid;
    private int mid;
    /**
     * The query uses wifi, mobile or other here.
     */
    private String net;
    private String app;
    private String appver;
    private String model;
    private String os;
    private String osver;
    /**
     * In the query, tm is the client time in seconds and svrtm is the "send" value from the "st"
     * block.
     */
    private long tm;
    private long svrtm;

    public String getMyid() {
        return myid;
    }

    public void setMyid(String myid) {
        this.myid = myid;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public String getNet() {
        return net;
    }

    public void setNet(String net) {
        this.net = net;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getAppver() {
        return appver;
    }

    public void setAppver(String appver) {
        this.appver = appver;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOsver() {
        return osver;
    }

    public void setOsver(String osver) {
        this.osver = osver;
    }

    public long getTm() {
        return tm;
    }

    public void setTm(long tm) {
        this.tm = tm;
    }

    public long getSvrtm() {
        return svrtm;
    }

    public void setSvrtm(long svrtm) {
        this.svrtm = svrtm;
    }

}
