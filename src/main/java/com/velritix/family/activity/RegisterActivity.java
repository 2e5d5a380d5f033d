/*
 * Registration screen that collects a phone number and a name, checks the number with
 * RegistCheckTask once 11 digits are typed, and then opens the next registration step. The phone
 * field's text watcher drives most of the state. Each edit clears the error display and the
 * phoneRegistered flag. A newly completed number is formatted with spaces and checked, and the
 * check's reply marks the number as taken only if the field still holds it. On submit, the flags
 * hasError, phoneRegistered and agreed decide between showing an error and moving on, and the name
 * is entered through a dialog.
 */
package com.velritix.family.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritix.family.BaseActivity;
import com.velritix.family.R;
import com.velritix.family.dialog.InputNameDialog;
import com.velritix.family.model.data.CheckRegist;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.task.RegistCheckTask;
import com.velritix.family.util.IntentUtil;
import com.velritix.family.util.ReceiverUtil;
import com.velritix.family.util.TaskUtils;
import com.velritix.family.util.Toaster;
import com.velritix.family.util.Util;
import com.velritix.family.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private View phoneLayout;
    private View nameLayout;
    private EditText phoneEdit;
    private TextView nameText;
    private TextView errorTip;
    private ImageView errorTipIcon;
    private View errorNameTipIcon;
    private TextView errorNameTip;
    private ImageView checkRegisterIcon;
    private TextView userSecureText;
    private View loginButton;
    private View rootContainer;
    /**
     * Value of the "EXTRA_PHONE" intent extra. It is written into the phone field at the end of
     * initView, after the watcher is attached, so a prefilled 11-digit number is formatted and
     * checked like a typed one.
     */
    private String initialPhone;

    /**
     * Set by showError for both phone and name errors. It is cleared by clearError on every phone
     * edit and whenever the name dialog opens; while it is set, submit only toasts.
     */
    private boolean hasError = false;

    private ReceiverUtil receiverUtil;
    /**
     * Becomes true only when the registration check answers for the number still in the field. It
     * is reset on every phone edit, so a result for an earlier number cannot block a new one.
     */
    private boolean phoneRegistered = false;
    /**
     * State of the agreement checkbox. It starts checked, and the login button does nothing but
     * toast while it is false.
     */
    private boolean agreed = true;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.act_register);
            initialPhone = getIntent().getStringExtra("EXTRA_PHONE");
            unregisterBaseReceiver();
            registerBaseReceiver();
            initView();
            Util.checkKeyboardHeight(rootContainer, getApplicationContext());
            receiverUtil = new ReceiverUtil(this);
            receiverUtil.onCreate();

        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    @Override protected void onResume() {
        super.onResume();
    }

    public void initView() {
        phoneLayout = findViewById(R.id.layout_phone);
        nameLayout = findViewById(R.id.layout_name);
        phoneEdit = (EditText) findViewById(R.id.phone);
        nameText = (TextView) findViewById(R.id.name);
        errorTip = (TextView) findViewById(R.id.error_tip);
        errorTipIcon = (ImageView) findViewById(R.id.error_tip_icon);
        errorNameTipIcon = findViewById(R.id.error_name_tip_icon);
        errorNameTip = (TextView) findViewById(R.id.error_name_tip);
        TextView toLoginText = (TextView) findViewById(R.id.to_login);
        Util.textUnderLine(toLoginText);
        toLoginText.setOnClickListener(this);
        rootContainer = findViewById(R.id.root_container);
        checkRegisterIcon = (ImageView) findViewById(R.id.check_registe);
        userSecureText = (TextView) findViewById(R.id.user_secure);
        Util.textUnderLine(userSecureText);
        loginButton = findViewById(R.id.butn_login);
        loginButton.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        checkRegisterIcon.setOnClickListener(this);
        userSecureText.setOnClickListener(this);
        findViewById(R.id.butn_back).setOnClickListener(this);
        findViewById(R.id.root_container).setOnClickListener(this);
        findViewById(R.id.layout_check).setOnClickListener(this);
        phoneEdit.setOnFocusChangeListener(phoneFocusListener);
        phoneEdit.addTextChangedListener(phoneTextWatcher);
        // This must come after the listeners are attached; otherwise a prefilled number would skip
        // formatting and the registration check.
        phoneEdit.setText(initialPhone);
    }

    /**
     * Receives the bare 11 digits before the field is reformatted. The task's success callback
     * reads the field again and compares it with this captured number, so a reply for a number
     * that has since been edited is ignored.
     */
    private void checkPhoneRegistered(String phone) {
        try {
            CheckRegist check = new CheckRegist();
            check.setPhone(phone);
            TaskUtils.execute(new RegistCheckTask(this, new OnTaskExecuteListener() {
                                                     @Override public void onSucceed(Object content) {
                                                         try {
                                                             super.onSucceed(content);
                                                             String phoneCurrent =
                                                                     Util.getPhone(phoneEdit.getText().toString());
                                                             // Util.getPhone strips the formatting from the
                                                             // current text, for example "138 0013 8000" gives
                                                             // "13800138000". Only an exact match with the
                                                             // checked number marks it as registered and shows
                                                             // the phone error.
                                                             if (phone.equals(phoneCurrent)) {
                                                                 phoneRegistered = true;
                                                                 showError(R.string.register_phone_reged, true);
                                                             }
                                                         } catch (Exception e) {
                                                             e.printStackTrace();
                                                         }
                                                     }
                                                 }),
                    new CheckRegist[] {check});
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }

    }

    /**
     * Checks run in a fixed order: an 11-digit phone, then a non-empty name, then no pending
     * error, then a number not known to be registered. Only when all pass does the flow continue.
     * For example "138 0013 8000" passes the first test, because Util.getPhone reduces it to 11
     * characters.
     */
    private void submit() {
        try {
            String phone = phoneEdit.getText().toString();
            String name = nameText.getText().toString();
            if (!TextUtils.isEmpty(phone) && 11 == Util.getPhone(phone).length()) {
                if (TextUtils.isEmpty(name)) {
                    Toaster.show(R.string.name_error);
                    showError(R.string.name_can_null, false);
                } else if (hasError) {
                    Toaster.show(R.string.phone_is_registed);
                } else if (phoneRegistered) {
                    showError(R.string.register_phone_reged, true);
                } else {
                    showRegisterInput(phone, name);
                }
            } else {
                Toaster.show(R.string.login_check_phone_empty);
                showError(R.string.login_check_phone_empty, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    private void showRegisterInput(String phone, String name) {
        // Passes digits only, without the display spaces.
        IntentUtil.showRegisterInputActivity(this, Util.getPhone(phone), name);
    }

    /**
     * The phone flag chooses which field is marked. For a name error the id is not used; only the
     * name tip, icon and background change.
     */
    private void showError(int id, boolean phone) {
        try {
            hasError = true;
            if (phone) {
                errorTip.setVisibility(View.VISIBLE);
                errorTipIcon.setVisibility(View.VISIBLE);
                errorTipIcon.setImageResource(R.drawable.icon_error);
                // Drops the clear-text behaviour that showClearIcon attaches, so the icon shown
                // here only signals the error.
                errorTipIcon.setOnClickListener(null);
                phoneLayout.setBackgroundResource(R.drawable.input_login_error);
                ViewUtil.setPaddingRightZero(phoneLayout);
                String phoneTxt = phoneEdit.getText().toString();
                if (!TextUtils.isEmpty(phoneTxt)) {
                    // Selects the whole number, so the next keystroke replaces it; that edit also
                    // clears the error through the watcher.
                    phoneEdit.setSelection(0, phoneTxt.length());
                }
                phoneEdit.requestFocus();
                // The tip text is replaced only when the resource string is non-empty; otherwise
                // the earlier text stays.
                String errortxt = getResources().getString(id);
                if (!TextUtils.isEmpty(errortxt)) {
                    errorTip.setText(errortxt);
                }
            } else {
                errorNameTip.setVisibility(View.VISIBLE);
                errorNameTipIcon.setVisibility(View.VISIBLE);
                nameLayout.setBackgroundResource(R.drawable.input_login_error);
            }

        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * Resets both fields at once. The phone background goes to its selected look and the name
     * background to unselected.
     */
    private void clearError() {
        try {
            hasError = false;
            phoneLayout.setBackgroundResource(R.drawable.input_login_selected);
            ViewUtil.setPaddingRightZero(phoneLayout);
            errorTip.setVisibility(View.GONE);
            errorTipIcon.setVisibility(View.GONE);
            errorNameTip.setVisibility(View.GONE);
            errorNameTipIcon.setVisibility(View.GONE);
            nameLayout.setBackgroundResource(R.drawable.input_login_unselected);
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * One click handler serves every registered view, switching on the view id.
     */
    @Override public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.root_container:
                    Util.toggleInputMethod(this);
                    break;
                case R.id.error_tip_icon:
                    // This id only receives clicks while showClearIcon is in effect. Emptying the
                    // field runs the watcher, which hides the icon.
                    phoneEdit.setText("");
                    break;
                case R.id.butn_login:
                    // Submitting is blocked until the agreement checkbox is checked.
                    if (!agreed) {
                        Toaster.show(R.string.arg_user_secure);
                        return;
                    }
                    submit();
                    break;
                case R.id.butn_back:
                    finish();
                    break;
                case R.id.layout_name:
                    // Clears errors before editing, so a name error disappears as soon as the
                    // dialog opens.
                    clearError();
                    final InputNameDialog dialog =
                            new InputNameDialog(this, nameText.getText().toString(), 1);
                    dialog.setConfirm(new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialogInterface, int i) {
                            String input = dialog.getInputName();
                            // Empty or all-blank input leaves the current name unchanged. Other
                            // input is trimmed, for example "  Ann " becomes "Ann".
                            if (TextUtils.isEmpty(input)) {
                                return;
                            } else if (TextUtils.isEmpty(input.trim())) {
                                return;
                            } else {
                                input = input.trim();
                            }
                            nameText.setText(input);
                        }
                    });
                    dialog.show();
                    break;
                case R.id.layout_check:
                case R.id.check_registe:
                    toggleAgreement();
                    break;
                case R.id.user_secure:
                    IntentUtil.showAgreementActivity(this, 303);
                    break;
                case R.id.to_login:
                    // Finishing after starting the login screen removes this screen from the back
                    // stack.
                    IntentUtil.showLoginActivity(this);
                    finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }

    }

    /**
     * Shows the image for the opposite state first, then flips the flag, so the image and agreed
     * stay in step.
     */
    private void toggleAgreement() {
        if (agreed) {
            checkRegisterIcon.setImageResource(R.drawable.checkbox_insurance_unselected);
        } else {
            checkRegisterIcon.setImageResource(R.drawable.checkbox_insurance_selected);
        }
        agreed = !agreed;

    }

    /**
     * Reuses the error icon view as a clear button by swapping its image and routing its clicks to
     * onClick.
     */
    private void showClearIcon() {
        errorTipIcon.setVisibility(View.VISIBLE);
        errorTipIcon.setImageResource(R.drawable.button_password_clear);
        errorTipIcon.setOnClickListener(this);
    }

    View.OnFocusChangeListener phoneFocusListener = new View.OnFocusChangeListener() {
        @Override public void onFocusChange(View view, boolean b) {
            try {
                // Gaining focus shows the clear icon only when there is text to clear.
                if (b) {
                    phoneLayout.setBackgroundResource(R.drawable.input_login_selected);
                    ViewUtil.setPaddingRightZero(phoneLayout);
                    if (!TextUtils.isEmpty(phoneEdit.getText())) {
                        showClearIcon();
                    }
                } else {
                    phoneLayout.setBackgroundResource(R.drawable.input_login_unselected);
                    ViewUtil.setPaddingRightZero(phoneLayout);
                }
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
            }
        }
    };

    @Override public void onDestroy() {
        super.onDestroy();
        // Paired with receiverUtil.onCreate in onCreate.
        receiverUtil.onDestroy();
    }

    TextWatcher phoneTextWatcher = new TextWatcher() {
        // Length before the edit, compared with the length after it to tell typing from deleting.
        private int previousLength;
        private int currentLength;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            previousLength = charSequence.length();
        }

        @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            try {
                // Any edit first clears the error display and the registered flag; the branches
                // below then reformat and may run a new check.
                clearError();
                phoneRegistered = false;
                String phone = phoneEdit.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    errorTipIcon.setVisibility(View.GONE);
                } else {
                    currentLength = phone.length();
                    if (phoneEdit.isFocused()) {
                        showClearIcon();
                    }
                    // A complete 11-digit number is checked and shown as "xxx xxxx xxxx"
                    if (currentLength > previousLength && 11 == phone.length()) {
                        // The number is checked before the field is rewritten. Tracing
                        // "13800138000": insert at 3 gives "138 00138000", and insert at 8 gives
                        // "138 0013 8000", 13 characters, with the cursor at the end. Writing the
                        // text runs this method again with previous 11 and current 13, so no
                        // second check starts.
                        phone = phone.trim();
                        if (!TextUtils.isEmpty(phone) && 11 == phone.length()) {
                            checkPhoneRegistered(phone);
                            StringBuffer buffer = new StringBuffer(phone);
                            buffer.insert(3, " ").insert(8, " ");
                            phoneEdit.setText(buffer.toString());
                            phoneEdit.setSelection(13);
                        }
                    }
                    // On deletion the spaces are removed and the cursor shifted to match
                    if (currentLength < previousLength) {
                        // Deletion is handled only while the text still has spaces, and the text
                        // is then rewritten as plain digits. Tracing "138 0013 8000" with its last
                        // digit deleted: i is 12, above 8, so the cursor is 12 - 2 = 10, the end
                        // of "1380013800". The rewrite runs the watcher again without spaces, so
                        // nothing more happens. The number is formatted again only when it grows
                        // back to exactly 11 characters.
                        String demo = Util.getPhone(phone);
                        if (phone.contains(" ")) {
                            phoneEdit.setText(demo);
                            int currentCursor = phoneEdit.getText().length();
                            // These ranges map a cursor position in the spaced text to one in the
                            // digits-only text. Positions up to 3 are before the first space,
                            // positions up to 8 are past one space, and positions beyond 8 are
                            // past two.
                            if (i <= 3) {
                                currentCursor = i;
                            } else if (i > 3 && i <= 8) {
                                currentCursor = i - 1;
                            } else if (i > 8) {
                                currentCursor = i - 2;
                            }
                            currentCursor = currentCursor >= 0 ? currentCursor : 0;
                            phoneEdit.setSelection(currentCursor);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
            }
        }

        @Override public void afterTextChanged(Editable editable) {

        }
    };
}
