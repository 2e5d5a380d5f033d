/*
 * Drives the fourth network-setup step: it plays the Wi-Fi name, password and a session id to a
 * device as sound, then hands off to the progress page. readIntentExtras, bindViews and initAudio
 * run once in onCreate. The media stream is raised to 80% of its maximum in onResume and set back
 * in onStop to the volume read at creation. After the wave animation stops, a delayed message 5 on
 * the shared handler reveals the send button. Tapping it encodes and sends the text and starts
 * message-6 ticks that fill the progress ring in steps of 5; when the ring passes 100 the next
 * activity is opened.
 */
package com.velritix.family.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordatra.lib.voicecodec.VoiceSender;
import com.velritix.family.BaseActivity;
import com.velritix.family.R;
import com.velritix.family.confignetwork.ConfigNetworkHelper;
import com.velritix.family.util.IntentUtil;
import com.velritix.family.util.MLog;
import com.velritix.family.view.CircleProgress;
import com.velritix.family.view.WaveAnimView;
import com.umeng.analytics.MobclickAgent;

/**
 * 发送wifi配置声波
 */
public class SendSoundwaveConfigNetworkActivity extends BaseActivity {
	/** 日志标签 **/
	private final String logTag = SendSoundwaveConfigNetworkActivity.class.getSimpleName();
	private View tipsTop, tipsBottom;
	private TextView tipTv1, tipTv2, tipTv3, tipTv4;
	private CircleProgress sendProgress;
	private TextView sendSoundwaveTv;
	/**
	 * Read from EXTRA_INIT_FLAG (default 0) and passed unchanged to the progress page.
	 */
	private int initFlag = 0;
	/**
	 * Set from ConfigNetworkHelper on each tap and forwarded to the progress page, so it stays
	 * null until the first send.
	 */
	private String sessionId;
	private String wifiSsid;
	private String wifiPassword;
	private WaveAnimView waveAnimView;
	// 进度值
	private int sendProgressValue = 0;
	/**
	 * Milliseconds between progress ticks while the sound is still playing; being static, it is
	 * shared by all instances and keeps the last value chosen by updateSlowDelay.
	 */
	private static int slowDelayTime = 100;

