package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

public class MacSetwifiReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String wifiSsid;

    private String wifiMac;

    private int wifiSignal;

    public void setWifiSsid(String wifiSsid) {
        this.wifiSsid = wifiSsid;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public void setWifiSignal(int wifiSignal) {
        this.wifiSignal = wifiSignal;
    }
}
