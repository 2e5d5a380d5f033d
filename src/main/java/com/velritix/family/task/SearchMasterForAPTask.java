/*
 * Finds master ids near the phone through Wi-Fi. doInBackground registers a scan-results receiver,
 * opens the network card and starts a scan, then waits on lock up to 40 seconds for the receiver
 * to set scanDone. Next it tries the server route: each scan result whose SSID equals the
 * connected network's is sent through macsetwifi, and the returned master ids are gathered. If
 * that finds nothing, it falls back to SSIDs starting with "JUAN_". Ids from both routes collect
 * in masterIds, which also becomes object. The receiver is unregistered in finally.
 */
package com.velritix.family.task;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.velritix.family.model.MacSetwifiReq;
import com.velritix.family.model.SearchMasterForServerRsp;
import com.velritix.family.model.data.Master;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.util.JsonUtil;
import com.velritix.family.util.StringUtils;
import com.velritix.family.util.WifiController;

import java.util.ArrayList;
import java.util.List;

public class SearchMasterForAPTask extends CommonTask {
    /**
     * True when the fallback scan of SSIDs produced at least one id.
     */
    private boolean foundByScan;

    private Activity activity;
    private WifiScanReceiver scanReceiver = null;

    private RPCHelper rpcHelper;

    /**
     * Result of the most recent macsetwifi lookup that checkWifiMatch ran.
     */
    private boolean matchedOnServer;
    /**
     * Created lazily and never cleared, so a second run of the same instance appends to the ids of
     * the first.
     */
    private List<String> masterIds;
    /**
     * Monitor shared by the worker, which waits on it, and WifiScanReceiver, which notifies it. It
     * also guards scanDone.
     */
    private final String lock = "LOCK";
    /**
     * Set true only by the receiver. The worker resets it before registering and checks it before
     * waiting, so a broadcast that arrives early is not missed and does not cost the full timeout.
     */
    private boolean scanDone;

    /**
     * Static, so each new task built with a context replaces the controller that all instances
     * use.
     */
    private static WifiController wifiController;

    public SearchMasterForAPTask(Context context, OnTaskExecuteListener listener) {
        super(listener);
        // The context is cast to Activity, so callers must pass an Activity. It is later used to
        // register receivers and to obtain RPCHelper.
        this.activity = (Activity) context;
        wifiController = new WifiController(activity);
        wifiController.startScan();
    }

    public SearchMasterForAPTask(OnTaskExecuteListener listener) {
        super(listener);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        try {
            // Drops any receiver left over from an earlier run before the flag is reset.
            unregisterScanReceiver();

            synchronized (lock) {
                scanDone = false;
            }
            // Registered after scanDone is cleared, so a result arriving right away sets the flag
            // the worker then checks.
            registerScanReceiver();

            // 检查网卡状态
            int currState = wifiController.checkNetCardState();

            // 打开网卡
            wifiController.openNetCard();

            // 开始扫描
            wifiController.startScan();

            // 等待网卡广播状态
            synchronized (lock) {
                if (!scanDone) {
                    // If no broadcast comes within 40,000 ms, the task continues with whatever
                    // getWifiList returns at that point.
                    lock.wait(40 * 1000);
                }
            }
            // 通过wifi列表服务器匹配
            List<ScanResult> wifiList = wifiController.getWifiList();
            // The server route runs first. On success the card is left in the state openNetCard
            // put it in.
            if (checkWifiMatch(wifiController.getCurrWifiInfo(), wifiList)) {
                return true;
            } else {
                // 恢复网卡状态
                if (currState == 0 || currState == 1) {
                    // The card is closed again only when checkNetCardState reported 0 or 1 before
                    // it was opened. This happens only on this fallback path.
                    wifiController.closeNetCard();
                }
                // 通过wifi名称进行匹配
                foundByScan = addMastersFromScan(wifiList);
                if (foundByScan) {
                    return true;
                }
            }

        } catch (Exception e) {
            // The exception is recorded, then control falls through to the masterIds check below.
            exption(e);
        } finally {
            unregisterScanReceiver();
        }

        // 出错时也返回已收集到的结果
        if (masterIds == null || masterIds.isEmpty()) {
            return false;
        } else {
            this.object = masterIds;
            return true;
        }
    }

    /**
     * Stores the exception for the caller and prints its stack trace.
     */
    private void exption(Exception e) {
        excption = e;
        e.printStackTrace();
    }