	private int maxVolume;
	/**
	 * Captured once in initAudio; restoreVolume writes back this creation-time value, not the
	 * level in effect when the screen is left.
	 */
	private int currentVolume;
	private AudioManager audioManager;
	private View soundwaveLayout;
	/**
	 * Pause in milliseconds between the wave animation stopping and message 5 revealing the send
	 * controls.
	 */
	private static int animStopDelay = 2000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// An exception in any of these steps is logged and reported, and the activity stays
			// open with whatever was set up before the failure.
			readIntentExtras(getIntent());
			setContentView(R.layout.act_send_soundwave_config_network);
			bindViews();
			initTitleBar();
			// Must run before onResume, which uses audioManager and maxVolume.
			initAudio();
			registInvatedReceiver();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(SendSoundwaveConfigNetworkActivity.this.getApplicationContext(), e);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			// Raised again on every resume because onStop puts the volume back.
			setSoundwaveVolume();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(SendSoundwaveConfigNetworkActivity.this.getApplicationContext(), e);
		}

	}

	@Override
	public void onStop() {
		super.onStop();

		try {
			restoreVolume();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(SendSoundwaveConfigNetworkActivity.this.getApplicationContext(), e);
		}

	}

	private void initAudio() {
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * 将媒体音量设为最大音量的80%用于发送声波
	 */
	private void setSoundwaveVolume() {
		MLog.logi(logTag, "---mMaxVolume:" + maxVolume + "---mCurrentVolume:" + currentVolume + "   soundwavevolume:"
				+ (int) (maxVolume * 0.8f));
		// Example: a maximum of 15 gives (int)(15 * 0.8f) = 12; flag 0 changes the level without
		// showing the system volume UI.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maxVolume * 0.8f), 0);
	}

	/**
	 * 还原系统音量
	 */
	private void restoreVolume() {
		/* 恢复自己的媒体 */
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
	}

	private void readIntentExtras(Intent intent) {
		if (intent != null) {
			// 获取是否为初次绑定标记
			initFlag = intent.getIntExtra("EXTRA_INIT_FLAG", 0);
			// Missing extras leave the SSID and password null, and they are passed as they are to
			// generateSoundwaveStr.
			wifiSsid = intent.getStringExtra("EXTRA_WIFI_SSID");
			wifiPassword = intent.getStringExtra("EXTRA_WIFI_PWD");
		}
	}

	private void bindViews() {
		tipsTop = findViewById(R.id.tips_top);
		tipsBottom = findViewById(R.id.tips_bottom);
		tipTv1 = (TextView) findViewById(R.id.tips_tv1);
		tipTv2 = (TextView) findViewById(R.id.tips_tv2);
		tipTv3 = (TextView) findViewById(R.id.tips_tv3);
		tipTv4 = (TextView) findViewById(R.id.tips_tv4);
		soundwaveLayout = findViewById(R.id.layout_send_soudwave);
		// Stays in tip state 0 until the wave animation finishes.
		updateTips(0);

		waveAnimView = (WaveAnimView) findViewById(R.id.img_wifi_pudding);
		// The end of this animation is what later enables sending, through animStopListener and
		// message 5.
		waveAnimView.setAnimStopListener(animStopListener);
		sendSoundwaveTv = (TextView) findViewById(R.id.send_soudwave_tv);
		sendProgress = (CircleProgress) findViewById(R.id.send_soudwave);
		sendProgress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Path in the app's private files directory handed to VoiceSender; the same
					// name is reused on each tap.
					String fileFullName = getFilesDir() + "/tmpWavFileName.wav";
					MLog.logi(logTag, "send soundFilePath=" + fileFullName);
					VoiceSender voiceSender = new VoiceSender(SendSoundwaveConfigNetworkActivity.this, fileFullName,
							new VoiceSender.SenderCallback() {

								// Success and error both speed the ring up, so the user reaches
								// the progress page either way.
								@Override
								public void onSucceed() {
									advanceProgress();
								}

								@Override
								public void onError(int error) {
									advanceProgress();
								}
							});
					sessionId = ConfigNetworkHelper.getInstance().getConfigNetworkSessionId();
					String strWifi = ConfigNetworkHelper.getInstance().generateSoundwaveStr(wifiSsid, wifiPassword,
							sessionId, "", "");
					MLog.logi(logTag, "encodeContent:" + strWifi.length());
					// 将配置内容编码为字符串后通过声波发送
					voiceSender.sendText(strWifi);
					// 根据内容长度调整进度刷新间隔
					updateSlowDelay(strWifi.length());
					// updateSlowDelay has to run first, because startSending copies slowDelayTime
					// into the first tick.
					startSending();
				} catch (Exception e) {
					e.printStackTrace();
					MobclickAgent.reportError(SendSoundwaveConfigNetworkActivity.this.getApplicationContext(), e);
				}

			}

			// Chooses the tick delay from the length of the whole encoded string. Example: length
			// 60 falls between 45 and 70 and gives 150 ms, so the 20 delays from 5 to 105 take 3
			// seconds if no callback arrives.
			private void updateSlowDelay(int wifiPwdLen) {
				if (wifiPwdLen < 45) {
					slowDelayTime = 100;
				} else if (wifiPwdLen > 70) {
					slowDelayTime = 250;
				} else {
					slowDelayTime = 150;
				}
				MLog.logi(logTag, "SLOW_DELAYED_TIME:" + slowDelayTime);
			}
		});

	}

	/**
	 * 显示声波发送状态
	 */
	private void showSendingState() {
		// Swaps the wave animation for the send-button layout and its hint.
		waveAnimView.setVisibility(View.GONE);
		soundwaveLayout.setVisibility(View.VISIBLE);
		sendSoundwaveTv.setVisibility(View.VISIBLE);
		sendSoundwaveTv.setText(R.string.send_sound_tip);
	}

	private void initTitleBar() {
		ImageView back = (ImageView) findViewById(R.id.butn_left);
		back.setImageResource(R.drawable.sel_butn_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(R.string.config_net_fouth_step);
	}

	/**
	 * Restarts the ring at 5 and drops any pending tick, so only one chain of message 6 runs.
	 */
	private void startSending() {
		updateTips(3);
		sendProgressValue = 0;
		sendSoundwaveTv.setVisibility(View.GONE);
		handler.removeMessages(6);
		Message msg = new Message();
		msg.what = 6;
		msg.arg1 = 5;
		// arg2 carries the delay forward; each handled tick reuses it for the next one.
		msg.arg2 = slowDelayTime;
		handler.sendMessage(msg);
	}

	/**
	 * 推进进度
	 */
	private void advanceProgress() {
		// Cancels the pending slow tick and continues from the current value at 50 ms per step.
		// Example: at 40 the next tick is 45, and the 12 remaining steps to 105 take 600 ms.
		handler.removeMessages(6);
		Message msg = new Message();
		msg.what = 6;
		msg.arg1 = sendProgressValue + 5;
		msg.arg2 = 50;
		handler.sendMessage(msg);
	}

	/**
	 * 到设备上电连接状态页面
	 */
	private void goToProgressPage() {
		// Resets the ring and the send hint so the screen is ready if the user comes back to send
		// again.
		updateTips(1);
		sendProgress.setProgress(0);
		sendProgress.setBackgroundForDefault();
		sendSoundwaveTv.setVisibility(View.VISIBLE);
		IntentUtil.startConfigNetworkProgressActivity(SendSoundwaveConfigNetworkActivity.this, initFlag, sessionId,wifiSsid);
	}

	/**
	 * Created on the main thread, so its messages run on the UI thread. what 5 reveals the send
	 * controls; what 6 is a progress tick whose arg1 is the value to show and whose arg2 is the
	 * delay before the next tick.
	 */
	@SuppressWarnings("HandlerLeak") private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
			if (5 == msg.what) {
				// 动画结束后显示发送按钮
				updateTips(1);
				showSendingState();
			} else if (msg.what == 6) {
				sendProgressValue = msg.arg1;
				sendProgress.setProgress(sendProgressValue);
				// Ticks continue through 100, and the tick carrying 105 ends the chain and opens
				// the next page; from 5 that makes 20 delays in all, or 2 seconds at 100 ms.
				if (sendProgressValue < 105) {
					Message msg2 = new Message();
					msg2.what = msg.what;
					msg2.arg1 = sendProgressValue + 5;
					msg2.arg2 = msg.arg2;
					handler.sendMessageDelayed(msg2, msg.arg2);

				} else {
					goToProgressPage();
				}
			}
			} catch (Exception e) {
				e.printStackTrace();
				MobclickAgent.reportError(SendSoundwaveConfigNetworkActivity.this.getApplicationContext(), e);
			}

		}

	};
	
	private WaveAnimView.AnimStopListener animStopListener = new WaveAnimView.AnimStopListener() {
		
		@Override
		public void animStop() {
			// The delay is posted on the handler, so removeCallbacksAndMessages in onDestroy also
			// cancels it.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(5);
				}
			}, animStopDelay);
		
		}
	};

	/**
	 * 更新提示
	 * 
	 * @param tipsStatus
	 *            0:初始提示 1:可点击发送 3:发送中
	 */
	private void updateTips(int tipsStatus) {
		// Status values other than 0, 1 and 3 change nothing; state 3 hides the bottom tips and
		// leaves tipTv4 as it was.
		if (tipsStatus == 0) {
			tipTv1.setText(R.string.send_soundwave_tip1);
			tipTv1.setVisibility(View.VISIBLE);
			tipTv2.setVisibility(View.GONE);
			tipTv3.setVisibility(View.GONE);
			tipTv4.setVisibility(View.GONE);
			tipsBottom.setVisibility(View.VISIBLE);
		} else if (1 == tipsStatus) {
			tipTv1.setText(R.string.send_soundwave_tip3);
			tipTv1.setVisibility(View.VISIBLE);
			tipTv2.setText(R.string.click_to_send_soundwave);
			tipTv2.setVisibility(View.VISIBLE);
			tipTv3.setVisibility(View.GONE);
			tipTv4.setText(R.string.send_soundwave_tip4);
			tipTv4.setVisibility(View.VISIBLE);
			tipsBottom.setVisibility(View.VISIBLE);
		} else if (3 == tipsStatus) {
			tipTv1.setText(R.string.send_soundwave_tip5);
			tipTv1.setVisibility(View.VISIBLE);
			tipTv2.setVisibility(View.GONE);
			tipTv3.setVisibility(View.GONE);
			tipsBottom.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate.
		unRegistInvatedReceiver();
		// Drops pending ticks and the delayed message 5, so nothing touches the views or starts
		// the next page after destruction.
		handler.removeCallbacksAndMessages(null);
	}

};
