/*
 * Guides the user through scanning a QR code. The scan button stays disabled until the guide
 * animation view reports that its animation has stopped, and then it opens a capture screen. The
 * text returned from that screen is sent to a QR-info task, and a successful response is handed to
 * ConfigNetworkHelper together with the current init flag. A progress dialog is created and shown
 * while the task runs and hidden on success or failure. Failures become toast messages chosen by
 * error code. An init flag of 3 sends a broadcast on entry, opens the login screen on exit, and is
 * changed to 1 before a successful result is handed off.
 */
package com.velritix.family.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritix.family.BaseActivity;
import com.velritix.family.R;
import com.velritix.family.confignetwork.ConfigNetworkHelper;
import com.velritix.family.dialog.ProgressView;
import com.velritix.family.model.GetQrInfoReq;
import com.velritix.family.model.GetQrInfoRsp;
import com.velritix.family.model.data.ErrorCodeData;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.task.GetQrInfoTask;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.util.IntentUtil;
import com.velritix.family.util.MLog;
import com.velritix.family.util.TaskUtils;
import com.velritix.family.util.Toaster;
import com.velritix.family.util.Util;
import com.velritix.family.view.GuideScanQrAnimView;
import com.umeng.analytics.MobclickAgent;

/**
 * 通过扫描录取QR信息页面
 */
public class GuideScanQrInfoActivity extends BaseActivity {
	/** 界面初始化标志 */
	private int initFlag = 0;
	/** 进度条显示控件 */
	private ProgressView progressView;
	private GuideScanQrAnimView animView;
	private Button scanButton;

