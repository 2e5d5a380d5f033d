/*
 * Drives the phone-and-password sign-in screen: it validates both fields, builds a LoginReq, runs
 * it through LoginTask and, on success, stores the account and opens either the QR guide or the
 * home screen. Text watchers and a focus listener keep the field backgrounds, clear icons and
 * inline error tips in step, and all error display goes through showError while resetErrorState
 * undoes it. When the eleventh phone digit is typed, RegistCheckTask runs in the background and
 * may clear phoneRegistered, which makes login() offer registration instead of sending a request.
 * One second after creation a one-time dialog about cached downloads may appear.
 */
package com.velritix.family.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velritix.family.Base;
import com.velritix.family.BaseActivity;
import com.velritix.family.R;
import com.velritix.family.dialog.CustomDialog;
import com.velritix.family.dialog.ProgressView;
import com.velritix.family.model.Folder;
import com.velritix.family.model.LoginReq;
import com.velritix.family.model.LoginRsp;
import com.velritix.family.model.data.CheckRegist;
import com.velritix.family.model.data.ErrorCodeData;
import com.velritix.family.model.data.LoginData;
import com.velritix.family.model.data.MasterDetail;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.task.LoginTask;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.task.RegistCheckTask;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.IntentUtil;
import com.velritix.family.util.NetworkUtil;
import com.velritix.family.util.PasswordUtil;
import com.velritix.family.util.ReceiverUtil;
import com.velritix.family.util.SharedPreferencesUtil;
import com.velritix.family.util.StringUtils;
import com.velritix.family.util.TaskUtils;
import com.velritix.family.util.Toaster;
import com.velritix.family.util.Util;
import com.velritix.family.util.ViewUtil;

