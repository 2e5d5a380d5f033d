/*
 * Runs the forgot-password screen: the user types a phone number, requests an SMS code, then
 * submits that code with a new password. When typing brings the number to 11 digits, the field is
 * reformatted with spaces and a registration check runs; a -110 error from that check sets
 * phoneError, and resetPassword refuses to submit while it is set. A successful code request
 * stores the returned code, clears the code field and starts CountdownThread. That thread posts
 * the remaining seconds through handler, which locks the resend button and later unlocks it on the
 * main thread. Submission checks the fields in order, sends a hashed password through ResetPwdTask
 * and returns to login on success.
 */
package com.velritix.family.activity;

import android.content.DialogInterface;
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

import com.nordatra.commonapi.secure.MD5Util;
import com.velritix.family.BaseActivity;
import com.velritix.family.R;
import com.velritix.family.dialog.CustomDialog;
import com.velritix.family.dialog.ProgressView;
import com.velritix.family.model.ResetData;
import com.velritix.family.model.ValidCode;
import com.velritix.family.model.ValidCodeRsp;
import com.velritix.family.model.data.CheckRegist;
import com.velritix.family.model.data.ErrorCodeData;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.task.RegistCheckTask;
import com.velritix.family.task.ResetPwdTask;
import com.velritix.family.task.SendValidCodeTask;
import com.velritix.family.util.IntentUtil;
import com.velritix.family.util.TaskUtils;
import com.velritix.family.util.Toaster;
import com.velritix.family.util.Util;
import com.velritix.family.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneInput;
    private EditText vcodeInput;
    private EditText pwdInput;

    private TextView resendButton;
    private TextView errorTip;
    private View errorTipIcon;

    private View phoneLayout;
    private View vcodeLayout;
    private View pwdLayout;

    private View loginButton;
    private ImageView showPwdButton;
    private ImageView phoneErrorIcon;

    private TextView phoneErrorTip;

    /**
     * Phone text as typed, display spaces included. It starts as the launching intent's extra and
     * is replaced on every edit of the phone field.
     */
    private String phone;
    /**
     * Starts as the intent's code and is overwritten by the code from a successful send.
     * resetPassword sends the typed code, not this value.
     */
    private String vcode;
    /**
     * Validity value from the last successful code response.
     */
    private int validTime;
    /**
     * Space-free number that the last code request was sent to, taken from Util.getPhone.
     */
    private String sentPhone;

    /**
     * Seconds elapsed in the current resend countdown. startCountdown resets it to 0 and
     * CountdownThread advances it, so the button shows 60 - countdown.
     */
    private int countdown = 0;
    private CountdownThread countdownThread;

    /**
     * True after the registration check rejects the number with -110. hideErrorTip and
     * hidePhoneError clear it.
     */
    private boolean phoneError = false;

    private boolean pwdVisible = false;

    private ProgressView progressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // Either extra may be absent and leave its field null. sendValidCode and resetPassword
            // treat a null phone as empty.
            vcode = getIntent().getStringExtra("EXTRA_CHECK_VCODE");
            phone = getIntent().getStringExtra("EXTRA_PHONE");

            initView();
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the countdown and drops queued button updates, so no message reaches the views
        // after the activity is destroyed.
        if (countdownThread != null) {
            countdownThread.interrupt();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initView() {
        setContentView(R.layout.act_forget_pwd);

        // Views must be looked up after setContentView and before any listener is attached to
        // them.
        bindViews();
        initTitleBar();
    }

    private void bindViews() {
        phoneInput = (EditText) findViewById(R.id.phone);
        vcodeLayout = findViewById(R.id.layout_vcode);
        vcodeInput = (EditText) findViewById(R.id.input_vcode);
        resendButton = (TextView) findViewById(R.id.btn_resend_vcode);
        errorTipIcon = findViewById(R.id.error_tip_icon);
        errorTip = (TextView) findViewById(R.id.error_tip);
        pwdInput = (EditText) findViewById(R.id.pwd);
        pwdLayout = findViewById(R.id.layout_pwd);
        loginButton = findViewById(R.id.butn_login);
        phoneErrorIcon = (ImageView) findViewById(R.id.error_phone_tip_icon);
        phoneErrorTip = (TextView) findViewById(R.id.error_phone_tip);
        showPwdButton = (ImageView) findViewById(R.id.btn_show_pwd);
        phoneLayout = findViewById(R.id.layout_phone);

        // The activity itself handles these clicks in onClick. phoneErrorIcon joins them only
        // while showClearIcon makes it a clear button.
        showPwdButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        phoneInput.addTextChangedListener(phoneWatcher);
        loginButton.setOnClickListener(this);
        vcodeInput.addTextChangedListener(vcodeWatcher);

        phoneInput.setOnFocusChangeListener(focusListener);
        vcodeInput.setOnFocusChangeListener(focusListener);
        pwdInput.setOnFocusChangeListener(focusListener);

        // A tap on empty space toggles the soft keyboard through Util.toggleInputMethod.
        findViewById(R.id.root_container).setOnClickListener(this);
    }

    private void initTitleBar() {
        ((TextView) findViewById(R.id.title)).setText(R.string.title_forget_pwd);

        ImageView backButton = (ImageView) findViewById(R.id.butn_left);
        backButton.setImageResource(R.drawable.sel_butn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.root_container:
                    Util.toggleInputMethod(ForgetPwdActivity.this);
                    break;
                // Reachable only while the icon acts as the clear button, because showClearIcon
                // sets this listener and showPhoneError removes it.
                case R.id.error_phone_tip_icon:
                    phoneInput.setText("");
                    break;
                case R.id.btn_resend_vcode:
                    // Uses the phone field, which holds the latest typed text or, before any edit,
                    // the intent extra.
                    sendValidCode(phone);
                    break;
                case R.id.btn_show_pwd:
                    {
                        String pwd = pwdInput.getText().toString();
                        if (!pwdVisible) {
                            // HideReturnsTransformationMethod shows the password as plain text.
                            // Switching the method moves the cursor, so the cursor is put back at
                            // the end below.
                            pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            showPwdButton.setImageResource(R.drawable.button_password_on);
                        } else {
                            pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            showPwdButton.setImageResource(R.drawable.button_password_off);
                        }
                        if (!TextUtils.isEmpty(pwd)) {
                            pwdInput.setSelection(pwd.length());
                        }
                        // Flipped only after the branch, so the branch reads the state from before
                        // this click.
                        pwdVisible = !pwdVisible;
                        break;
                    }
                case R.id.butn_login:
                    resetPassword();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    // 重置密码
    private void resetPassword() {
        // Checks run in order and stop at the first failure with a toast: the phoneError flag, an
        // 11-character number from Util.getPhone, a trimmed password of at least 6 characters,
        // then a trimmed code of exactly 4 characters. For example, a 5-character password with a
        // valid phone never reaches the code check.
        try {
            if (phoneError) {
                Toaster.show(R.string.phone_params_error);
            } else if (TextUtils.isEmpty(phone) || 11 != Util.getPhone(phone).length()) {
                Toaster.show(R.string.login_check_phone_empty);
            } else {
                String pwd = pwdInput.getText().toString().trim();
                if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
                    Toaster.show(R.string.login_check_pwd_empty);
                } else {
                    String vcode = vcodeInput.getText().toString().trim();
                    if (TextUtils.isEmpty(vcode) || vcode.length() != 4) {
                        Toaster.show(R.string.login_check_vcode_empty);
                    } else {
                        // A new ProgressView is created for each attempt. The listener shows it
                        // before the request and hides it on either outcome.
                        progressView = new ProgressView(this, R.string.reseting_pwd);

                        ResetData data = new ResetData();
                        data.setPhone(Util.getPhone(phone));
                        data.setValidcode(vcode);
                        // The plain password is never sent, only the MD5 of a fixed prefix joined
                        // to the trimmed password, so the server side must hash the same way.
                        data.setNewpasswd(MD5Util.md5("geG^_s[3Kl" + pwd));

                        TaskUtils.execute(new ResetPwdTask(this, new OnTaskExecuteListener() {
                            @Override
                            public void onPreExecute() {
                                super.onPreExecute();
                                progressView.show();
                            }

                            @Override
                            public void onSucceed(Object result) {
                                super.onSucceed(result);
                                progressView.hide();
                                Toaster.show(R.string.reset_pwd_succeed);

                                // On success the login screen opens and this one closes.
                                IntentUtil.showLoginActivity(ForgetPwdActivity.this);
                                finish();
                            }

                            @Override
                            public void onFailed(Throwable throwable) {
                                super.onFailed(throwable);
                                progressView.hide();

                                // A server error shows the local message that ErrorCodeData maps
                                // to its code, or the server's own description if there is none.
                                // Any other failure, such as a network error, opens a retry dialog
                                // instead.
                                ApiException apiException = Util.getApiException(throwable);
                                if (apiException != null) {
                                    String errorMsg = ErrorCodeData.getErrorMsg(apiException.getErrorCode());

                                    if (TextUtils.isEmpty(errorMsg)) {
                                        Toaster.show(apiException.getErrorDesc());
                                    } else {
                                        Toaster.show(errorMsg);
                                    }
                                } else {
                                    final CustomDialog dialog = new CustomDialog(ForgetPwdActivity.this);
                                    dialog.setMessage(R.string.reset_pwd_failed);
                                    dialog.setCancel(R.string.butn_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface di, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.setConfirm(R.string.butn_retry, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Retry runs the whole method again, so it re-checks
                                            // and sends the fields as they are now, not the first
                                            // request's data.
                                            resetPassword();
                                        }
                                    });
                                    dialog.show();
                                }
                            }
                        }), data);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * The phone text must be 11 characters after Util.getPhone, otherwise only a toast is shown. A
     * valid number is sent with usage "password".
     */
    private void sendValidCode(String phone) {
        try {
            if (TextUtils.isEmpty(phone) || 11 != Util.getPhone(phone).length()) {
                Toaster.show(R.string.login_check_phone_empty);
            } else {
                ValidCode observe = new ValidCode();
                sentPhone = Util.getPhone(phone);
                observe.setPhone(sentPhone);
                observe.setUsage("password");

                TaskUtils.execute(new SendValidCodeTask(this, new OnTaskExecuteListener() {
                    // Built together with the listener, before the task runs. Its message shows
                    // the phone string as typed, spaces included.
                    ProgressView progress = new ProgressView(ForgetPwdActivity.this,
                            ForgetPwdActivity.this.getString(R.string.sending_verification, phone));

                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        progress.show();
                    }

                    @Override
                    public void onSucceed(Object result) {
                        super.onSucceed(result);
                        progress.hide();
                        Toaster.show(R.string.send_verification_succeed);

                        ValidCodeRsp rsp = (ValidCodeRsp) result;
                        // Keeps the returned code and validity, then restarts the resend
                        // countdown, which also clears the code field.
                        vcode = rsp.getData().getCode();
                        validTime = rsp.getData().getValidtm();

                        startCountdown();
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        super.onFailed(throwable);
                        progress.hide();

                        // Unlike resetPassword, an unmapped server error falls back to a generic
                        // send-failure toast, not the server's description.
                        ApiException apiException = Util.getApiException(throwable);
                        if (apiException != null) {
                            String errorMsg = ErrorCodeData.getErrorMsg(apiException.getErrorCode());

                            if (TextUtils.isEmpty(errorMsg)) {
                                Toaster.show(R.string.send_verification_failed);
                            } else {
                                Toaster.show(errorMsg);
                            }
                        } else {
                            Toaster.show(R.string.send_verification_failed);
                        }
                    }
                }), observe);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * Posts the remaining seconds once a second: 60, 59 and so on down to 0, then 0 again after
     * the loop. Traced: countdown 0 posts 60 and countdown 60 posts 0. After that sleep countdown
     * becomes 61, the loop ends and the final 0 is posted, so the button stays locked about a
     * minute.
     */
    class CountdownThread extends Thread {
        private CountdownThread() {
        }

        @Override
        public void run() {
            try {
                while (countdown <= 60) {
                    handleNetworkState(60 - countdown);
                    // An interrupt() during the sleep lands in the InterruptedException catch and
                    // ends the thread without posting a final 0.
                    sleep(1000);
                    countdown++;
                }

                handleNetworkState(0);
            } catch (InterruptedException e) {
                // countdown cancelled
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
            }
        }
    }

    /**
     * Clears the code field, stops any running countdown, then resets countdown to 0 before the
     * new thread starts, so the first post is 60.
     */
    private void startCountdown() {
        vcodeInput.setText("");

        if (countdownThread != null) {
            countdownThread.interrupt();
        }
        countdown = 0;
        countdownThread = new CountdownThread();
        countdownThread.start();
    }

    /**
     * Created during field setup on the main thread, so it uses the main looper and handleMessage
     * may touch views. msg.what carries the seconds left.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
                int time = msg.what;
                // Any positive count disables the button and shows the time left. A count of 0
                // restores the enabled look and the button's clicks.
                if (time > 0) {
                    String buttonTxt = getString(R.string.butn_resend_disable, time);
                    resendButton.setText(buttonTxt);
                    resendButton.setTextColor(getResources().getColor(R.color.white));
                    resendButton.setBackgroundResource(R.drawable.button_login_repeat_d);
                    // Padding is set after the background, since setting a background resource can
                    // replace the view's padding.
                    resendButton.setPadding(0, Util.dip2pxInt(10.0F), 0, Util.dip2pxInt(10.0F));
                    resendButton.setEnabled(false);
                } else {
                    String buttonTxt = getString(R.string.butn_resend_enable, time);
                    resendButton.setText(buttonTxt);
                    resendButton.setTextColor(getResources().getColor(R.color.input_color));
                    resendButton.setBackgroundResource(R.drawable.sel_butn_resend);
                    resendButton.setPadding(0, Util.dip2pxInt(10.0F), 0, Util.dip2pxInt(10.0F));
                    resendButton.setEnabled(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
            }
        }
    };

    /**
     * Sends the seconds left as an empty message's what value. CountdownThread calls it, and the
     * handler does the view updates on the main thread.
     */
    private void handleNetworkState(int state) {
        handler.sendEmptyMessage(state);
    }

    /**
     * Both text watchers call this, so any edit to the phone or the code field also clears
     * phoneError and shows the resend button again.
     */
    private void hideErrorTip() {
        try {
            phoneError = false;

            errorTip.setVisibility(View.GONE);
            errorTipIcon.setVisibility(View.GONE);

            resendButton.setVisibility(View.VISIBLE);

            if (phoneInput.isFocused()) {
                phoneLayout.setBackgroundResource(R.drawable.input_login_selected);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * prevLength is captured before each change, so onTextChanged can tell typing from deletion by
     * comparing lengths.
     */
    private TextWatcher phoneWatcher = new TextWatcher() {
        private int prevLength;
        private int curLength;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            prevLength = s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                hideErrorTip();
                hidePhoneError();

                if (vcodeInput.isFocused()) {
                    vcodeLayout.setBackgroundResource(R.drawable.input_login_unselected);
                    ViewUtil.setPaddingRightZero(vcodeLayout);
                }

                phone = phoneInput.getText().toString();
                String vcode = vcodeInput.getText().toString().trim();

                if (TextUtils.isEmpty(phone)) {
                    phoneErrorIcon.setVisibility(View.GONE);
                } else {
                    if (phoneInput.isFocused()) {
                        showClearIcon();
                    }

                    curLength = phone.length();
                    // Reformats only when typing grows the text to exactly 11 characters. For
                    // example, entering the last digit of 12345678901 starts the registration
                    // check and sets the text to 123 4567 8901 with the cursor at 13. That setText
                    // runs this watcher again with prevLength 11 and length 13, which matches
                    // neither branch, so it does not loop.
                    if (curLength > prevLength && 11 == phone.length()) {
                        String trimmedPhone = phone.trim();
                        if (!TextUtils.isEmpty(trimmedPhone) && 11 == trimmedPhone.length()) {
                            resendButton.setEnabled(true);

                            checkPhoneRegistered(trimmedPhone);

                            // format as "xxx xxxx xxxx"
                            StringBuffer statement = new StringBuffer(trimmedPhone);
                            statement.insert(3, " ").insert(8, " ");
                            phoneInput.setText(statement.toString());

                            phoneInput.setSelection(13);
                        }
                    }

                    // On a deletion from spaced text, the space-free form from Util.getPhone
                    // replaces it and the cursor is mapped back. Positions up to 3 stay, 4 to 8
                    // lose one for the first space, later ones lose two. For example, deleting the
                    // last digit of 123 4567 8901 at start 12 leaves 1234567890 with the cursor at
                    // 10.
                    if (curLength < prevLength) {
                        String pTmp = Util.getPhone(phone);
                        if (phone.contains(" ")) {
                            phoneInput.setText(pTmp);

                            // keep the cursor at the same digit after the spaces are removed
                            int selectionEnd = phoneInput.getText().length();
                            if (start <= 3) {
                                selectionEnd = start;
                            } else if (start > 3 && start <= 8) {
                                selectionEnd = start - 1;
                            } else if (start > 8) {
                                selectionEnd = start - 2;
                            }

                            selectionEnd = selectionEnd < 0 ? 0 : selectionEnd;
                            phoneInput.setSelection(selectionEnd);
                        }
                    }
                }
                if (!TextUtils.isEmpty(vcode) && 4 == vcode.length()) {
                }
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Marks the number as rejected: the icon turns into a red error mark with no click action, and
     * the tip and error background are shown.
     */
    private void showPhoneError() {
        try {
            phoneError = true;

            phoneErrorIcon.setVisibility(View.VISIBLE);
            phoneErrorIcon.setOnClickListener(null);
            phoneErrorIcon.setImageResource(R.drawable.icon_error);
            phoneErrorTip.setVisibility(View.VISIBLE);

            phoneLayout.setBackgroundResource(R.drawable.input_login_error);
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    private void hidePhoneError() {
        phoneError = false;

        phoneErrorIcon.setVisibility(View.GONE);
        phoneErrorTip.setVisibility(View.GONE);
    }

    /**
     * Only a failure whose ApiException has code -110 changes the UI. A success and all other
     * errors are ignored.
     */
    private void checkPhoneRegistered(String phone) {
        try {
            CheckRegist checkRegist = new CheckRegist();
            checkRegist.setPhone(Util.getPhone(phone));

            TaskUtils.execute(new RegistCheckTask(this, new OnTaskExecuteListener() {
                @Override
                public void onFailed(Throwable throwable) {
                    super.onFailed(throwable);

                    if (throwable instanceof ApiException) {
                        ApiException api = (ApiException) throwable;
                        if (-110 == api.getErrorCode()) {
                            showPhoneError();
                        }
                    }
                }
            }), checkRegist);
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * Turns phoneErrorIcon into a clear button by swapping its image and routing its clicks to
     * onClick.
     */
    private void showClearIcon() {
        phoneErrorIcon.setVisibility(View.VISIBLE);
        phoneErrorIcon.setImageResource(R.drawable.button_password_clear);
        phoneErrorIcon.setOnClickListener(this);
    }

    /**
     * Only afterTextChanged acts. It clears error state through hideErrorTip and resets the code
     * box background while that box has focus.
     */
    private TextWatcher vcodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                hideErrorTip();

                if (vcodeInput.isFocused()) {
                    vcodeLayout.setBackgroundResource(R.drawable.input_login_unselected);
                    ViewUtil.setPaddingRightZero(vcodeLayout);
                }

                String vcode = vcodeInput.getText().toString().trim();
                if (!TextUtils.isEmpty(vcode) && 4 == vcode.length()) {
                }
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
            }
        }
    };

    /**
     * All three inputs share this listener. It ignores v and restyles every field from its current
     * focus, so one focus move updates both the field that loses focus and the one that gains it.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            try {
                if (phoneInput.isFocused()) {
                    phoneLayout.setBackgroundResource(R.drawable.input_login_selected);

                    String phone = phoneInput.getText().toString();
                    if (!TextUtils.isEmpty(phone)) {
                        showClearIcon();
                    }
                } else {
                    phoneLayout.setBackgroundResource(R.drawable.input_login_unselected);
                }

                if (vcodeInput.isFocused()) {
                    vcodeLayout.setBackgroundResource(R.drawable.input_login_selected);
                    // Right padding is zeroed again after each background change on the code box.
                    ViewUtil.setPaddingRightZero(vcodeLayout);
                } else {
                    vcodeLayout.setBackgroundResource(R.drawable.input_login_unselected);
                    ViewUtil.setPaddingRightZero(vcodeLayout);
                }

                if (pwdInput.isFocused()) {
                    pwdLayout.setBackgroundResource(R.drawable.input_login_selected);
                } else {
                    pwdLayout.setBackgroundResource(R.drawable.input_login_unselected);
                }
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
            }
        }
    };
}
