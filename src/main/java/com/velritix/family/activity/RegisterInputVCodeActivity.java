/*
 * Runs the second step of phone registration: it reads a phone number and a name from the
 * launching intent and asks the server for an SMS verification code. It then lets the user enter
 * that code and a password and submits them as a registration. After a code is sent,
 * CountdownThread counts off about 60 seconds in the background, posting the remaining seconds to
 * countdownHandler, which disables or re-enables the resend button on the main thread. Input
 * errors are shown by showInputError, which sets inError; any edit in either field runs the shared
 * TextWatcher, which restores the normal look and clears inError. A successful registration saves
 * the returned login data and opens either the home screen or a QR-scan guide.
 */
package com.velritix.family.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritix.family.Base;
import com.velritix.family.BaseActivity;
import com.velritix.family.R;
import com.velritix.family.dialog.NotifyDialog;
import com.velritix.family.dialog.ProgressView;
import com.velritix.family.model.LoginRsp;
import com.velritix.family.model.ValidCode;
import com.velritix.family.model.ValidCodeRsp;
import com.velritix.family.model.data.ErrorCodeData;
import com.velritix.family.model.data.LoginData;
import com.velritix.family.model.data.MasterDetail;
import com.velritix.family.model.data.Register;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.task.RegisterQuickTask;
import com.velritix.family.task.SendValidCodeTask;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.IntentUtil;
import com.velritix.family.util.PasswordUtil;
import com.velritix.family.util.TaskUtils;
import com.velritix.family.util.Toaster;
import com.velritix.family.util.Util;
import com.velritix.family.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册页面
 * 
 */
