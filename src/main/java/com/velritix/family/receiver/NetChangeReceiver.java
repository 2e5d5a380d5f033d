/*
 * Reacts to network-change broadcasts: each broadcast that is not suppressed is announced through
 * IntentUtil.sendReceiverNetChanged, and a connected Wi-Fi state runs HandleWifiChange.updateWifi.
 * The static wifiHandling flag then drops every further broadcast for ten seconds, until a
 * Runnable posted to the Handler clears it. Mobile connectivity is only logged.
 */
package com.velritix.family.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.velritix.family.util.HandleWifiChange;
import com.velritix.family.util.IntentUtil;
import com.velritix.family.util.MLog;

public class NetChangeReceiver extends BroadcastReceiver {

	private Handler handler;
	private HandleWifiChange wifiHandler;

	/**
	 * Static, so the ten-second window also covers broadcasts delivered to other instances of this
	 * receiver.
	 */
	private static boolean wifiHandling=false;

	public NetChangeReceiver() {
		handler = new Handler();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {

			// A suppressed broadcast is dropped entirely, including the net-changed notification.
			if(wifiHandling)return;
			MLog.logd("NetChangeReceiver", "network state changed");

			IntentUtil.sendReceiverNetChanged();
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo.State wifiState = manager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();

			if (NetworkInfo.State.CONNECTED == wifiState) {
				wifiHandling=true;
				if(wifiHandler == null){
					wifiHandler=new HandleWifiChange(context);
				}
				wifiHandler.updateWifi();

				MLog.logd("NetChangeReceiver", "current net state is wifi");
				// ignore further changes for 10 seconds after handling wifi
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						wifiHandling=false;

					}
				}, 10 * 1000);
			}

			NetworkInfo.State mobileState = manager.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE).getState();
			if (NetworkInfo.State.CONNECTED == mobileState) {
				MLog.logd("NetChangeReceiver", "current net state is mobile");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
