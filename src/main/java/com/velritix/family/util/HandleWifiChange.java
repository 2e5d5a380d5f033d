package com.velritix.family.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.text.format.Formatter;

import com.velritix.family.model.WifiChangeReq;
import com.velritix.family.model.data.Wifi;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.task.SearchMasterForConfigWifiTask;
import com.velritix.family.task.WifiChangeTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the current and nearby Wi-Fi networks and uploads them as a WifiChangeReq through
 * TaskUtils tasks.
 */
public class HandleWifiChange {

    private WifiController wifiController;

    private List<ScanResult> nearbyWifis;
    private Context                  context;

    public HandleWifiChange(Context context) {

        this.context = context;
        wifiController = new WifiController(context);
    }

    /**
     * The upload starts only from the search task's success callback, so a failed search sends
     * nothing.
     */
    public void updateWifi() {
        searchMasterForConfigWifi();
    }

    private void searchMasterForConfigWifi() {
        TaskUtils.execute(new SearchMasterForConfigWifiTask(context,
                        new OnTaskExecuteListener() {

                            @Override
                            public void onPreExecute() {
                                super.onPreExecute();

                            }

                            @Override
                            public void onSucceed(Object result) {
                                super.onSucceed(result);

                                // Unchecked cast: the search task must return a List of
                                // ScanResult, or this throws ClassCastException.
                                List<ScanResult> results = (List<ScanResult>) result;
                                // A null or empty result ends here with no upload.
                                if (results != null && !results.isEmpty()) {

                                    // keep only the first scan result of each SSID
                                    List<String> masterNames = new ArrayList<String>();
                                    for (ScanResult child : results) {
                                        String name = child.SSID;
                                        // Matching is by SSID only, so access points with
                                        // different BSSIDs but the same name collapse into one
                                        // entry.
                                        if (!masterNames.contains(name)) {
                                            masterNames.add(name);
                                            if (nearbyWifis == null) {
                                                nearbyWifis = new ArrayList<>();
                                            }
                                            nearbyWifis.add(child);
                                        }
                                    }

                                    WifiInfo mWifiInfo = wifiController.getCurrWifiInfo();
                                    uploadWifiChange(mWifiInfo, nearbyWifis);

                                }

                            }

                            @Override
                            public void onFailed(Throwable throwable) {
                                super.onFailed(throwable);
                                // Failure is only logged and nothing is retried.
                                MLog.loge("HandleWifiChange", throwable);

                            }

                        }

        ), false);
    }

    private void uploadWifiChange(WifiInfo mWifiInfo, List<ScanResult> nearbyWifis) {
        WifiChangeReq wifiChangeReq = new WifiChangeReq();
        Wifi current = new Wifi();
        // With no connection info the request is still sent, with an empty Wifi.
        if (mWifiInfo != null) {
            current.setMac(mWifiInfo.getBSSID());
            // getSSID wraps UTF-8 names in double quotes, so "\"Home\"" becomes "Home"; quotes
            // inside the name are removed too.
            current.setSsid(mWifiInfo.getSSID().replaceAll("\"", ""));
            current.setSignal(mWifiInfo.getRssi());
            current.setIp(Formatter.formatIpAddress(mWifiInfo.getIpAddress()));
        }
        wifiChangeReq.setCurrent(current);
        wifiChangeReq.setNearby(new ArrayList<Wifi>());
        TaskUtils.execute(new WifiChangeTask(context,
                        new OnTaskExecuteListener() {

                            @Override
                            public void onSucceed(Object t) {
                                super.onSucceed(t);
                                MLog.logd("HandleWifiChange", "uplode wifi list success");

                            }

                            @Override
                            public void onFailed(Throwable t) {
                                super.onFailed(t);
                                MLog.logd("HandleWifiChange", "uplode wifi list fail");

                            }

                        }
                        ),
                        wifiChangeReq);

    }

}
