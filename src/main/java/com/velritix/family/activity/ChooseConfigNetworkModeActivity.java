/*
 * First step of network setup for a master, offering sound-wave or "CONFIG_NETWORK_FROM_3G"
 * configuration. Both choices open the configuration-network screen with a mode string and an init
 * flag. readIntent takes the flag and master id from the launching intent, and initViews sets the
 * texts and button handlers from that flag. The receiver registered in onCreate is unregistered in
 * onDestroy. Flag 2 means changing an existing master's network, and then the sound-wave button
 * also sends a command to the master first.
 */
package com.velritix.family.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritix.family.BaseActivity;
import com.velritix.family.R;
import com.velritix.family.model.data.JuanHttpMasterCmd;
import com.velritix.family.model.data.JuanReqMasterCmdData;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.task.SendMasterCmdTask;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.IntentUtil;
import com.velritix.family.util.TaskUtils;
import com.umeng.analytics.MobclickAgent;

public class ChooseConfigNetworkModeActivity extends BaseActivity {

	private TextView tipsText;
	private ImageView wifiImage;
	private Button soundWaveButton;
	private Button wifiButton;
	/**
	 * 2 switches the screen to change-network texts; 3 is rewritten to 1 when a button is tapped;
	 * other values use the add-master texts.
	 */
	private int initFlag = 0;
	private String masterId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.act_choose_config_network_mode);

			readIntent();
			initTitleBar();
			initViews();
			// Paired with unRegistInvatedReceiver in onDestroy.
			registInvatedReceiver();
		} catch (Exception e) {
			MobclickAgent.reportError(this, e);
		}
	}

	private void readIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			initFlag = intent.getIntExtra("EXTRA_INIT_FLAG", 0);
			masterId = intent.getStringExtra("EXTRA_MASTER_ID");
		}
	}

	private void initViews() {
		tipsText = (TextView) findViewById(R.id.tips_tv);
		wifiImage = (ImageView) findViewById(R.id.img_wifi_pudding);
		soundWaveButton = (Button) findViewById(R.id.config_network_by_soundwave);
		wifiButton = (Button) findViewById(R.id.config_network_by_wifi);
		// Any other flag, including the default 0 and 3, shows the add-master texts.
		if (initFlag == 2) {
			// 切换主人网络
			tipsText.setText(R.string.choose_change_network_way);
			wifiImage.setImageResource(R.drawable.img_wifi_pudding_change);
			soundWaveButton.setText(R.string.config_network_by_soundwave);
			wifiButton.setText(R.string.config_network_by_wifi);
		} else {
			// 配置主人网络
			tipsText.setText(R.string.check_led_status);
			wifiImage.setImageResource(R.drawable.img_wifi_pudding);
			soundWaveButton.setText(R.string.add_master_by_soundwave);
			wifiButton.setText(R.string.add_master_by_wifi);
		}

		soundWaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ChooseConfigNetworkModeActivity.this,
						"sound_config");
				// The command runs as a task and the next screen opens right away without waiting
				// for its result.
				if (initFlag == 2) {
					sendSoundWaveCommand();
				}
				if (initFlag == 3) {
					// The change stays in the field, so later taps on either button also pass 1.
					initFlag = 1; // 直接改为配置网络的初始化界面
				}
				// The sound-wave path passes no master id, unlike the other button.
				IntentUtil.startConfigurationNetworkActivity(
						ChooseConfigNetworkModeActivity.this,
						"CONFIG_NETWORK_FROM_SOUNDWAVE",
						initFlag);
			}
		});
		wifiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ChooseConfigNetworkModeActivity.this,
						"3g_config");
				if (initFlag == 3) {
					initFlag = 1;
				}
				IntentUtil.startConfigurationNetworkActivity(
						ChooseConfigNetworkModeActivity.this,
						"CONFIG_NETWORK_FROM_3G",
						masterId, initFlag);
			}
		});
	}

	/**
	 * Asks the current master to start sound wave network configuration mode.
	 */
	private void sendSoundWaveCommand() {
		try {
			JuanReqMasterCmdData data = new JuanReqMasterCmdData();
			// The command targets the currently selected account master, not the masterId from the
			// intent.
			data.setMainctl(AccountUtil.getCurrentMasterId());
			JuanHttpMasterCmd cmd = new JuanHttpMasterCmd();
			cmd.setAction("VoiceServer/startSoundWaveMode");
			cmd.setData(data);
			TaskUtils.execute(new SendMasterCmdTask(this,
					new OnTaskExecuteListener() {
						// Both callbacks only call the defaults, so neither success nor failure is
						// shown to the user.
						@Override
						public void onSucceed(Object data) {
							super.onSucceed(data);
						}

						@Override
						public void onFailed(Throwable error) {
							super.onFailed(error);
						}
					}), cmd);
		} catch (Exception e) {
			MobclickAgent.reportError(this, e);
		}
	}

	private void initTitleBar() {
		ImageView backBtn = (ImageView) findViewById(R.id.butn_left);
		backBtn.setImageResource(R.drawable.sel_butn_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closePage();
			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.config_net_first_step);
	}

	private void closePage() {
		finish();
	}

	/**
	 * Back only finishes, without calling the default handler.
	 */
	@Override
	public void onBackPressed() {
		closePage();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegistInvatedReceiver();
	}

}
