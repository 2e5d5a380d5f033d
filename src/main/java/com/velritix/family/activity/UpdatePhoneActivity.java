/*
 * Screen for changing the logged-in user's phone number: the user types a new number, asks for a
 * verification code, then enters the code and the password and submits. Each edit of the phone
 * field runs phoneWatcher, which spaces the number, copies the text into originalPhone and starts
 * a registration check. The resend button sends a code to that number and starts CountdownThread,
 * whose ticks reach countdownHandler so it can relabel the button. While the registration check
 * has flagged the number in phoneInvalid, sending and submitting do nothing. A successful update
 * broadcasts the new number locally and closes the screen.
 */
package com.velritix.family.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritix.family.BaseActivity;
import com.velritix.family.R;
import com.velritix.family.dialog.ProgressView;
import com.velritix.family.model.UpdatePhone;
import com.velritix.family.model.ValidCode;
import com.velritix.family.model.ValidCodeRsp;
import com.velritix.family.model.data.CheckRegist;
import com.velritix.family.model.data.ErrorCodeData;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.task.RegistCheckTask;
import com.velritix.family.task.SendValidCodeTask;
import com.velritix.family.task.UpdatePhoneTask;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.PasswordUtil;
import com.velritix.family.util.TaskUtils;
import com.velritix.family.util.Toaster;
import com.velritix.family.util.Util;
import com.velritix.family.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 更新手机号码
 */
public class UpdatePhoneActivity extends BaseActivity implements OnClickListener {

    /**
     * Despite its name, this button submits the phone update through submitUpdate.
     */
    private View loginButton;
    private View phoneLayout;
    private EditText phoneInput;
    private ImageView clearButton;
    private EditText passwordInput;
    /**
     * Starts as the EXTRA_PHONE extra, then mirrors the phone field's text, display spaces
     * included, after each edit; the resend button sends the code to this value.
     */
    private String originalPhone;
    /**
     * Number from the last code request, after Util.getPhone; verifyVCode checks the typed code
     * against it even if the field has changed since.
     */
    private String sentPhone;
    private TextView resendButton;
    private View passwordLayout;
    private ImageView phoneErrorIcon;
    private TextView phoneErrorTip;
    private View vcodeLayout;
    private EditText vcodeInput;

    /**
     * One countdown runs at a time: startCountdown interrupts the previous thread before replacing
     * it, and onDestroy interrupts the last one.
     */
    private CountdownThread countdownThread;

    /**
     * Code for the local check; it comes from EXTRA_CHECK_VCODE at start and is replaced by each
     * successful send response, which also supplies validTime.
     */
    private String checkVCode;
    private int validTime;

    /**
     * Seconds elapsed in the current countdown; startCountdown resets it and CountdownThread
     * advances it.
     */
    private int countdownSeconds = 0;

    /**
     * Raised by showPhoneError after a registration check; while true, sendValidCode and
     * submitUpdate return at once. Only a later registration check completing lowers it again, not
     * clearPhoneError.
     */
    private boolean phoneInvalid;