	/**
	 * 顯示扫描按钮接口
	 */
	private GuideScanQrAnimView.AnimStopListener animStopListener = new GuideScanQrAnimView.AnimStopListener() {

		@Override
		public void animStop() {
			// Restores the enabled background and enables the button that initContent disabled, so
			// scanning only becomes possible after the animation ends.
			scanButton.setBackgroundResource(R.drawable.sel_butn_blue);
			scanButton.setEnabled(true);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			processIntent();
			setContentView(R.layout.act_guide_scan_qr);
			initContent();
			initTitleBar();

			registInvatedReceiver();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Runs before setContentView, so the flag is set and the broadcast is sent before any view
	 * exists.
	 */
	private void processIntent() {
		Intent intent = getIntent();
		if (null != intent) {
			initFlag = intent.getIntExtra("EXTRA_INIT_FLAG", 0);
		}
		if (3 == initFlag) {
			// 标志为 3 时发广播显示配置
			Intent intentUpgrade = new Intent("com.velritix.action.showConfig");
			sendBroadcast(intentUpgrade);
		}
	}

	private void initContent() {
		scanButton = (Button) findViewById(R.id.begin_scan_qr);
		// The button starts greyed out and disabled; animStopListener is the only code that
		// enables it.
		scanButton.setBackgroundResource(R.drawable.btn_send_d);
		scanButton.setEnabled(false);
		scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.showCapture(GuideScanQrInfoActivity.this);
			}
		});
		animView = (GuideScanQrAnimView) findViewById(R.id.img_wifi_pudding);
		animView.setAnimStopListener(animStopListener);
	}

	private void initTitleBar() {
		ImageView imgBack = (ImageView) findViewById(R.id.butn_left);
		imgBack.setImageResource(R.drawable.sel_butn_back);
		imgBack.setVisibility(View.VISIBLE);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitPage();

			}
		});

		TextView titleText = (TextView) findViewById(R.id.title);
		titleText.setText(R.string.butn_scan);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Both the title back button and the system back key come here. With flag 3 the login screen
	 * is opened before this screen finishes. After a successful scan the flag has become 1, so
	 * only the finish step runs.
	 */
	private void exitPage() {
		if (3 == initFlag) {
			IntentUtil.showLoginActivity(GuideScanQrInfoActivity.this);
		}
		this.finish();
	}

	@Override
	public void onBackPressed() {
		exitPage();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request code 402 that carries data is handled; every other
		// result is ignored.
		if (Activity.RESULT_OK == resultCode
				&& 402 == requestCode && null != data) {
			try {
				String res = data
						.getStringExtra("EXTRA_RESULT");
				// An empty or missing scan result is only logged, and no request is sent.
				if (TextUtils.isEmpty(res)) {
					MLog.loge("from CaptureActivity get serial failed,result is null");
				} else {
					requestQrInfo(res);
				}
			} catch (Exception e) {
				e.printStackTrace();
				MobclickAgent.reportError(getApplicationContext(), e);
			}
		}
	}

	private void requestQrInfo(String serial) {
		try {
			GetQrInfoReq qrInfo = new GetQrInfoReq();
			qrInfo.setUrl(serial);
			TaskUtils.execute(new GetQrInfoTask(getApplicationContext(),
					new OnTaskExecuteListener() {
						@Override
						public void onPreExecute() {
							super.onPreExecute();
							// handleNetworkState must run first: it creates the dialog, and
							// showProgress does nothing while progressView is null.
							handleNetworkState(R.string.reading_qr_info);
							showProgress();
						}

						@Override
						public void onSucceed(Object data) {
							super.onSucceed(data);
							try {
								GetQrInfoRsp qrInfoRsp = (GetQrInfoRsp) data;
								// A null response is sent to onFailed with an ApiException, so it
								// takes the same path as other failures: the progress dialog is
								// hidden and a toast is shown.
								if (qrInfoRsp == null) {
									this.onFailed(new ApiException(
											"get qr info data is null"));
									return;
								}
								hideProgress();
								
								// Changing flag 3 to 1 means the helper gets 1, and a later
								// exitPage no longer opens the login screen.
								if (initFlag == 3) {
							        initFlag = 1;
								}

								ConfigNetworkHelper.getInstance()
										.handleGetQrInfoSucceed(
												GuideScanQrInfoActivity.this,
												qrInfoRsp, initFlag);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailed(Throwable errMsg) {
							super.onFailed(errMsg);
							hideProgress();
							ApiException e = Util.getApiException(errMsg);
							// When the error cannot be turned into an ApiException, only a generic
							// read-error toast is shown.
							if (e == null) {
								Toaster.show(R.string.scan_read_qr_error);
								MLog.loge(O_TAG,
										"get qr info fail exception is null");
								return;
							}
							String errorStr = ErrorCodeData.getErrorMsg(e
									.getErrorCode());
							// Error code -12 has its own message. Otherwise the message from the
							// local error table is shown, and if that is empty, the server's
							// description is shown instead.
							if (-12 == e
									.getErrorCode()) {
								Toaster.show(R.string.qr_error);
							} else if (TextUtils.isEmpty(errorStr)) {
								Toaster.show(e.getErrorDesc());
								MLog.loge(O_TAG,
										"get qr info fail loca not have error info:"
												+ e.getErrorDesc());
							} else {
								Toaster.show(errorStr);
								MLog.loge(O_TAG, "get qr info fail:"
										+ errorStr);
							}
						}

					}), qrInfo);
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}

	}

	/**
	 * Creates the dialog only when none exists and otherwise just updates its message. The dismiss
	 * listener clears the field, so the next call builds a new dialog.
	 */
	private void handleNetworkState(int stateId) {
		try {
			if (progressView == null) {
				progressView = new ProgressView(this, stateId);
				progressView.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (progressView != null) {
							progressView.hide();
							progressView = null;
						}
					}
				});
			}
			progressView.setMessage(stateId);
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	private void showProgress() {
		if (progressView != null) {
			if (!progressView.isShowing()) {
				progressView.show();
			}
		}
	}

	/**
	 * The reference is cleared only when the dialog was showing; a dialog that was created but
	 * never shown is kept for the next call.
	 */
	private void hideProgress() {
		if (progressView != null) {
			if (progressView.isShowing()) {
				progressView.hide();
				progressView = null;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Balances the registInvatedReceiver call made in onCreate.
		unRegistInvatedReceiver();
	}
}
