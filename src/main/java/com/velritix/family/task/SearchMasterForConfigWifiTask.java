/*
 * Scans for nearby Wi-Fi access points and returns the distinct results. The background step turns
 * the hotspot off, switches the Wi-Fi card on and starts a scan. It then blocks on lock until
 * WifiScanReceiver reports results or 60 seconds pass. The receiver and the waiting thread share
 * lock and scanReceived, and the finally block unregisters the receiver. When the list is not
 * empty, the task returns true and stores the list in object.
 */
package com.velritix.family.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.velritix.family.GlobalApplication;
import com.velritix.family.util.WifiController;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 功能描述：搜索路由
 */
public class SearchMasterForConfigWifiTask extends CommonTask{
	private static WifiController wifiController;
	private WifiScanReceiver scanReceiver;
	/**
	 * This is a string literal, so the same interned object is the monitor for every instance.
	 */
	private final  String lock = "LOCK";
	private boolean scanReceived;
	
	private Context context;

	public SearchMasterForConfigWifiTask(Context context,OnTaskExecuteListener listener) {
		super(listener);
		this.context = context;
	}

	public SearchMasterForConfigWifiTask(OnTaskExecuteListener listener) {
	     super(listener);
    }

    @Override
	protected Boolean doInBackground(Object... params) {
		boolean result = false;
		try {
			List<ScanResult> ls = new ArrayList<ScanResult>();
			try {
				synchronized (lock) {
					// The flag is cleared before the receiver is registered, so a flag left from
					// an earlier run cannot skip the wait.
					scanReceived = false;
				}
				registerScanReceiver();
				wifiController = new WifiController(context);
				wifiController.closeWifiAp();
				int oriWifiNetCardState = wifiController.checkNetCardState();
				wifiController.openNetCard();
				wifiController.startScan();
				
				synchronized (lock) {
					// The wait is skipped when the broadcast has already arrived, so a notify sent
					// before wait is not lost. The timeout 1000*60 ms is 60 seconds.
					if (!scanReceived) {
						lock.wait(1000*60);
					}
				}
				
				List<ScanResult> walkList = wifiController.getWifiList();
				if (walkList != null && !walkList.isEmpty()) {
					for (int i = 0; i < walkList.size(); i++) {
						ScanResult ap = (ScanResult) walkList.get(i);
						if (!ls.contains(ap)) {
							ls.add(ap);
						}
					}
				}
				// The card is switched off again only if it was off or turning off before the
				// scan, which restores its earlier state.
				if (oriWifiNetCardState == WifiManager.WIFI_STATE_DISABLED || oriWifiNetCardState == WifiManager.WIFI_STATE_DISABLING) {
                    wifiController.closeNetCard(); // 关闭网卡
                }
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				unregisterScanReceiver();
			}

			if(ls != null && !ls.isEmpty()){
				result = true;
				object = ls;
			}
		} catch (Exception e) {
			e.printStackTrace();
			excption = e;
		}
			
		return result;
	}
	
	
	private void unregisterScanReceiver(){
		try {
			if (scanReceiver != null) {
				GlobalApplication.mApp.unregisterReceiver(scanReceiver);
			}

		} catch (Exception e) {
		}
		scanReceiver = null;
	}

	private void registerScanReceiver(){
		try {
			unregisterScanReceiver();
			if (scanReceiver == null) {
				scanReceiver = new WifiScanReceiver();
			}
			GlobalApplication.mApp.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	class WifiScanReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if(intent.getAction().equals(
						WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)){
					synchronized (lock) {
						scanReceived = true;
						lock.notify();
					}	
					// The receiver unregisters itself after the first result, so the later call in
					// finally finds the field null and does nothing.
					unregisterScanReceiver();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
