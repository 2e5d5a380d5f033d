/*
 * Builds the payload for a UDP send from a WifiConfigDataReq. fromWifiConfig copies mainctl into
 * deviceID, name into ssid, passwd into wifiPassword and from into from. It adds the push user id
 * from Base.BaiduBindData when that id is present. Apart from this factory, the class is a
 * Serializable bean of five strings.
 */
package com.velritix.family.model.data;

import android.text.TextUtils;

import com.velritix.family.Base;

import java.io.Serializable;

/**
 * 
 * 描述：UDP对应的数据发送类（关联WifiConfigDataReq类）
 * 
 */
public class UDPConfigWifi implements Serializable {

    private static final long serialVersionUID = 1L;

    private String from;
    private String deviceID;
    private String wifiPassword;

    private String ssid;
    private String baiduPushId;

    /**
     * configDataReq must not be null, since its getters are called on it directly.
     */
    public static UDPConfigWifi fromWifiConfig(WifiConfigDataReq configDataReq) {
        UDPConfigWifi udpData = new UDPConfigWifi();
        udpData.setDeviceID(configDataReq.getMainctl());
        udpData.setSsid(configDataReq.getName());
        udpData.setWifiPassword(configDataReq.getPasswd());
        udpData.setFrom(configDataReq.getFrom());
        // The push id is copied only when the bind data exists and its user id is non-empty;
        // otherwise baiduPushId stays null rather than holding an empty string.
        if (Base.BaiduBindData != null && !TextUtils.isEmpty(Base.BaiduBindData.getUserId())) {
            udpData.setBaiduPushId(Base.BaiduBindData.getUserId());
        }
        return udpData;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBaiduPushId() {
        return baiduPushId;
    }

    public void setBaiduPushId(String baiduPushId) {
        this.baiduPushId = baiduPushId;
    }

}
