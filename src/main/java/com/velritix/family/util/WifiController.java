package com.velritix.family.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.List;

/**
 * The phone's Wi-Fi card: on/off, scans, the current connection and the phone's own hotspot.
 */
public class WifiController {

    private final WifiManager wifiManager;

    public WifiController(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * One of WifiManager.WIFI_STATE_DISABLING (0), DISABLED (1), ENABLING, ENABLED, UNKNOWN.
     */
    public int checkNetCardState() {
        return wifiManager.getWifiState();
    }

    @SuppressWarnings("deprecation")
    public void openNetCard() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    @SuppressWarnings("deprecation")
    public void closeNetCard() {
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
    }

    @SuppressWarnings("deprecation")
    public void startScan() {
        wifiManager.startScan();
    }

    /**
     * The networks of the last scan.
     */
    public List<ScanResult> getWifiList() {
        return wifiManager.getScanResults();
    }

    public WifiInfo getCurrWifiInfo() {
        return wifiManager.getConnectionInfo();
    }

    /**
     * Name of the connected network without the quotes the system adds, or null when not
     * connected.
     */
    public String getSSID() {
        WifiInfo info = getCurrWifiInfo();
        if (info == null) {
            return null;
        }
        String ssid = info.getSSID();
        if (TextUtils.isEmpty(ssid) || WifiManager.UNKNOWN_SSID.equals(ssid) || "0x".equals(ssid)) {
            return null;
        }
        return StringUtils.wipeOffQuotation(ssid);
    }

    /**
     * MAC address of the connected access point, or null.
     */
    public String getBSSID() {
        WifiInfo info = getCurrWifiInfo();
        return info == null ? null : info.getBSSID();
    }

    /**
     * Whether the phone's own hotspot is on (hidden system API; false where it can't be read).
     */
    public boolean isWifiApEnabled() {
        try {
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            return (Boolean) method.invoke(wifiManager);
        } catch (Exception e) {
            MLog.logd("WifiController", "isWifiApEnabled: " + e);
            return false;
        }
    }

    /**
     * Turns the phone's own hotspot off (hidden system API; nothing happens where it is missing).
     */
    public void closeWifiAp() {
        if (!isWifiApEnabled()) {
            return;
        }
        try {
            Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            method.invoke(wifiManager, null, false);
        } catch (Exception e) {
            MLog.logd("WifiController", "closeWifiAp: " + e);
        }
    }
}