    /**
     * On the scan-results action, sets scanDone under lock, wakes the waiting worker, then
     * unregisters itself. Any other action is ignored.
     */
    class WifiScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                    synchronized (lock) {
                        scanDone = true;
                        lock.notify();
                    }
                    unregisterScanReceiver();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the quotation marks that WifiInfo.getSSID puts around the name, so "\"Home\""
     * compares as Home against each ScanResult.SSID. The loop stops at the first matching entry
     * for which the server returns masters; a match that yields none lets later entries with the
     * same SSID be tried. An empty or null list returns false at once.
     */
    private boolean checkWifiMatch(WifiInfo myWifiInfo, List<ScanResult> wifiList) {
        if (wifiList == null || wifiList.isEmpty()) {
            return false;
        }
        String currentWifiName = StringUtils.wipeOffQuotation(myWifiInfo.getSSID());
        for (ScanResult scanResult : wifiList) {
            if (TextUtils.equals(currentWifiName, scanResult.SSID)) {
                matchedOnServer = uploadWifiAndFetchMasters(scanResult.SSID, scanResult.BSSID, scanResult.level);
                if (matchedOnServer) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds the id part of each SSID starting with "JUAN_". For example, "JUAN_A1B2" adds "A1B2"
     * and "Office" is skipped. It returns true whenever masterIds is non-empty afterwards, which
     * also counts ids gathered earlier.
     */
    private boolean addMastersFromScan(List<ScanResult> scanResultlist) {
        boolean hasFound = false;
        if (scanResultlist != null && !scanResultlist.isEmpty()) {
            if (masterIds == null) {
                masterIds = new ArrayList<String>();
            }
            for (int i = 0; i < scanResultlist.size(); i++) {
                ScanResult result = scanResultlist.get(i);
                if (result.SSID.startsWith("JUAN_")) {
                    masterIds.add(result.SSID.replace("JUAN_", ""));
                }
            }
            if (masterIds != null && !masterIds.isEmpty()) {
                this.object = masterIds;
                hasFound = true;
            }
        }
        return hasFound;
    }

    /**
     * Appends each master's mcid to masterIds and publishes the list as object. Any non-empty
     * input list therefore returns true; a null or empty list returns false and leaves masterIds
     * unchanged.
     */
    private boolean collectMasterIds(ArrayList<Master> masterList) {
        boolean found = false;
        if (masterList == null || masterList.isEmpty()) {
            return found;
        }

        if (masterIds == null) {
            masterIds = new ArrayList<String>();
        }

        for (Master master : masterList) {
            masterIds.add(master.getMcid());
        }
        if (masterIds == null || masterIds.isEmpty()) {
            found = false;
        } else {
            this.object = masterIds;
            found = true;
        }
        return found;
    }

    /**
     * Sends the network's SSID, BSSID and signal level in a MacSetwifiReq through macsetwifi and
     * hands the reply's master list to collectMasterIds. A null reply gives false. An exception is
     * stored in excption and gives false, but checkWifiMatch still tries the remaining results.
     */
    private boolean uploadWifiAndFetchMasters(String wifiSsid, String wifiMac, int wifiSignal) {
        boolean found = false;
        if (rpcHelper == null) {
            rpcHelper = RPCHelper.getInstance(activity);
        }

        MacSetwifiReq moMacSetwifiReq = new MacSetwifiReq();
        moMacSetwifiReq.setWifiSsid(wifiSsid);
        moMacSetwifiReq.setWifiMac(wifiMac);
        moMacSetwifiReq.setWifiSignal(wifiSignal);

        try {
            SearchMasterForServerRsp response = JsonUtil.getObject(rpcHelper.macsetwifi(moMacSetwifiReq),
                    SearchMasterForServerRsp.class);

            if (response == null) {
                found = false;
            } else {
                found = collectMasterIds(response.getData().getMclist());
            }
        } catch (Exception e) {
            excption = e;
            e.printStackTrace();
        }

        return found;
    }

    /**
     * Does nothing when no receiver is held. Nulling the field after unregistering makes the later
     * calls in finally and in registerScanReceiver no-ops.
     */
    private void unregisterScanReceiver() {
        try {
            if (scanReceiver != null) {
                activity.unregisterReceiver(scanReceiver);
                scanReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters first, so this task holds at most one registered receiver at a time, then
     * listens only for SCAN_RESULTS_AVAILABLE_ACTION.
     */
    private void registerScanReceiver() {
        try {
            unregisterScanReceiver();
            if (scanReceiver == null) {
                scanReceiver = new WifiScanReceiver();
            }
            IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            activity.registerReceiver(scanReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