    @Override
    public void onCreate(Bundle save) {
        super.onCreate(save);
        // A failure while reading extras or building views is logged and reported to analytics
        // instead of crashing, which can leave the screen partly set up.
        try {
            checkVCode = getIntent().getStringExtra("EXTRA_CHECK_VCODE");
            originalPhone = getIntent().getStringExtra("EXTRA_PHONE");
            initView();
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    @Override
    public void onDestroy() {
        // The interrupt wakes the thread from sleep so it ends, and removing the handler's
        // messages drops ticks already queued, so no tick touches the resend button after destroy.
        if (countdownThread != null) {
            countdownThread.interrupt();
        }
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initView() {
        this.setContentView(R.layout.act_update_phone);

        bindViews();
        initTitleBar();
    }

    private void bindViews() {
        passwordLayout = this.findViewById(R.id.layout_pwd);
        passwordInput = (EditText) this.findViewById(R.id.pwd);

        phoneLayout = this.findViewById(R.id.layout_phone);
        phoneInput = (EditText) this.findViewById(R.id.phone);

        vcodeLayout = this.findViewById(R.id.layout_vcode);
        vcodeInput = (EditText) this.findViewById(R.id.input_vcode);
        resendButton = (TextView) this.findViewById(R.id.btn_resend_vcode);

        loginButton = this.findViewById(R.id.butn_login);

        clearButton = (ImageView) this.findViewById(R.id.butn_clear);
        phoneErrorIcon = (ImageView) this.findViewById(R.id.error_phone_tip_icon);
        phoneErrorTip = (TextView) this.findViewById(R.id.error_phone_tip);

        // The activity itself handles these clicks; onClick dispatches on the view id.
        resendButton.setOnClickListener(this);
        phoneInput.addTextChangedListener(phoneWatcher);
        loginButton.setOnClickListener(this);
        vcodeInput.addTextChangedListener(vcodeWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);
        clearButton.setOnClickListener(this);

        // One shared focus listener repaints all three field backgrounds on any focus change.
        phoneInput.setOnFocusChangeListener(focusListener);
        vcodeInput.setOnFocusChangeListener(focusListener);
        passwordInput.setOnFocusChangeListener(focusListener);

        // Tapping the background toggles the soft keyboard through the root_container case in
        // onClick.
        this.findViewById(R.id.root_container).setOnClickListener(this);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        ((TextView)findViewById(R.id.title)).setText(R.string.title_update_phone);
        ImageView back = (ImageView)findViewById(R.id.butn_left);
        back.setImageResource(R.drawable.sel_butn_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UpdatePhoneActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.root_container:
                    Util.toggleInputMethod(this);
                    break;
                // The error icon doubles as the phone clear button: showPhoneClear attaches this
                // activity as its listener, while showPhoneError removes it.
                case R.id.error_phone_tip_icon:
                    phoneInput.setText("");
                    break;
                case R.id.btn_resend_vcode:
                    // originalPhone holds the phone field's current text, so the code goes to
                    // whatever is typed now.
                    sendValidCode(originalPhone);
                    break;
                case R.id.butn_login:
                    submitUpdate();
                    break;
                case R.id.butn_clear:
                    passwordInput.setText("");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }

    }

    /**
     * 更新手机号
     */
    private void submitUpdate() {
        // Checks run in a fixed order and stop at the first failure, so only one toast appears:
        // flagged number, password under 6 chars, phone not 11 long after Util.getPhone, same
        // number as the logged-in account, code not exactly 4 chars after trimming.
        if (phoneInvalid) {
            return;
        }
        final String vcode = vcodeInput.getText().toString();
        final String phone = phoneInput.getText().toString();
        final String pwd = passwordInput.getText().toString();

        if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
            Toaster.show(R.string.login_check_pwd_empty);
            return;
        }
        if (TextUtils.isEmpty(phone) || 11 != Util.getPhone(phone).length()) {
            Toaster.show(R.string.login_check_phone_empty);
            return;
        }
        // Re-binding the account's current number is refused before any request is made.
        if (Util.getPhone(phone).equals(AccountUtil.getLoginData().getPhone())) {
            Toaster.show(R.string.update_phone_is_last);
            return;
        }
        if (TextUtils.isEmpty(vcode) || vcode.trim().length() != 4) {
            Toaster.show(R.string.empty_vcode);
            return;
        }

        // The request carries the normalised phone, the trimmed code and the password passed
        // through PasswordUtil.getJuanPassword rather than the raw text.
        UpdatePhone update = new UpdatePhone();
        update.setUserId(AccountUtil.getUserId());
        update.setNewPhone(Util.getPhone(phone));
        update.setValidCode(vcode.trim());
        update.setPassword(PasswordUtil.getJuanPassword(pwd));

        // The listener owns its progress view, which is shown before the task runs and hidden on
        // both outcomes.
        TaskUtils.execute(new UpdatePhoneTask(this, new OnTaskExecuteListener() {
            ProgressView progressView = new ProgressView(UpdatePhoneActivity.this,
                    R.string.updating_phone);

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                progressView.show();
            }

            @Override
            public void onSucceed(Object result) {
                super.onSucceed(result);
                progressView.hide();
                // Other screens learn the new number from this local broadcast, which carries the
                // normalised form in EXTRA_PHONE; the toast shows the phone as typed.
                Intent request = new Intent();
                request.setAction("com.velritix.action.UserPhoneUpdated");
                request.putExtra("EXTRA_PHONE", Util.getPhone(phone));
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(request);
                Toaster.show(getString(R.string.update_phone_succeed, phone));
                finish();
            }

            @Override
            public void onFailed(Throwable throwable) {
                super.onFailed(throwable);
                progressView.hide();
                if (throwable instanceof ApiException) {
                    ApiException exp = (ApiException) throwable;
                    String errorMsg = ErrorCodeData.getErrorMsg(exp.getErrorCode());
                    // Error code -12 gets its own message. Otherwise a message that ErrorCodeData
                    // maps from the code wins over the server's description.
                    if (-12 == exp.getErrorCode()) {
                        Toaster.show(R.string.update_phone_params_error);
                    } else if (!TextUtils.isEmpty(errorMsg)) {
                        Toaster.show(errorMsg);
                    } else {
                        Toaster.show(exp.getErrorDesc());
                    }
                } else {
                    // Only failures that are not ApiException clear the code field.
                    Toaster.show(R.string.update_phone_failed);
                    vcodeInput.setText("");
                }
            }
        }), update);
    }

    // 发送验证码
    private void sendValidCode(final String phone) {
        if (phoneInvalid) {
            return;
        }
        // The phone must be 11 chars long after Util.getPhone, the same length rule that
        // submitUpdate applies.
        if (TextUtils.isEmpty(phone) || 11 != Util.getPhone(phone).length()) {
            Toaster.show(R.string.login_check_phone_empty);
            return;
        }

        ValidCode vvCode = new ValidCode();
        // The normalised number is stored before the request, so verifyVCode later checks against
        // the number this code was sent to.
        sentPhone = Util.getPhone(phone);
        vvCode.setPhone(sentPhone);
        vvCode.setUsage("modify-phone");
        TaskUtils.execute(new SendValidCodeTask(this, new OnTaskExecuteListener() {
            ProgressView progressView = new ProgressView(UpdatePhoneActivity.this,
                    getString(R.string.sending_verification, phone));

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                progressView.show();
            }

            @Override
            public void onSucceed(Object result) {
                super.onSucceed(result);
                progressView.hide();
                Toaster.show(R.string.send_verification_succeed);
                // A successful response replaces the locally held code and validity, then restarts
                // the resend countdown.
                ValidCodeRsp vc = (ValidCodeRsp) result;
                checkVCode = vc.getData().getCode();
                validTime = vc.getData().getValidtm();
                startCountdown();
            }

            @Override
            public void onFailed(Throwable throwable) {
                super.onFailed(throwable);
                progressView.hide();
                // When Util.getApiException finds a server error, its description is shown; any
                // other failure gets a generic toast.
                ApiException exp = Util.getApiException(throwable);
                if (exp != null) {
                    Toaster.show(exp.getErrorDesc());
                } else {
                    Toaster.show(R.string.send_verification_failed);

                }
            }
        }), vvCode);
    }

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        // The code field is cleared so a code typed for an earlier send does not remain.
        vcodeInput.setText("");
        if (countdownThread != null) {
            countdownThread.interrupt();
        }
        // The counter is reset only after the old thread was interrupted, so the new thread counts
        // down from 60 again.
        countdownSeconds = 0;
        countdownThread = new CountdownThread();
        countdownThread.start();
    }

    /**
     * 处理验证码发送状态
     */
    private void handleNetworkState(int state) {
        // The remaining seconds travel as the message's what value, so CountdownThread never
        // touches views itself.
        countdownHandler.sendEmptyMessage(state);
    }

    /**
     * 检验验证码
     */
    private void verifyVCode() {
        String code = vcodeInput.getText().toString();
        // Checked locally against the last response's code, the number it was sent to and its
        // validity. A mismatch only reopens the keyboard on the code field; submitUpdate does not
        // depend on this result.
        if (!PasswordUtil.checkVCode(checkVCode, code, sentPhone, validTime)) {
            Util.showInputMethod(this, vcodeInput);
        }
    }

    /**
     * 显示手机号错误
     */
    private void showPhoneError(int msg) {
        // Flags the number so sending and submitting stop, shows the error icon and tip, and
        // detaches the icon's click listener so tapping it no longer clears the field.
        phoneInvalid = true;
        phoneErrorIcon.setVisibility(View.VISIBLE);
        phoneErrorIcon.setImageResource(R.drawable.icon_error);
        phoneErrorIcon.setOnClickListener(null);
        phoneErrorTip.setVisibility(View.VISIBLE);
        phoneLayout.setBackgroundResource(R.drawable.input_login_error);
    }

    private void clearPhoneError() {
        // Hides the error views and puts back the clear-button image but leaves phoneInvalid
        // unchanged. The error background is replaced only while the phone field has focus.
        phoneErrorIcon.setVisibility(View.GONE);
        phoneErrorIcon.setImageResource(R.drawable.button_password_clear);
        phoneErrorTip.setVisibility(View.GONE);
        if (phoneInput.isFocused()) {
            phoneLayout.setBackgroundResource(R.drawable.input_login_selected);
        }
    }

    /**
     * 手机号码检验
     */
    private void checkPhoneRegistered(final String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        CheckRegist ck = new CheckRegist();
        ck.setPhone(phone);
        // The check shows no progress view; only its outcome changes the phone field's state.
        TaskUtils.execute(new RegistCheckTask(this, new OnTaskExecuteListener() {

            @Override
            public void onSucceed(Object result) {
                try {
                    super.onSucceed(result);
                    // The flag is lowered on either outcome. On success it is raised again through
                    // showPhoneError only if the field still holds the checked number, so a late
                    // reply does not flag a number typed since.
                    phoneInvalid = false;
                    if (phone.equals(Util.getPhone(phoneInput.getText().toString()))) {
                        showPhoneError(R.string.register_phone_reged);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                super.onFailed(throwable);
                phoneInvalid = false;
            }

        }), ck);
    }

    OnFocusChangeListener focusListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (phoneInput.isFocused()) {
                phoneLayout.setBackgroundResource(R.drawable.input_login_selected);
            } else {
                phoneLayout.setBackgroundResource(R.drawable.input_login_unselected);
            }

            if (vcodeInput.isFocused()) {
                vcodeLayout.setBackgroundResource(R.drawable.input_login_selected);
                // Right padding is zeroed in both branches because a new background resource can
                // change the layout's padding.
                ViewUtil.setPaddingRightZero(vcodeLayout);
            } else {
                vcodeLayout.setBackgroundResource(R.drawable.input_login_unselected);
                ViewUtil.setPaddingRightZero(vcodeLayout);
            }

            if (passwordInput.isFocused()) {
                passwordLayout.setBackgroundResource(R.drawable.input_login_selected);
            } else {
                passwordLayout.setBackgroundResource(R.drawable.input_login_unselected);
            }
        }
    };

    /**
     * Keeps the phone field in the form "xxx xxxx xxxx" and starts the registration check.
     * previousLength is captured in beforeTextChanged, so comparing it with currentLength tells an
     * insertion from a deletion.
     */
    private TextWatcher phoneWatcher = new TextWatcher() {
        private int previousLength;
        private int currentLength;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                clearPhoneError();
                if (vcodeInput.isFocused()) {
                    vcodeLayout.setBackgroundResource(R.drawable.input_login_unselected);
                    ViewUtil.setPaddingRightZero(vcodeLayout);
                }

                // Each edit updates originalPhone, including the edits made by the setText calls
                // below, so it keeps matching the field's text.
                originalPhone = phoneInput.getText().toString();
                String pwd = passwordInput.getText().toString().trim();
                String vcode = vcodeInput.getText().toString().trim();

                if (TextUtils.isEmpty(originalPhone)) {
                    phoneErrorIcon.setVisibility(View.GONE);
                } else {
                    // While the field holds text, the error icon serves as a clear button only
                    // when the phone field has focus.
                    if (phoneInput.isFocused()) {
                        showPhoneClear();
                    } else {
                        phoneErrorIcon.setVisibility(View.GONE);
                    }
                    // Formatting happens only when the text grows to exactly 11 chars. Typing the
                    // last digit of "13812345678" inserts spaces at index 3 and then 8, giving
                    // "138 1234 5678" (13 chars), with the cursor at 13. The nested onTextChanged
                    // from setText sees 13 chars and does not format again.
                    currentLength = originalPhone.length();
                    // 判断是新增还是删除
                    if (currentLength > previousLength && 11 == originalPhone.length()) {
                        // 判断格式
                        String phone = originalPhone.trim();
                        if (!TextUtils.isEmpty(phone) && 11 == phone.length()) {
                            // Resending is enabled and the registration check starts with the
                            // unspaced number, before the display spaces are added.
                            resendButton.setEnabled(true);
                            checkPhoneRegistered(phone);
                            StringBuffer afterPhone = new StringBuffer(phone);
                            afterPhone.insert(3, " ").insert(8, " ");
                            phoneInput.setText(afterPhone.toString());
                            phoneInput.setSelection(13);
                        }
                    }
                    // On a deletion in spaced text, all spaces are removed and the cursor is
                    // mapped back by subtracting the spaces before start: none up to 3, one up to
                    // 8, two after. Deleting the '6' at index 10 of "138 1234 5678" gives
                    // "1381234578" with the cursor at 10 - 2 = 8. The nested call sees no spaces
                    // and leaves the text alone.
                    if (currentLength < previousLength) {
                        String textWithoutSpace = Util.getPhone(originalPhone);
                        if (originalPhone.contains(" ")) {
                            phoneInput.setText(textWithoutSpace);
                            int position = phoneInput.getText().length();

                            if (start <= 3) {
                                position = start;
                            } else if (start > 3 && start <= 8) {
                                position = start - 1;
                            } else if (start > 8) {
                                position = start - 2;
                            }
                            if (position < 0) {
                                position = 0;
                            }
                            phoneInput.setSelection(position);
                        }
                    }

                }

                // The password clear button's state is recomputed on phone edits too, as the two
                // buttons share screen space.
                if (!TextUtils.isEmpty(pwd) && passwordInput.isFocused()) {
                    showPasswordClear();
                } else {
                    clearButton.setVisibility(View.GONE);
                }

                if (TextUtils.isEmpty(originalPhone) || TextUtils.isEmpty(vcode)
                        || 4 != vcode.length()) {}

            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Recorded before each change so onTextChanged can tell growth from shrinkage.
            previousLength = s.length();
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    /**
     * Resets the code layout's background on each change and runs the local check once the trimmed
     * code reaches 4 chars.
     */
    private TextWatcher vcodeWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {
            if (vcodeInput.isFocused()) {
                vcodeLayout.setBackgroundResource(R.drawable.input_login_unselected);
                ViewUtil.setPaddingRightZero(vcodeLayout);
            }
            String vcode = vcodeInput.getText().toString().trim();
            if (!TextUtils.isEmpty(vcode) && 4 == vcode.length()) {
                // 检验验证码
                verifyVCode();
            }
        }
    };

    /**
     * Shows the password clear button only while the password field has focus and holds non-blank
     * text.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(passwordInput.getText().toString().trim())
                    && passwordInput.isFocused()) {
                showPasswordClear();
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };

    private void showPasswordClear() {
        // The phone icon and the password clear button are not shown together by these two
        // methods: each one hides the other's view.
        phoneErrorIcon.setVisibility(View.GONE);
        clearButton.setVisibility(View.VISIBLE);
        clearButton.setImageResource(R.drawable.button_password_clear);
        clearButton.setOnClickListener(this);
    }

    private void showPhoneClear() {
        clearButton.setVisibility(View.GONE);
        phoneErrorIcon.setVisibility(View.VISIBLE);
        phoneErrorIcon.setOnClickListener(this);
        phoneErrorIcon.setImageResource(R.drawable.button_password_clear);
        phoneErrorIcon.setOnClickListener(this);
    }

    /**
     * 倒数线程
     */
    class CountdownThread extends Thread {
        @Override
        public void run() {
            try {
                // Posts 60, 59, ... down to 0 at one-second steps, which is 61 ticks, then one
                // more 0. An interrupt during sleep exits through the catch and skips that last
                // tick. countdownSeconds is the activity's field, so the reset in startCountdown
                // applies to the count.
                while (countdownSeconds <= 60) {
                    handleNetworkState(60 - countdownSeconds);
                    Thread.sleep(1000);
                    countdownSeconds++;
                }
                handleNetworkState(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 验证码发送状态消息处理
     */
    private Handler countdownHandler = new Handler() {
        // The Handler is bound to the looper of the thread that built the activity, so ticks are
        // handled there and not on CountdownThread. A positive value shows the seconds left and
        // disables resend; zero restores the enabled style.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                int sec = msg.what;
                if (sec > 0) {
                    String btnText = getString(R.string.butn_resend_disable, sec);
                    resendButton.setText(btnText);
                    resendButton.setTextColor(getResources().getColor(R.color.white));
                    resendButton.setBackgroundResource(R.drawable.button_login_repeat_d);
                    // Padding is set again after each background change, since a new background
                    // resource can reset it.
                    resendButton.setPadding(0, Util.dip2pxInt(10), 0, Util.dip2pxInt(10));
                    resendButton.setEnabled(false);
                } else {
                    String btnText = getString(R.string.butn_resend_enable, sec);
                    resendButton.setText(btnText);
                    resendButton.setTextColor(getResources().getColor(R.color.input_color));
                    resendButton.setBackgroundResource(R.drawable.sel_butn_resend);
                    resendButton.setPadding(0, Util.dip2pxInt(10), 0, Util.dip2pxInt(10));
                    resendButton.setEnabled(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
            }

        };
    };
}