import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText pwdEdit;
    private TextView loginButton;
    private TextView errorTip;
    private TextView errorPhoneTip;
    private ImageView errorTipIcon;
    private ImageView errorPhoneTipIcon;
    private View phoneLayout;
    private View pwdLayout;
    private View rootContainer;
    private RadioButton devRadio;
    private RadioButton testRadio;
    private RadioButton onlineRadio;
    private ReceiverUtil receiverUtil;
    /**
     * Download-tip dialog; kept so showDownloadTip does not stack a second one and onDestroy can
     * dismiss it quietly.
     */
    private CustomDialog dialog;

    /**
     * Starts true and is reset to true on every phone edit; only a -110 reply from the
     * registration check sets it false, so login() proceeds unless that check has failed for the
     * current number.
     */
    private boolean phoneRegistered = true;


    /**
     * Message 1 is the only one handled; onCreate posts it after a delay and onDestroy removes any
     * still pending.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (1 == msg.what) {
                showDownloadTip();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        // Announces that the login screen is showing before the views are built.
        sendBroadcast(new Intent("com.velritix.action.showLogin"));
        initView();
        receiverUtil = new ReceiverUtil(this);
        receiverUtil.onCreate();
        // Needs rootContainer, which initView assigns, so this call must stay after initView().
        Util.checkKeyboardHeight(rootContainer, getApplicationContext());


        // The download tip is deferred by 1000 ms through the handler rather than shown during
        // onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        }, 1000);

    }

    public void initView() {
        phoneLayout = findViewById(R.id.layout_phone);
        pwdLayout = findViewById(R.id.layout_pwd);
        phoneEdit = (EditText) findViewById(R.id.phone);
        pwdEdit = (EditText) findViewById(R.id.pwd);
        loginButton = (TextView) findViewById(R.id.butn_login);
        errorTip = (TextView) findViewById(R.id.error_tip);
        errorTipIcon = (ImageView) findViewById(R.id.error_tip_icon);
        errorPhoneTip = (TextView) findViewById(R.id.error_phone_tip);
        errorPhoneTipIcon = (ImageView) findViewById(R.id.error_tip_phone_icon);
        TextView toRegisterTV = (TextView) findViewById(R.id.to_regist);
        toRegisterTV.setOnClickListener(this);
        Util.textUnderLine(toRegisterTV);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        // The environment switcher is shown only when Base.OPEN_CHOOSE_ENV is set; otherwise the
        // radio fields stay null and envCheckListener is never registered.
        if (Base.OPEN_CHOOSE_ENV) {
            radioGroup.setVisibility(View.VISIBLE);
            // The listener is attached before any setChecked call below, so preselecting a button
            // also runs envCheckListener and rewrites the URLs for that choice; the three radio
            // fields must be assigned first because the listener reads them.
            radioGroup.setOnCheckedChangeListener(envCheckListener);
            devRadio = (RadioButton) findViewById(R.id.dev);
            testRadio = (RadioButton) findViewById(R.id.test);
            onlineRadio = (RadioButton) findViewById(R.id.online);
            // Preselects the button whose host equals the current Base.URL_HOST; if none matches,
            // no button is checked and nothing is rewritten.
            if (Base.URL_HOST.equals(Base.local("http://dev.service.example/api"))) {
                devRadio.setChecked(true);
            }else if (Base.URL_HOST.equals(Base.local("https://test.service.example"))) {
                testRadio.setChecked(true);
            }else if (Base.URL_HOST.equals(Base.local("https://online.service.example"))) {
                onlineRadio.setChecked(true);
            }
        } else {
            radioGroup.setVisibility(View.GONE);
        }
        phoneEdit.addTextChangedListener(phoneWatcher);
        pwdEdit.addTextChangedListener(pwdWatcher);
        phoneEdit.setOnFocusChangeListener(focusListener);
        pwdEdit.setOnFocusChangeListener(focusListener);
        rootContainer = findViewById(R.id.root_contenter);
        rootContainer.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        findViewById(R.id.butn_forget_pwd).setOnClickListener(this);
        // This listener is never removed, so tapping the password icon clears the field even while
        // it shows the error image.
        errorTipIcon.setOnClickListener(this);
    }

    private void showDownloadTip() {
        // Skips when the dialog is already up, when the flag says it was shown before, or when the
        // cached list is non-null and empty.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (SharedPreferencesUtil.isDownloadDialogShowed()) {
            return;
        }
        List<Folder> folderList = AccountUtil.getAnimDownloadCacheList();
        if (folderList != null && folderList.isEmpty()) {
            return;
        }
        dialog = new CustomDialog(LoginActivity.this);
        dialog.setMessage(R.string.download_res_tip_content);
        dialog.setConfirm(R.string.butn_confirm, null);
        // Any dismissal records the flag, so the tip appears at most once until that flag is
        // reset; the update service starts only when the network state equals TYPE_WIFI.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SharedPreferencesUtil.setDownloadDialogShow(true);
                if (NetworkUtil.getNetworkState(LoginActivity.this) == ConnectivityManager.TYPE_WIFI) {
                    IntentUtil.startUpdateAnimService(LoginActivity.this);
                }
            }
        });
        dialog.show();
    }

    private void login() {
        String phone = phoneEdit.getText().toString().trim();
        String pwd = pwdEdit.getText().toString();
        // The phone is trimmed, and whatever Util.getPhone returns from it must be exactly 11
        // characters; the password is not trimmed and needs at least 6 characters.
        if (TextUtils.isEmpty(phone) || Util.getPhone(phone).length() != 11) {
            Toaster.show(R.string.login_check_phone_empty);
            showError(R.string.login_check_phone_empty, true);
            return;
        }
        if (TextUtils.isEmpty(pwd) || 6 > pwd.length()) {
            Toaster.show(R.string.login_check_pwd_empty);
            showError(R.string.login_check_pwd_empty, false);
            return;
        }
        // A number the background check reported as unregistered never reaches the server; the
        // user is offered registration instead.
        if (!phoneRegistered) {
            showForwardToRegisterDialog();
            return;
        }
        LoginReq loginReq = new LoginReq();
        // The request carries the Util.getPhone value rather than the displayed text.
        phone = Util.getPhone(phone);
        loginReq.setPhone(phone);
        loginReq.setPasswd(PasswordUtil.getJuanPassword(pwd));
        loginReq.setTm(String.valueOf(System.currentTimeMillis()));
        loginReq.setWifimac(StringUtils.fillMac(NetworkUtil.getMac(this)));
        // Without Base.BaiduBindData the push id is sent as an empty string rather than left
        // unset.
        if (null != Base.BaiduBindData) {
            loginReq.setPushid(Base.BaiduBindData.getUserId());
        } else {
            loginReq.setPushid("");
        }

        TaskUtils.execute(new LoginTask(this, new OnTaskExecuteListener() {

            // One progress view per login attempt, shown in onPreExecute and hidden on both
            // success and failure.
            ProgressView progressView = new ProgressView(LoginActivity.this, R.string.logining);

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                progressView.show();
            }

            @Override
            public void onSucceed(Object result) {
                try {
                    super.onSucceed(result);
                    progressView.hide();
                    LoginRsp loginRsp = (LoginRsp) result;
                    // A missing response or data is routed through onFailed(null), which ends in
                    // the generic login-failed toast.
                    if (loginRsp == null || loginRsp.getData() == null) {
                        onFailed(null);
                        return;
                    }

                    IntentUtil.sendLoginBroadcast();
                    LoginData loginData = loginRsp.getData();
                    // The stored login data takes its phone and password from the request, so the
                    // password saved is the transformed value sent to the server.
                    loginData.setPhone(loginReq.getPhone());
                    loginData.setPasswd(loginReq.getPasswd());
                    Util.startPush(LoginActivity.this.getApplicationContext());
                    AccountUtil.setLoginData(loginData);
                    // No masters leads to the QR guide; otherwise the first master in the list
                    // becomes the current one before the home screen opens.
                    if (loginData.getMasters() == null || loginData.getMasters().isEmpty()) {
                        IntentUtil.startGuideScanQrInfoActivity(LoginActivity.this, 1);
                    } else {
                        AccountUtil.setCurrentMasterId(((MasterDetail) loginData.getMasters().get(0)).getId());
                        IntentUtil.showHomeActivity(LoginActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Throwable e) {
                super.onFailed(e);
                progressView.hide();
                // Error -111 marks the password field and -110 the phone field, and both then fall
                // through to the generic toast. Another code with a mapped message shows only that
                // message. Non-API failures and unmapped codes show only the generic toast.
                if (e instanceof ApiException) {
                    ApiException exception = (ApiException) e;
                    if (-111 == exception.getErrorCode()) {
                        showError(R.string.register_pwd_error, false);
                    } else if (-110 == exception.getErrorCode()) {
                        showError(R.string.register_phone_not_regist, true);
                    } else if (!TextUtils.isEmpty(ErrorCodeData.getErrorMsg(exception.getErrorCode()))) {
                        Toaster.show(ErrorCodeData.getErrorMsg(exception.getErrorCode()));
                        return;
                    }
                }
                Toaster.show(R.string.login_failed);
            }
        }), new LoginReq[]{loginReq});
    }

    private RadioGroup.OnCheckedChangeListener envCheckListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The dev choice replaces only URL_HOST; the two websocket URLs keep whatever values
            // they had before.
            if (checkedId == devRadio.getId()) {
                Base.URL_HOST = Base.local("http://dev.service.example/api");
            } else if (checkedId == testRadio.getId()) {
                Base.URL_HOST = Base.local("https://test.service.example");
                Base.URL_WEBSOCKET = Base.local("wss://video-test.service.example:8080/ws");
                Base.URL_WEBSOCKET_ROOM_URL = Base.local("https://video-test.service.example");
            } else if (checkedId == onlineRadio.getId()) {
                Base.URL_HOST = Base.local("https://online.service.example");
                Base.URL_WEBSOCKET = Base.local("wss://video-online.service.example:8080/ws");
                Base.URL_WEBSOCKET_ROOM_URL = Base.local("https://video-online.service.example");
            }
        }
    };

    private void checkPhoneRegistered(String phone) {
        CheckRegist checkRegist = new CheckRegist();
        checkRegist.setPhone(phone);
        // Only failures are handled: a -110 code from Util.getApiException marks the number
        // unregistered and shows the phone error, while other errors and successes leave
        // phoneRegistered unchanged.
        TaskUtils.execute(new RegistCheckTask(this, new OnTaskExecuteListener() {

            @Override
            public void onFailed(Throwable e) {
                super.onFailed(e);
                ApiException apiException = Util.getApiException(e);
                if (apiException != null) {
                    if (-110 == apiException.getErrorCode()) {
                        phoneRegistered = false;
                        showError(R.string.register_phone_not_regist, true);
                    }
                }
            }
        }), new CheckRegist[]{checkRegist});
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        receiverUtil.onDestroy();
        // Cancels the delayed tip message so showDownloadTip cannot run after destruction.
        handler.removeCallbacksAndMessages(null);
        if (dialog != null && dialog.isShowing()) {
            // The dismiss listener is removed first so closing the dialog here neither records the
            // shown flag nor starts the update service.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
    }

    private void showPwdClearIcon() {
        errorTipIcon.setVisibility(View.VISIBLE);
        errorTipIcon.setImageResource(R.drawable.button_password_clear);
    }

    private void showPhoneClearIcon() {
        errorPhoneTipIcon.setVisibility(View.VISIBLE);
        errorPhoneTipIcon.setImageResource(R.drawable.button_password_clear);
        // The listener is reattached here because showError removes it from this same icon when it
        // shows the error image.
        errorPhoneTipIcon.setOnClickListener(this);
    }

    private void setFocusedStyle(boolean phoneFocused) {
        // Clears any error tips first, then gives the focused field the selected background and
        // the other the unselected one.
        resetErrorState();
        if (phoneFocused) {
            pwdLayout.setBackgroundResource(R.drawable.input_login_unselected);
            phoneLayout.setBackgroundResource(R.drawable.input_login_selected);
            // Right padding is zeroed again after every background change.
            ViewUtil.setPaddingRightZero(pwdLayout);
            ViewUtil.setPaddingRightZero(phoneLayout);
            if (!TextUtils.isEmpty(phoneEdit.getText())) {
                showPhoneClearIcon();
            }
        } else {
            pwdLayout.setBackgroundResource(R.drawable.input_login_selected);
            phoneLayout.setBackgroundResource(R.drawable.input_login_unselected);
            ViewUtil.setPaddingRightZero(pwdLayout);
            ViewUtil.setPaddingRightZero(phoneLayout);
            if (!TextUtils.isEmpty(pwdEdit.getText())) {
                showPwdClearIcon();
            }
        }
    }

    private void showError(int msgId, boolean showPhone) {
        String errMsg = getResources().getString(msgId);
        if (showPhone) {
            phoneLayout.setBackgroundResource(R.drawable.input_login_error);
            ViewUtil.setPaddingRightZero(phoneLayout);
            // Focus is requested before the tips are made visible because a focus change runs
            // setFocusedStyle, whose resetErrorState hides them; reversing the order could hide
            // the new error.
            phoneEdit.requestFocus();
            String phone = phoneEdit.getText().toString();
            if (!TextUtils.isEmpty(phone)) {
                // Selecting the whole text lets the next keystroke replace the rejected value.
                phoneEdit.setSelection(0, phone.length());
            }
            errorPhoneTip.setVisibility(View.VISIBLE);
            errorPhoneTipIcon.setVisibility(View.VISIBLE);
            errorPhoneTipIcon.setImageResource(R.drawable.icon_error);
            // With no listener, tapping the error image does not clear the phone field.
            errorPhoneTipIcon.setOnClickListener(null);
            // An empty resource string leaves the tip's previous text in place.
            if (!TextUtils.isEmpty(errMsg)) {
                errorPhoneTip.setText(errMsg);
            }
        } else {
            pwdLayout.setBackgroundResource(R.drawable.input_login_error);
            ViewUtil.setPaddingRightZero(pwdLayout);
            pwdEdit.requestFocus();
             String password = pwdEdit.getText().toString();
             if (!TextUtils.isEmpty(password)) {
                pwdEdit.setSelection(0, password.length());
             }
            errorTip.setVisibility(View.VISIBLE);
            errorTipIcon.setImageResource(R.drawable.icon_error);
            errorTipIcon.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(errMsg)) {
                errorTip.setText(errMsg);
            }
        }
    }

    private void resetErrorState() {
        // Only the focused field gets its selected background back; all four tip views are hidden
        // whatever the focus.
        if (phoneEdit.isFocused()) {
            phoneLayout.setBackgroundResource(R.drawable.input_login_selected);
            ViewUtil.setPaddingRightZero(phoneLayout);
        } else if (pwdEdit.isFocused()) {
            pwdLayout.setBackgroundResource(R.drawable.input_login_selected);
            ViewUtil.setPaddingRightZero(pwdLayout);
        }
        errorPhoneTip.setVisibility(View.GONE);
        errorPhoneTipIcon.setVisibility(View.GONE);
        errorTip.setVisibility(View.GONE);
        errorTipIcon.setVisibility(View.GONE);
    }

    private TextWatcher pwdWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                resetErrorState();
                String pwd = pwdEdit.getText().toString().trim();
                // The trimmed text decides, so a password of only spaces shows no clear icon; the
                // icon also needs the field to be focused.
                if (TextUtils.isEmpty(pwd)) {
                    errorTipIcon.setVisibility(View.GONE);
                } else if (pwdEdit.isFocused()) {
                    showPwdClearIcon();
                }
            } catch (Exception e) {
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher phoneWatcher = new TextWatcher() {
        // changeSum holds the length after the edit and lengthBefore the length that
        // beforeTextChanged recorded, so comparing them tells typing from deleting.
        int changeSum;
        int lengthBefore;

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                // Any phone edit makes the number count as registered again until a new check says
                // otherwise.
                phoneRegistered = true;
                resetErrorState();
                String phone = phoneEdit.getText().toString();
                String pwd = pwdEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    errorPhoneTipIcon.setVisibility(View.GONE);
                } else {
                    changeSum = phone.length();
                    if (phoneEdit.isFocused()) {
                        showPhoneClearIcon();
                    }
                    // On typing the 11th digit, check registration and format as "xxx xxxx xxxx"
                    if (changeSum > lengthBefore && phone.length() == 11) {
                        String temp = phone.trim();
                        if (!TextUtils.isEmpty(temp) && temp.length() == 11) {
                            checkPhoneRegistered(temp);
                            StringBuffer sb = new StringBuffer(temp);
                            sb.insert(3, " ").insert(8, " ");
                            phoneEdit.setText(sb.toString());
                            phoneEdit.setSelection(13);
                        }
                    }
                    // On deleting, strip the spaces and keep the cursor at the matching position
                    if (changeSum < lengthBefore) {
                        // Deleting from spaced text rewrites it without spaces and maps the
                        // cursor: up to position 3 stays, 4 to 8 move back one, beyond 8 move back
                        // two. For example, deleting the last digit of "138 1234 5678" gives start
                        // 12 and cursor 10 in "1381234567".
                        String temp = Util.getPhone(phone);
                        if (phone.contains(" ")) {
                            phoneEdit.setText(temp);
                            int index = phoneEdit.getText().length();
                            if (start <= 3) {
                                index = start;
                            } else if (start > 3 && start <= 8) {
                                index = start - 1;
                            } else if (start > 8) {
                                index = start - 2;
                            }
                            // The index is clamped so a negative value becomes 0.
                            phoneEdit.setSelection(index < 0 ? 0 : index);
                        }
                    }
                }
                // The phone watcher also refreshes the password clear icon, since resetErrorState
                // above hid it.
                if (TextUtils.isEmpty(pwd)) {
                    errorTipIcon.setVisibility(View.GONE);
                } else {
                    if (pwdEdit.isFocused()) {
                        showPwdClearIcon();
                    }
                }
            } catch (Exception e) {
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Records the length before each change for the typing-or-deleting test in
            // onTextChanged.
            lengthBefore = s.length();
        }

        public void afterTextChanged(Editable s) {

        }
    };

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Ignores the arguments and asks which field holds focus now; if neither does, the
            // styles are left as they are.
            if (phoneEdit.isFocused()) {
                setFocusedStyle(true);
            } else if (pwdEdit.isFocused()) {
                setFocusedStyle(false);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.butn_login:
                login();
                break;
            case R.id.root_contenter:
                // Tapping the background toggles the soft keyboard.
                Util.toggleInputMethod(this);
                break;
            case R.id.error_tip_phone_icon:
                phoneEdit.setText("");
                break;
            case R.id.error_tip_icon:
                pwdEdit.setText("");
                break;
            case R.id.butn_forget_pwd:
                // The forgot-password screen opens with two empty strings and no phone number.
                IntentUtil.startForgetPwdActivity(this, "", "");
                break;
            case R.id.to_regist:
                gotoRegister();
                break;
        }
    }

    private void showForwardToRegisterDialog() {
        final CustomDialog forwardDialog = new CustomDialog(this);
        forwardDialog.setTitle(R.string.title_notify);
        forwardDialog.setMessage(R.string.login_forward_to_register_msg);
        forwardDialog.setCancel(R.string.butn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog; confirm opens registration and then closes it.
                forwardDialog.dismiss();
            }
        });

        forwardDialog.setConfirm(R.string.butn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gotoRegister();
                dialog.dismiss();
            }
        });
        forwardDialog.show();
    }

    private void gotoRegister() {
        String phoneNumber = phoneEdit.getText().toString();
        // An empty field is passed to the registration screen as-is; otherwise the Util.getPhone
        // value is passed.
        if (!Util.isEmpty(phoneNumber)) {
            phoneNumber = Util.getPhone(phoneNumber);
        }
        IntentUtil.showRegisterActivity(this, phoneNumber);
    }
}
