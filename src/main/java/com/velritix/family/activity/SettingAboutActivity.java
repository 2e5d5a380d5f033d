/*
 * Shows the app's version and the master device's app, ROM, IMEI and MCU values. onCreate first
 * fills the fields from the copy saved through AccountUtil, then starts MasterVersionTask. On
 * success the response data is saved and shown, replacing the cached values. A failed or empty
 * response leaves the cached values on screen.
 */
package com.velritix.family.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritix.family.AppConfig;
import com.velritix.family.BaseActivity;
import com.velritix.family.R;
import com.velritix.family.model.MasterVersionRsp;
import com.velritix.family.model.data.JuanReqData;
import com.velritix.family.model.data.MasterVersionData;
import com.velritix.family.task.MasterVersionTask;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.TaskUtils;
import com.umeng.analytics.MobclickAgent;

public class SettingAboutActivity extends BaseActivity {

	private TextView appVersionView, masterVersionView, masterAppVersionView, masterImeiView, masterMcuView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
		setContentView(R.layout.act_setting_about);
		bindViews();
		initTitleBar();
		
		// Show saved info 
		showMasterVersion(AccountUtil.getCurrentMasterVersion());
		
		// Get latest info
		fetchMasterVersion();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
		
	}

	private void bindViews() {
		appVersionView = (TextView) findViewById(R.id.app_version);
		masterVersionView = (TextView) findViewById(R.id.master_version);
		masterAppVersionView = (TextView) findViewById(R.id.master_app_version);
		masterImeiView = (TextView) findViewById(R.id.master_imei);
		masterMcuView = (TextView) findViewById(R.id.master_mcu);
		
		// The app version comes from AppConfig and is set once here, independent of the fetch.
		appVersionView.setText(AppConfig.CLIENT_VERSION_NAME);
	}
	
	private void showMasterVersion(MasterVersionData data) {
		// A null record, as when nothing has been saved yet, leaves the four fields as the layout
		// set them.
		if(data != null) {
			masterAppVersionView.setText(data.getApp());
			masterVersionView.setText(data.getRom());
			masterImeiView.setText(data.getIMEI());
			masterMcuView.setText(data.getMcu());
		}
	}
	
	private void initTitleBar() {
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(R.string.master_about);
		ImageView back = (ImageView) findViewById(R.id.butn_left);
		back.setImageResource(R.drawable.sel_butn_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingAboutActivity.this.finish();
			}
		});
	}
	
	private void fetchMasterVersion() {
		try {
		// A fresh request object with no fields set is the task's only argument.
		JuanReqData juanReqData = new JuanReqData();
		OnTaskExecuteListener taskExecuteListener = new OnTaskExecuteListener() {
			
			@Override
			public void onSucceed(Object result) {
				super.onSucceed(result);
				MasterVersionRsp rsp = (MasterVersionRsp) result;
				// Both the response and its data are checked, so a reply without data does not
				// overwrite the saved version.
				if(rsp != null) {
					MasterVersionData data = rsp.getMasterVersionData();
					if(data != null) {		
						// Saved before display so the next opening of this screen starts from the
						// newest values.
						AccountUtil.setMasterVersion(data);	
						showMasterVersion(data);
					}
				}
			}

			@Override
			public void onFailed(Throwable e) {
				// Failure only calls the base handler, and the screen keeps showing whatever was
				// cached.
				super.onFailed(e);
			}

		};
		MasterVersionTask masterVersionTask = new MasterVersionTask(getApplicationContext(), taskExecuteListener);
		// TaskUtils runs the task, and the listener's callbacks update the views when it finishes.
		TaskUtils.execute(masterVersionTask, new JuanReqData[] { juanReqData });

		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
};
