package com.velritix.family.model.data;

public class WifiConfigDataReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    // SSID
    private String name;

    private String passwd;

    // BSSID
    private String mac;

    // Wi-Fi setup session id
    private String from;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
