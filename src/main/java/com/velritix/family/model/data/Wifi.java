package com.velritix.family.model.data;

import java.io.Serializable;

public class Wifi implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mac;

    private String ssid;

    private int signal;

    private String ip;

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