public class RegisterInputVCodeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 错误码提示图标
	 */
	private View errorTipIcon;
	/**
	 * 错误码提示
	 */
	private TextView errorTipText;
	/**
	 * 密码输入框错误状态下的提示
	 */
	private View errorPwdTip;
	/**
	 * 重发验证码按钮
	 */
	private TextView resendVCodeButton;
	/**
	 * 完成按钮
	 */
	private TextView finishButton;
	/**
	 * 验证码输入框
	 */
	private EditText vcodeInput;

	/**
	 * 密码输入框
	 */
	private EditText pwdInput;

	/**
	 * 显示密码按钮
	 */
	private ImageView showPwdButton;

	/**
	 * 密码框布局
	 */
	private View pwdLayout;
	/**
	 * 验证码框布局
	 */
	private View vcodeLayout;
	/**
	 * 验证码
	 */
	private String validCode;
	/**
	 * 验证码有效时间
	 */
	private int validTime;

	/*
	 * 手机号
	 */
	private String phoneNumber;

	/*
	 * 用户名
	 */
	private String userName;
	/**
	 * 用户密码是否可见
	 */
	private boolean pwdVisible;

	/**
	 * 计时器
	 */
	private CountdownThread countdownThread;

	/**
	 * Seconds elapsed in the current countdown; CountdownThread reads and increments it, and
	 * startCountdown resets it to 0 before starting a new thread.
	 */
	private int countdownSeconds = 0;

	/**
	 * 显示密码按钮当前图标
	 */
	private int pwdVisibleIcon = R.drawable.button_password_off;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during setup is printed and reported through MobclickAgent rather than
		// crashing the activity.
		try {
			setContentView(R.layout.act_register_input);
			unregisterBaseReceiver();
			phoneNumber = getIntent().getStringExtra("EXTRA_PHONE");
			userName = getIntent().getStringExtra("EXTRA_NAME");
			// The screen closes at once unless the phone is non-empty and at least 11 characters
			// after trimming and the name is non-empty; for example " 1380013800 " trims to 10
			// characters and finishes the activity.
			if (TextUtils.isEmpty(phoneNumber) || phoneNumber.trim().length() < 11 || TextUtils.isEmpty(userName)) {
				finish();
				return;
			}
			initView();
			// A code is requested as soon as the screen opens; the resend countdown starts only if
			// that request succeeds.
			requestValidCode(phoneNumber);
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	@Override
	public void onDestroy() {
		// Interrupting the thread breaks its sleep, so it returns without posting more seconds.
		if (countdownThread != null) {
			countdownThread.interrupt();
		}
		// Drops countdown messages already queued so the handler does not update the button after
		// the activity is gone.
		countdownHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 初始化页面
	 */
	public void initView() {
		resendVCodeButton = (TextView) findViewById(R.id.btn_resend_vcode);
		finishButton = (TextView) findViewById(R.id.butn_finish);
		vcodeInput = (EditText) findViewById(R.id.input_vcode);
		pwdInput = (EditText) findViewById(R.id.pwd);
		showPwdButton = (ImageView) findViewById(R.id.btn_show_pwd);
		pwdLayout = findViewById(R.id.layout_pwd);
		vcodeLayout = findViewById(R.id.layout_vcode);
		errorTipIcon = findViewById(R.id.error_tip_icon);
		errorTipText = (TextView) findViewById(R.id.error_tip);
		errorPwdTip = findViewById(R.id.error_pwd_tip);
		// Both inputs share one focus listener and one text watcher, so focus highlighting and
		// error clearing behave the same for either field.
		vcodeInput.setOnFocusChangeListener(focusListener);
		pwdInput.setOnFocusChangeListener(focusListener);
		pwdInput.addTextChangedListener(textWatcher);
		vcodeInput.addTextChangedListener(textWatcher);
		findViewById(R.id.root_contenter).setOnClickListener(this);
		findViewById(R.id.butn_back).setOnClickListener(this);
		resendVCodeButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		showPwdButton.setOnClickListener(this);
	}

	/**
	 * 提交注册请求
	 */
	private void submitRegister() {
		try {
			String vcode = vcodeInput.getText().toString();
			String pwd = pwdInput.getText().toString();
			// Checks run in a fixed order: code length of at least 4, then password length of at
			// least 6, then any error state still on screen. Only the first failing check is
			// reported.
			if (TextUtils.isEmpty(vcode) || vcode.length() < 4) {
				Toaster.show(R.string.login_check_vcode_empty);
				showInputError(R.string.login_check_vcode_empty, true);
				return;
			}
			if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
				Toaster.show(R.string.login_check_pwd_empty);
				showInputError(R.string.login_check_pwd_empty, false);
				return;
			}
			// inError stays true after a failed check or a server code error until the user edits
			// a field, so resubmitting unchanged input is refused here.
			if (inError) {
				Toaster.show(R.string.login_check_vcode_or_pwd);
				return;
			}
			final Register register = new Register();
			register.setPhone(phoneNumber);
			// The password is transformed by PasswordUtil before sending, and that transformed
			// value is what is later saved into the login data.
			register.setPasswd(PasswordUtil.getJuanPassword(pwd));
			register.setValidCode(vcode);
			register.setName(userName);
			register.setTm(String.valueOf(System.currentTimeMillis()));
			// The push id comes from Base.BaiduBindData when it is set; otherwise an empty string
			// is sent.
			if (Base.BaiduBindData != null) {
				register.setPushid(Base.BaiduBindData.getUserId());
			} else {
				register.setPushid("");
			}
			RegisterQuickTask task = new RegisterQuickTask(this, new OnTaskExecuteListener() {

				// One progress view per submission: it is shown before the task runs and hidden in
				// both the success and failure callbacks.
				ProgressView progressView = new ProgressView(RegisterInputVCodeActivity.this, R.string.registing);

				@Override
				public void onPreExecute() {
					super.onPreExecute();
					progressView.show();
				}

				@Override
				public void onSucceed(final Object result) {
					try {
						super.onSucceed(result);
						progressView.hide();
						final NotifyDialog dialog = new NotifyDialog(RegisterInputVCodeActivity.this, getResources().getString(R.string.title_notify),
								getResources().getString(R.string.regist_success), R.anim.success, null, null, true);
						dialog.show();
						// The success dialog stays up for 5000 ms before the response is processed
						// and the next screen opens.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								LoginRsp rsp = (LoginRsp) result;
								// A response with no data is handled as a failure: the success
								// dialog is closed and this listener's onFailed shows the failure
								// dialog instead.
								if (rsp == null || rsp.getData() == null) {
									dialog.dismiss();
									onFailed(null);
									return;
								}
								IntentUtil.sendLoginBroadcast();
								LoginData loginData = rsp.getData();
								// The server's login data is filled in with the phone, transformed
								// password and name from the request before it is stored.
								loginData.setPhone(register.getPhone());
								loginData.setPasswd(register.getPasswd());
								loginData.setName(register.getName());
								// When the account already has masters, the first one in the list
								// becomes the current master.
								if (loginData.getMasters() != null && !loginData.getMasters().isEmpty()) {
									AccountUtil.setCurrentMasterId(((MasterDetail) loginData.getMasters().get(0)).getId());
								}
								AccountUtil.setLoginData(loginData);
								Util.startPush(getApplicationContext());
								dialog.dismiss();
								// With no masters the user goes to the QR-scan guide; otherwise
								// the home screen opens.
								if (loginData.getMasters() == null || loginData.getMasters().isEmpty()) {
									IntentUtil.startGuideScanQrInfoActivity(RegisterInputVCodeActivity.this,
											3);
								} else {
									IntentUtil.showHomeActivity(RegisterInputVCodeActivity.this);
								}

							}
						}, 5000);
					} catch (Exception e) {
						e.printStackTrace();
						MobclickAgent.reportError(getApplicationContext(), e);
					}

				}

				@Override
				public void onFailed(Throwable error) {
					super.onFailed(error);
					progressView.hide();
					final NotifyDialog dialog = new NotifyDialog(RegisterInputVCodeActivity.this, getResources().getString(R.string.title_notify),
							getResources().getString(R.string.regist_failed), R.anim.fail, null, null, true);
					dialog.show();
					// Only an ApiException produces extra feedback; any other error shows just the
					// failure dialog.
					ApiException ex = Util.getApiException(error);
					if (ex != null) {
						String msg = ErrorCodeData.getErrorMsg(ex.getErrorCode());
						// -30: 验证码错误
						if (-30 == ex.getErrorCode()) {
							dialog.setMessage(ErrorCodeData.getErrorMsg(-30));
							showInputError(R.string.register_vcode_error, true);
						} else if (!TextUtils.isEmpty(msg)) {
							Toaster.show(msg);
						} else {
							Toaster.show(ex.getErrorDesc());
						}
					}
					// The failure dialog closes itself after 5000 ms.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							dialog.dismiss();
						}
					}, 5000);
				}
			});
			TaskUtils.execute(task, new Register[] { register });
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * 请求验证码
	 */
	private void requestValidCode(final String phone) {
		try {
			ValidCode validCode = new ValidCode();
			// Records the number the code was sent to before the request starts.
			sentPhone = phone;
			validCode.setPhone(phone);
			// Usage tag sent with the request so the server knows which flow the code is for.
			validCode.setUsage("regist-phone");
			TaskUtils.execute(new SendValidCodeTask(this, new OnTaskExecuteListener() {

				ProgressView progressView = new ProgressView(RegisterInputVCodeActivity.this, getString(R.string.sending_verification, phone));

				@Override
				public void onPreExecute() {
					super.onPreExecute();
					progressView.show();
				}

				@Override
				public void onSucceed(Object response) {
					super.onSucceed(response);
					progressView.hide();
					Toaster.show(R.string.send_verification_succeed);
					ValidCodeRsp rsp = (ValidCodeRsp) response;
					// Stores the code and its validity time from the response, then restarts the
					// resend countdown.
					RegisterInputVCodeActivity.this.validCode = rsp.getData().getCode();
					validTime = rsp.getData().getValidtm();
					startCountdown();
				}

				@Override
				public void onFailed(Throwable error) {
					super.onFailed(error);
					progressView.hide();
					// Shows the server's error description when available, otherwise a generic
					// send-failure message.
					ApiException ex = Util.getApiException(error);
					if (ex != null) {
						Toaster.show(ex.getErrorDesc());
					} else {
						Toaster.show(R.string.send_verification_failed);
					}
				}
			}), new ValidCode[] { validCode });
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * 开始计时
	 */
	private void startCountdown() {
		// Clearing the code field fires the text watcher, which also clears any error state shown.
		vcodeInput.setText("");
		// The old thread is interrupted so that only one countdown drives the button; its counter
		// is then reset for the new thread.
		if (countdownThread != null) {
			countdownThread.interrupt();
		}
		countdownSeconds = 0;
		countdownThread = new CountdownThread();
		countdownThread.start();
	}

	private void handleNetworkState(int state) {
		// The message's what field carries the seconds remaining; 0 means the countdown is over.
		countdownHandler.sendEmptyMessage(state);
	}

	private Handler countdownHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				int s = msg.what;
				// A positive value disables the button and shows the seconds left; 0 or less
				// re-enables it with the resend text.
				if (s > 0) {
					String msgStr = getString(R.string.butn_resend_disable, s);
					resendVCodeButton.setText(msgStr);
					resendVCodeButton.setTextColor(getResources().getColor(R.color.white));
					resendVCodeButton.setBackgroundResource(R.drawable.button_login_repeat_d);
					// Padding is set again after each background change, because setting a
					// background resource can replace the view's padding with the drawable's.
					resendVCodeButton.setPadding(0, Util.dip2pxInt(10), 0, Util.dip2pxInt(10));
					resendVCodeButton.setEnabled(false);
				} else {
					String msgStr = getString(R.string.butn_resend_enable, s);
					resendVCodeButton.setText(msgStr);
					resendVCodeButton.setTextColor(getResources().getColor(R.color.input_color));
					resendVCodeButton.setBackgroundResource(R.drawable.sel_butn_resend);
					resendVCodeButton.setPadding(0, Util.dip2pxInt(10), 0, Util.dip2pxInt(10));
					resendVCodeButton.setEnabled(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
				MobclickAgent.reportError(getApplicationContext(), e);
			}

		};
	};

	/**
	 * 刷新焦点
	 */
	private void refreshVCodeFocus() {
		// Whichever field does not have focus gets the unselected background; when the code field
		// is not focused, the password layout is shown as selected.
		if (vcodeInput.isFocused()) {
			vcodeLayout.setBackgroundResource(R.drawable.input_login_selected);
			pwdLayout.setBackgroundResource(R.drawable.input_login_unselected);
		} else {
			vcodeLayout.setBackgroundResource(R.drawable.input_login_unselected);
			pwdLayout.setBackgroundResource(R.drawable.input_login_selected);
		}
		ViewUtil.setPaddingRightZero(vcodeLayout);
	}

	/**
	 * 输入框是否错误
	 */
	private boolean inError;
	/**
	 * 输入框焦点改变监听事件，改变焦点状态
	 */
	View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			refreshVCodeFocus();
		}
	};

	/**
	 * 输入框文本监听事件，在错误和非错误状态变化
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				// clearInputError does not reset backgrounds, so this call replaces the red error
				// background with the normal focus backgrounds first.
				if (inError) {
					refreshVCodeFocus();
				}
				clearInputError();
				if (vcodeInput.getText().toString().trim().length() > 0) {
				} else {
				}
			} catch (Exception e) {
				e.printStackTrace();
				MobclickAgent.reportError(getApplicationContext(), e);
			}
		}
	};

	/**
	 * 显示输入错误状态
	 * 
	 * @param tipRes 提示文字资源
	 * @param isUserName true 为验证码框错误，false 为密码框错误
	 */
	private void showInputError(int tipRes, boolean isUserName) {
		try {
			inError = true;
			// True marks the code field: its error text and icon take the resend button's place.
			// False marks the password field: its layout turns red, the show-password icon becomes
			// an error icon, and its tip appears.
			if (isUserName) {
				resendVCodeButton.setVisibility(View.GONE);
				errorTipText.setVisibility(View.VISIBLE);
				errorTipIcon.setVisibility(View.VISIBLE);
				String tip = getResources().getString(tipRes);
				if (!TextUtils.isEmpty(tip)) {
					errorTipText.setText(tip);
				}
				vcodeLayout.setBackgroundResource(R.drawable.input_login_error);
				ViewUtil.setPaddingRightZero(vcodeLayout);
			} else {
				pwdLayout.setBackgroundResource(R.drawable.input_login_error);
				showPwdButton.setImageResource(R.drawable.icon_error);
				errorPwdTip.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * 清除错误状态，改为非错误状态
	 */
	private void clearInputError() {
		inError = false;
		errorTipText.setVisibility(View.GONE);
		errorTipIcon.setVisibility(View.GONE);
		resendVCodeButton.setVisibility(View.VISIBLE);
		// Restores whichever show/hide icon matches the current password visibility, as tracked in
		// pwdVisibleIcon.
		showPwdButton.setImageResource(pwdVisibleIcon);
		errorPwdTip.setVisibility(View.GONE);
	}

	/**
	 * 发送验证码的手机号
	 */
	private String sentPhone;

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.root_contenter:
				Util.toggleInputMethod(RegisterInputVCodeActivity.this);
				break;
			case R.id.btn_resend_vcode:
				// Resending always uses the phone number from the intent.
				requestValidCode(phoneNumber);
				break;
			case R.id.btn_show_pwd:
				// The text is read before the transformation changes, so the cursor can be put
				// back at its end afterwards.
				String pwd = pwdInput.getText().toString();
				if (!pwdVisible) {
					HideReturnsTransformationMethod method = HideReturnsTransformationMethod.getInstance();
					pwdInput.setTransformationMethod(method);
					showPwdButton.setImageResource(R.drawable.button_password_on);
					// The current icon is recorded so clearInputError can restore it after an
					// error icon has replaced it.
					pwdVisibleIcon = R.drawable.button_password_on;
				} else {
					PasswordTransformationMethod method = PasswordTransformationMethod.getInstance();
					pwdInput.setTransformationMethod(method);
					showPwdButton.setImageResource(R.drawable.button_password_off);
					pwdVisibleIcon = R.drawable.button_password_off;
				}
				pwdVisible = !pwdVisible;
				if (!TextUtils.isEmpty(pwd)) {
					pwdInput.setSelection(pwd.length());
				}
				break;
			case R.id.butn_finish:
				submitRegister();
				break;
			case R.id.butn_back:
				finish();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * 倒计时线程
	 */
	class CountdownThread extends Thread {

		private CountdownThread() {
		}

		@Override
		public void run() {
			try {
				// The loop posts 60, 59, ... down to 0 while countdownSeconds goes 0 to 60,
				// sleeping one second after each post; it then posts a final 0, about 61 seconds
				// in all.
				while (countdownSeconds <= 60) {
					handleNetworkState(60 - countdownSeconds);
					Thread.sleep(1000);
					countdownSeconds++;
				}
				handleNetworkState(0);
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				e.printStackTrace();
				MobclickAgent.reportError(getApplicationContext(), e);
			}
		}
	}

}
