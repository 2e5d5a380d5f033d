/*
 * Shows the sensor settings view and keeps it in step with device broadcasts. A receiver
 * registered in onCreate handles three actions. An add-device notice sets waitingForNewDevice and
 * starts the network service. The next master-detail update reports the added device to the view
 * if that flag is set, then clears the flag and refreshes the view. An invalid-id notice hides the
 * add dialog and shows a toast, and onDestroy unregisters the receiver and cancels the view's
 * notify timer.
 */
package com.velritix.family.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritix.family.BaseActivity;
import com.velritix.family.R;
import com.velritix.family.util.IntentUtil;
import com.velritix.family.util.Toaster;
import com.velritix.family.view.SensorView;
import com.umeng.analytics.MobclickAgent;

public class SensorSettingActivity extends BaseActivity {

	private SensorView sensorView;
	private SensorReceiver receiver;
	/**
	 * Set when an add-device broadcast arrives and cleared on the next master-detail update, so
	 * only that one update is reported to the view as a successful add.
	 */
	private boolean waitingForNewDevice; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
		setContentView(R.layout.act_sensor);
		bindViews();
		initTitleBar();
		waitingForNewDevice=false;
			registerDeviceReceiver();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(SensorSettingActivity.this.getApplicationContext(), e);
		}
	}
	
	private void bindViews() {
		sensorView = (SensorView) findViewById(R.id.sensor_setting);
	}
	
	private void initTitleBar() {
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(R.string.title_sensor_setting);
		ImageView back = (ImageView) findViewById(R.id.butn_left);
		back.setImageResource(R.drawable.sel_butn_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	private void registerDeviceReceiver() {
		// Unregistering first keeps at most one receiver registered if this method runs again.
		unregisterDeviceReceiver();
		receiver = new SensorReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.velritix.action.receiver.addNewDevice");
		intentFilter.addAction("com.velritix.action.receiver.updateMasterDetail");
		intentFilter.addAction("com.velritix.action.receiver.deviceIdInvalid");
		this.registerReceiver(receiver, intentFilter);
	}
	
	private void unregisterDeviceReceiver() {
		if (null != receiver) {
			unregisterReceiver(receiver);
			// Clearing the field makes a later call do nothing instead of unregistering the same
			// receiver twice.
			receiver = null;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterDeviceReceiver();
		// Called after the receiver is removed, so no broadcast can reach the view while its timer
		// is being cancelled.
		sensorView.cancelNotifyTimer();
	}

	class SensorReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
			if ("com.velritix.action.receiver.addNewDevice".equals(intent.getAction())) {
				waitingForNewDevice = true;
				IntentUtil.startNetworkService(getApplicationContext());
			} else if ("com.velritix.action.receiver.updateMasterDetail".equals(intent.getAction())) {
				if (waitingForNewDevice) {
					sensorView.addDeviceSuccess();
				} 
				// Cleared on every master-detail update, whether or not an add was pending.
				waitingForNewDevice = false;
				sensorView.update();
			} else if ("com.velritix.action.receiver.deviceIdInvalid".equals(intent.getAction())) {
				sensorView.hideAddDeviceDialog();
				Toaster.show(R.string.msg_sensor_id_invalid);
			}
			} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		} 
		}
	}
}
