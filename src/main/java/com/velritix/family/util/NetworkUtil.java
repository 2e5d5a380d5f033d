package com.velritix.family.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;


/**
 * State of the phone's network.
 */
public class NetworkUtil {

    private static final int STATE_MOBILE = 0;
    private static final int STATE_WIFI = 1;
    private static final int STATE_NONE = 2;
    private static final int STATE_OTHER = 3;

    /**
     * What the phone is connected by: STATE_WIFI (1, equal to ConnectivityManager.TYPE_WIFI),
     * STATE_MOBILE (0), STATE_OTHER (3, e.g. ethernet) or STATE_NONE (2).
     */
    @SuppressWarnings("deprecation")
    public static int getNetworkState(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return STATE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return STATE_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return STATE_MOBILE;
        }
        return STATE_OTHER;
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkState(context) != STATE_NONE;
    }

    /**
     * MAC address of the phone's Wi-Fi interface, "xx:xx:xx:xx:xx:xx", or null when unknown.
     */
    @SuppressWarnings("HardwareIds")
    public static String getMac(Context context) {
        String mac = null;
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                mac = wifiInfo.getMacAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac;
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
