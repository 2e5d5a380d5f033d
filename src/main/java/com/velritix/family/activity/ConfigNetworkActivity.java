/*
 * Collects a Wi-Fi SSID and password and delivers them to a "master" device, then reacts to the
 * outcome. onCreate reads the launch extras, registers a broadcast receiver and binds the views;
 * binding also starts a background Wi-Fi scan and fills in the phone's current SSID. The confirm
 * tap branches on launcherFrom and initFlag: it either hands the credentials to a sound-wave guide
 * screen, sends them straight away, or first reads the master's state and then binds or sends.
 * Task callbacks and broadcasts both end in onConfigSucceeded or onConfigFailed, and the
 * configDone flag lets only the first of them act.
 */
package com.velritix.family.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritix.family.AppConfig;
import com.velritix.family.BaseActivity;
import com.velritix.family.R;
import com.velritix.family.confignetwork.ConfigNetworkHelper;
import com.velritix.family.dialog.ChoiceWifiDialog;
import com.velritix.family.dialog.CustomDialog;
import com.velritix.family.dialog.GuideDialog;
import com.velritix.family.dialog.ProgressView;
import com.velritix.family.model.MasterStateRsp;
import com.velritix.family.model.data.ErrorCodeData;
import com.velritix.family.model.data.JuanReqData;
import com.velritix.family.model.data.WifiConfigDataReq;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.task.ReadMasterStateTask;
import com.velritix.family.task.SearchMasterForConfigWifiTask;
import com.velritix.family.task.SendWifiConfigTask;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.DialogUtil;
import com.velritix.family.util.IntentUtil;
import com.velritix.family.util.MLog;
import com.velritix.family.util.TaskUtils;
import com.velritix.family.util.Toaster;
import com.velritix.family.util.Util;
import com.velritix.family.util.WifiController;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ConfigNetworkActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView sendConfigButton;
	private EditText ssidInput;
	private EditText pwdInput;
	private View changeWifiView;
	private View pwdLayout;
	private ImageView showPwdButton;

	/**
	 * Id of the target master. onCreate sets it from the intent or the current account, and
	 * onClick may replace it with AppConfig.adbMasterId; it can stay null, in which case the
	 * confirm tap asks for a QR scan.
	 */
	private String masterId;

	/**
	 * Shared progress dialog. handleNetworkState creates it lazily and hideProgressDialog drops
	 * it, so each new request starts with a fresh instance.
	 */
	private ProgressView progressView;

	private SendWifiConfigTask sendConfigTask;
	private ReadMasterStateTask readStateTask;

	private String launcherFrom;
	/**
	 * Launch mode from EXTRA_INIT_FLAG, 0 if absent. A value of 2 selects the change-Wi-Fi title
	 * and sends to the account's current master with no state check; 1 and 3 take the master id
	 * from the intent.
	 */
	private int initFlag = 0;
	/**
	 * Scan result the user picked in the choice dialog. When set, its BSSID is sent instead of the
	 * connected network's BSSID.
	 */
	private ScanResult selectedWifi;
	private String ssid;
	/**
	 * Reset to false when a send starts and set by whichever of onConfigSucceeded or
	 * onConfigFailed runs first, so a later duplicate result from the task or a broadcast is
	 * ignored.
	 */
	private boolean configDone = false;
	/**
	 * When true, the next tap on the eye button reveals the password; each tap flips it.
	 */
	private boolean passwordVisible = true;
	private ConfigWifiReceiver wifiReceiver;
	/**
	 * Scan results with one entry per SSID, built lazily in the scan callback and passed to the
	 * Wi-Fi choice dialog.
	 */
	private List<ScanResult> scanResults;
	/**
	 * Set only after a successful scan; until then a change-Wi-Fi tap shows a "searching" toast
	 * instead of the dialog.
	 */
	private boolean wifiListReady = false;

	private View rootContainer;
	private ImageView blurImage;
	private boolean needBlur = false;
	private boolean unusedFlag = false;
	private View layoutRoot;
	/**
	 * Set when the phone's own hotspot is on; the scan is skipped and a change-Wi-Fi tap only
	 * shows a toast.
	 */
	private boolean wifiApEnabled = false;

	/**
	 * Runs on the main thread. A message with what 1032 ends the attempt as a failure; 1033 shows
	 * a guide dialog that cannot be dismissed with back and finishes the page when it completes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (1032 == msg.what) {
				onConfigFailed(getString(R.string.config_wifi_failed));
			} else if (1033 == msg.what) {
				GuideDialog dialog = new GuideDialog(ConfigNetworkActivity.this, 163);
				dialog.setCanBack(false);
				dialog.setFinishListener(new GuideDialog.FinishActivity() {
					
					@Override
					public void onFinish() {
						exitPage();	
					}
				});
				DialogUtil.showDialog(dialog);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Extras must be read before initTitleBar and bindViews, because the title and the
			// master lookup below depend on initFlag and launcherFrom.
			readIntentExtras();
			registerConfigReceiver();
			layoutRoot = getLayoutInflater().inflate(R.layout.act_config_network, null);
			setContentView(layoutRoot);
			
			initTitleBar();
	
			bindViews();		
	
			// Resolves masterId only for the 3G flow. For example, initFlag 1 with an empty
			// adbMasterId reads EXTRA_MASTER_ID, and initFlag 2 uses the account's current master.
			// Any other case leaves it null.
			if ("CONFIG_NETWORK_FROM_3G".equalsIgnoreCase(launcherFrom)) {
				if ((initFlag == 1 || initFlag == 3)
						&& TextUtils.isEmpty(AppConfig.adbMasterId)) {
					masterId = getIntent().getStringExtra("EXTRA_MASTER_ID");
				} else if (initFlag == 2) {
					masterId = AccountUtil.getCurrentMasterId();
				}
			}
		} catch (Exception e) {
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			launcherFrom = intent.getStringExtra("EXTRA_LAUNCHER_FROM");
			initFlag = intent.getIntExtra("EXTRA_INIT_FLAG", 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the blurred snapshot left by onPause and releases the bitmap reference.
		if (blurImage != null) {
			blurImage.setVisibility(View.GONE);
			blurImage.setImageBitmap(null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// When needBlur is set, a blurred snapshot of the root view covers the screen while
			// the page is in the background, and any progress dialog is closed.
			if (needBlur) {
				showBlurBackground();
				hideProgressDialog();
			}
		} catch (Exception e) {
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	private void showBlurBackground() {
		Bitmap bg = Util.getBlurBitmap(rootContainer, getApplicationContext());
		if (bg != null) {
			blurImage.setVisibility(View.VISIBLE);
			blurImage.setImageBitmap(bg);
		}
	}

	/**
	 * Looks up the views and wires listeners. It must run after setContentView, and the scan and
	 * SSID prefill at the end rely on the fields assigned here.
	 */
	private void bindViews() {
		sendConfigButton = (TextView) findViewById(R.id.butn_send_config);
		changeWifiView = findViewById(R.id.change_wifi);

		pwdLayout = findViewById(R.id.layout_pwd);
		ssidInput = (EditText) findViewById(R.id.name);
		pwdInput = (EditText) findViewById(R.id.pwd);
		showPwdButton = (ImageView) findViewById(R.id.show_pwd);

		rootContainer = findViewById(R.id.root_container);
		blurImage = (ImageView) findViewById(R.id.blur);

		sendConfigButton.setText(R.string.butn_confirm);

		pwdInput.setOnFocusChangeListener(focusListener);

		sendConfigButton.setOnClickListener(this);
		pwdLayout.setOnClickListener(this);
		showPwdButton.setOnClickListener(this);
		changeWifiView.setOnClickListener(this);
		rootContainer.setOnClickListener(this);


		// The scan runs asynchronously, so its results arrive after this method returns.
		searchMasters();
		fillCurrentSsid();
	}

	private void initTitleBar() {
		TextView title = (TextView) findViewById(R.id.title);
		if (initFlag == 2) {
			title.setText(R.string.title_change_wifi);
		} else {
			title.setText(R.string.config_net_second_step);
		}
		title.setVisibility(View.VISIBLE);

		ImageView backBtn = (ImageView) findViewById(R.id.butn_left);
		backBtn.setImageResource(R.drawable.sel_butn_back);
		backBtn.setVisibility(View.VISIBLE);

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitPage();
			}
		});
	}

	/**
	 * Prefills the SSID field with the connected network's name and puts the cursor at its end.
	 * Any failure is only printed, leaving the field empty.
	 */
	private void fillCurrentSsid() {
		try {
			WifiController wifiController = new WifiController(this);
			String currentSsid = wifiController.getSSID();
			ssidInput.setText(currentSsid);

			if (currentSsid != null) {
				ssidInput.setSelection(currentSsid.length());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the background scan unless the hotspot is on, because a scan would not give a usable
	 * list while the phone is acting as an access point.
	 */
	private void searchMasters() {
		try {
			if (new WifiController(getApplicationContext()).isWifiApEnabled()) {
				wifiApEnabled = true;
			} else {
				wifiApEnabled = false;
				TaskUtils.execute(new SearchMasterForConfigWifiTask(
					getApplicationContext(), new OnTaskExecuteListener() {
	
						@Override
						public void onPreExecute() {
							super.onPreExecute();
						}
	
						@SuppressWarnings("unchecked")
						@Override
						public void onSucceed(Object object) {
							super.onSucceed(object);
							List<ScanResult> results = (List<ScanResult>) object;
							if (results == null || results.isEmpty()) {
								return;
							}
	
							// keep only the first scan result of each SSID
							List<String> stateResultOne = new ArrayList<String>();
							for (ScanResult ssid : results) {
								String item = ssid.SSID;
								if (!stateResultOne.contains(item)) {
	
									stateResultOne.add(item);
	
									if (scanResults == null) {
										scanResults = new ArrayList<ScanResult>();
									}
	
									scanResults.add(ssid);
								}								
							}	
							wifiListReady = true;
							// Re-attaches the click listener now that the list is ready; bindViews
							// attached the same listener earlier.
							changeWifiView.setOnClickListener(ConfigNetworkActivity.this);
						}
	
						@Override
						public void onFailed(Throwable throwable) {
							super.onFailed(throwable);
							showWifiLoadFailedDialog();
							
							ApiException e = Util.getApiException(throwable);
							if (e != null) {
								String errorMsg = ErrorCodeData.getErrorMsg(e
										.getErrorCode());
								
								if (TextUtils.isEmpty(errorMsg)) {
									Toaster.show(e.getErrorDesc());
									MLog.logd(O_TAG, getString(R.string.tip_config_wifi_failed) + ";" + e.getErrorDesc());
								} else {
									Toaster.show(errorMsg);
									MLog.logd(O_TAG, getString(R.string.tip_config_wifi_failed) + ";" + errorMsg);
								}
							} else {
								Toaster.show(R.string.tip_config_wifi_failed);
								MLog.logd(O_TAG, getString(R.string.tip_config_wifi_failed));
							}
						}
					}), new Boolean[] { false });
			}
		} catch (Exception e) {
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}
	
	/**
	 * Confirm dialog whose positive button opens the system settings screen, giving the user a way
	 * to fix Wi-Fi before trying again.
	 */
	private void showWifiLoadFailedDialog() {
		try {
			CustomDialog dialog = new CustomDialog(this);
			dialog.setMessage(R.string.msg_wifi_load_failed);
			dialog.setCancel(R.string.butn_cancel, null);
			dialog.setConfirm(R.string.butn_setting, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
				}
			});
			dialog.show();
		} catch (Exception e) {
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * Opens the picker with the deduplicated scan list and the SSID currently typed. A pick with a
	 * non-empty SSID replaces the field text and is remembered in selectedWifi for its BSSID.
	 */
	private void showChoiceWifiDialog() {
		try {
			DialogUtil.showConfigWifiDialog(this, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					ChoiceWifiDialog wifiDialog = (ChoiceWifiDialog) dialog;
					selectedWifi = wifiDialog.getCheckedWifiScanResult();
					if (selectedWifi != null && !TextUtils.isEmpty(selectedWifi.SSID)) {
						ssidInput.setText(selectedWifi.SSID);
						ssidInput.setSelection(selectedWifi.SSID.length());
					}
				}
			}, scanResults, ssidInput.getText().toString());
		} catch (Exception e) {
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * Cancels the in-flight send and clears the reference, so callbacks that check sendConfigTask
	 * treat the attempt as cancelled.
	 */
	private void cancelSendTask() {
		if (sendConfigTask != null) {
			sendConfigTask.cancel();
			sendConfigTask = null;
		}
	}

	/**
	 * Asks whether the master is already initialised and bound before sending Wi-Fi settings. An
	 * empty id does nothing, and the progress dialog is prepared here but shown only when the task
	 * starts.
	 */
	private void readMasterState(final String mainctl) {
		try {
			if (!TextUtils.isEmpty(mainctl)) {
				handleNetworkState(R.string.configing);
				JuanReqData requestData = new JuanReqData();
				requestData.setMainctl(mainctl);

				readStateTask = new ReadMasterStateTask(getApplicationContext(),
						new OnTaskExecuteListener() {

							@Override
							public void onPreExecute() {
								super.onPreExecute();
								showProgressDialog();
							}

							@Override
							public void onSucceed(Object object) {
								super.onSucceed(object);
								try {
									MasterStateRsp masterStateRsp = (MasterStateRsp) object;
									// A missing response or missing data goes down the same path
									// as a request failure.
									if (masterStateRsp != null && masterStateRsp.getData() != null) {
										onMasterStateLoaded(masterStateRsp.getData().isIsinited(), mainctl,
												masterStateRsp.getData().getBindusers());
									} else {
										onFailed(null);
									}		
								} catch (Exception e) {
									e.printStackTrace();
									hideProgressDialog();

									ConfigNetworkHelper.getInstance()
											.showNotifyDialog(
													ConfigNetworkActivity.this,
													initFlag,
													getString(R.string.title_notify),
													getString(R.string.read_master_state_fail),
													R.anim.fail, null, null,
													false, false);
								}
							}

							@Override
							public void onFailed(Throwable throwable) {
								super.onFailed(throwable);
								hideProgressDialog();

								try {
									ApiException e = Util.getApiException(throwable);
									// If the code maps to a message, both that message and the
									// server's description are toasted.
									if (e != null) {
										String errorMsg = ErrorCodeData
												.getErrorMsg(e.getErrorCode());
										if (!TextUtils.isEmpty(errorMsg)) {
											Toaster.show(errorMsg);
										}
										Toaster.show(e.getErrorDesc());
									} else {
										Toaster.show(R.string.read_master_state_fail);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						});

				TaskUtils.execute(readStateTask,
						new JuanReqData[] { requestData });

			}
		} catch (Exception e) {
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * Chooses the next step from the state. An uninitialised master gets the Wi-Fi settings. An
	 * initialised master with 0 bound users gets a bind request. One with any bound users gets a
	 * "bind failed, already bound" dialog.
	 */
	private void onMasterStateLoaded(boolean isInited, String mainctl,
			int count) {
		try {
			if (isInited) {
				Toaster.show(R.string.master_inited);
				if (count == 0) {
					
					ConfigNetworkHelper.getInstance().requestBindMaster(this,
							mainctl, initFlag);

				} else {
					hideProgressDialog();
					ConfigNetworkHelper
							.getInstance()
							.showNotifyDialog(
									this,
									initFlag,
									getString(R.string.title_bind_fail),
									getString(R.string.msg_master_have_binded),
									R.anim.fail, null,
									getString(R.string.butn_iknow), false, true);
				}
			} else {
				sendWifiConfig(mainctl);
			}
		} catch (Exception e) {
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * Creates the progress dialog once and updates its text on every call. Dismissing it cancels a
	 * running send and forgets the dialog, so the next call builds a new one.
	 */
	private void handleNetworkState(int stringId) {
		try {
			if (progressView == null) {
				progressView = new ProgressView(this, stringId);
				progressView.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						cancelSendTask();
						if (progressView != null) {
							progressView.hide();
							progressView = null;
						}
					}
				});
			}
			progressView.setMessage(stringId);
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * Skipped while the activity is finishing, so no dialog is shown over a closing window.
	 */
	private void showProgressDialog() {
		if (progressView != null && !progressView.isShowing()
				&& !isFinishing()) {
			progressView.show();
		}
	}

	/**
	 * Also clears the reference, so a later showProgressDialog does nothing until
	 * handleNetworkState creates a new dialog.
	 */
	private void hideProgressDialog() {
		if (progressView != null && progressView.isShowing() && !isFinishing()) {
			progressView.hide();
			progressView = null;
		}
	}

	/**
	 * Builds and sends the Wi-Fi request for mainCtl. Without a master id it returns quietly; with
	 * an empty SSID it only logs and closes the progress dialog.
	 */
	private void sendWifiConfig(String mainCtl) {
		try {
			if (TextUtils.isEmpty(mainCtl)) {
				return;
			}

			configDone = false;

			ssid = ssidInput.getText().toString();
			String mac = null;

			// The BSSID comes from the picked scan result, or from the currently connected network
			// if nothing was picked.
			if (selectedWifi == null) {
				WifiController wifiController = new WifiController(this);
				mac = wifiController.getBSSID();
			} else {
				mac = selectedWifi.BSSID;
			}

			String password = pwdInput.getText().toString();

			if (TextUtils.isEmpty(ssid)) {
				MLog.loge("config master is breaked, ssid is null");
				hideProgressDialog();
			} else {
				WifiConfigDataReq reqData = new WifiConfigDataReq();
				reqData.setMainctl(mainCtl);
				reqData.setName(ssid);
				reqData.setPasswd(password);
				reqData.setMac(mac);
				// Tags the request with the helper's configuration session id.
				reqData.setFrom(ConfigNetworkHelper.getInstance()
						.getConfigNetworkSessionId());

				sendConfigTask = new SendWifiConfigTask(this,
						new OnTaskExecuteListener() {

							@Override
							public void onPreExecute() {
								super.onPreExecute();
								handleNetworkState(R.string.configing);
								showProgressDialog();
							}

							@Override
							public void onSucceed(Object object) {
								super.onSucceed(object);
								try {
									MLog.logd("ConfigNetworkActivity",
											"config result success");
									// A result that arrives after cancellation only closes the
									// progress dialog.
									if (sendConfigTask.isCancelled) {
										hideProgressDialog();
									} else {
										onConfigSucceeded();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailed(Throwable throwable) {
								super.onFailed(throwable);
								MLog.logd("ConfigNetworkActivity",
										"comfig result fail");
								// If the send was cancelled or cleared, only the progress dialog
								// is closed; otherwise a failure dialog is shown.
								if (sendConfigTask == null || sendConfigTask.isCancelled) {
									hideProgressDialog();
								} else {
								
									ConfigNetworkHelper
											.getInstance()
											.showNotifyDialog(
													ConfigNetworkActivity.this,
													initFlag,
													getString(R.string.master_config_fail),
													"",
													R.anim.fail,
													"",
													"",
													false, false);
								}
							}

						});

				TaskUtils.execute(sendConfigTask,
						new WifiConfigDataReq[] { reqData });
			}
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * Runs the success handling once per attempt. The progress dialog is closed here only for
	 * initFlag 2; for other modes it stays open while the helper continues the flow.
	 */
	private void onConfigSucceeded() {
		try {
			MLog.logd("ConfigNetworkActivity", "handle config success result");
			if (!configDone) {
				configDone = true;
				MobclickAgent.onEvent(this, "3g_config_suc");
				if (initFlag == 2) {
					hideProgressDialog();
				}
				ConfigNetworkHelper.getInstance().configNetworkSucceed(this,
						masterId, ssid, initFlag);

			}
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * Always closes the progress dialog, but the failure event, dialog and task cancellation
	 * happen only if no outcome has been handled yet.
	 */
	private void onConfigFailed(String failedMsg) {
		try {
			hideProgressDialog();
			if (!configDone) {
				configDone = true;
				MobclickAgent.onEvent(this, "3g_config_fail");

				ConfigNetworkHelper
						.getInstance()
						.showNotifyDialog(
								this,
								initFlag,
								getString(R.string.master_config_fail),
								"",
								R.anim.fail,
								"",
								"",
								false, false);

				cancelSendTask();
			}
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters so the receiver is not left attached to a destroyed activity.
		unregisterConfigReceiver();
	}

	/**
	 * Unregisters any earlier receiver first, so at most one instance is registered. On API 33 and
	 * above an export flag is required, and RECEIVER_NOT_EXPORTED accepts only broadcasts from
	 * this app.
	 */
	private void registerConfigReceiver() {
		unregisterConfigReceiver();
		wifiReceiver = new ConfigWifiReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velritix.action.ConfigWifiSucceed");
		filter.addAction("com.velritix.action.ConfigWifiFailed");
		filter.addAction("com.velritix.action.MasterInvated");
		filter.addAction("com.velritix.action.receiver.finishConfig");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(wifiReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(wifiReceiver, filter);
		}
	}

	private void unregisterConfigReceiver() {
		if (wifiReceiver != null) {
			unregisterReceiver(wifiReceiver);
			wifiReceiver = null;
		}
	}

	/**
	 * Routes the app's configuration broadcasts. Success and failure go through the same once-only
	 * handlers as the task callbacks. An invite goes to the home screen when the account has at
	 * least one master, and a finish request closes the page.
	 */
	class ConfigWifiReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if ("com.velritix.action.ConfigWifiSucceed"
						.equals(intent.getAction())) {
					MLog.logd("adb back config wifi success");
					onConfigSucceeded();
				} else if ("com.velritix.action.ConfigWifiFailed"
						.equals(intent.getAction())) {
					MLog.logd("adb back config wifi fail");
					onConfigFailed(getString(R.string.config_wifi_failed));
				} else if ("com.velritix.action.MasterInvated"
						.equals(intent.getAction())) {
					if (AccountUtil.getMasterCount() > 0) {
						IntentUtil.showHomeActivity(ConfigNetworkActivity.this);
						finish();
					}
				} else if ("com.velritix.action.receiver.finishConfig"
						.equals(intent.getAction())) {
					exitPage();
				}
			} catch (Exception e) {
				e.printStackTrace();
				MobclickAgent.reportError(getApplicationContext(), e);
			}
		}
	}

	/**
	 * Switches the password box background to match the field's focus.
	 */
	View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				pwdLayout.setBackgroundResource(R.drawable.input_login_selected);
			} else {
				pwdLayout.setBackgroundResource(R.drawable.input_login_unselected);
			}
		}
	};

	/**
	 * Handles every view click except the title back button.
	 */
	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.butn_send_config) {
				String ssid = ssidInput.getText().toString();
				String password = pwdInput.getText().toString();

				// Rejects an empty or blank SSID; for example "   " passes the first check but
				// fails after trim.
				if (!TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(ssid.trim())) {
					if ("CONFIG_NETWORK_FROM_SOUNDWAVE"
							.equalsIgnoreCase(launcherFrom)) {
						IntentUtil.startGuideOpenMasterSoundwaveActivity(this,
								initFlag, ssid, password);
					} else if ("CONFIG_NETWORK_FROM_3G"
							.equalsIgnoreCase(launcherFrom)) {

						// The 3G branches are checked in order: change-Wi-Fi mode sends directly;
						// a set adbMasterId becomes masterId and goes through the state check;
						// otherwise an already-bound master only gets a toast with its name, and a
						// missing id prompts a QR scan.
						if (initFlag == 2) {
							sendWifiConfig(masterId);
						} else if (!TextUtils.isEmpty(AppConfig.adbMasterId)) {
							masterId = AppConfig.adbMasterId;
							readMasterState(AppConfig.adbMasterId);
						} else {
							if (AccountUtil.containsMaster(masterId)) {
								Toaster.show(getString(
										R.string.binded_this_master,
										AccountUtil
												.getMasterNameById(masterId)));
							} else {
								if (!TextUtils.isEmpty(masterId)) {
									sendWifiConfig(masterId);
								} else {
									Toaster.show(R.string.scan_qr_need);
								}
							}
						}
					}
				} else {
					Toaster.show(R.string.wifi_name_not_null);
				}
			}  else if (v.getId() == R.id.change_wifi) {	
				// With the hotspot on, or before the scan finishes, a toast is shown instead of
				// the picker.
				if (wifiApEnabled) {
					Toaster.show(R.string.wifi_ap_open);
				} else {
					if (wifiListReady) {
						showChoiceWifiDialog();						
					} else {
						Toaster.show(R.string.searching_wifi);
					}
				}
			} else if (v.getId() == R.id.show_pwd) {
				String pwd = pwdInput.getText().toString();
				if (!passwordVisible) {

					pwdInput.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					showPwdButton.setImageResource(R.drawable.button_password_off);
				} else {
					pwdInput.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
					showPwdButton.setImageResource(R.drawable.button_password_on);
				}

				// Puts the cursor back at the end after the transformation change.
				if (!TextUtils.isEmpty(pwd)) {
					pwdInput.setSelection(pwd.length());
				}

				passwordVisible = !passwordVisible;
			} else if (v.getId() == R.id.layout_pwd) {
				pwdInput.requestFocus();
				Util.showInputMethod(ConfigNetworkActivity.this, pwdInput);
			} else if (v.getId() == R.id.root_container) {
				Util.toggleInputMethod(ConfigNetworkActivity.this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * Shared exit path for back presses, the title back button, the guide dialog and the finish
	 * broadcast.
	 */
	private void exitPage() {

		finish();

	}

	@Override
	public void onBackPressed() {
		exitPage();
	}

}
