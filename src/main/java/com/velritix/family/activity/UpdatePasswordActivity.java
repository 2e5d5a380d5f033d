/*
 * Runs the change-password screen, with one field for the old password and one for the new. Focus
 * changes swap the highlighted background between the two field containers. Typing in the
 * old-password field shows a clear icon, and a checkbox shows or masks the new password. On send,
 * submitUpdate checks both inputs locally and passes each through PasswordUtil.getJuanPassword. It
 * then runs UpdatePwdTask through TaskUtils, showing a progress view until a result toast, and
 * closes the screen on success.
 */
package com.velritix.family.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritix.family.BaseActivity;
import com.velritix.family.R;
import com.velritix.family.dialog.ProgressView;
import com.velritix.family.model.UpdatePwd;
import com.velritix.family.model.data.ErrorCodeData;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.task.UpdatePwdTask;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.PasswordUtil;
import com.velritix.family.util.TaskUtils;
import com.velritix.family.util.Toaster;
import com.velritix.family.util.Util;
import com.umeng.analytics.MobclickAgent;

/**
 * Desc ：更新密码
 */
public class UpdatePasswordActivity extends BaseActivity {
    /**
     * layoutPwd wraps the old-password field and layoutNewPwd wraps the new one; setFocusedInput
     * always gives one of them the selected background and the other the unselected one.
     */
    private View layoutNewPwd;
    private EditText oldPwd;
    private View layoutPwd;
    private EditText newPwd;
    private CheckBox showPwdCheckBox;
    /**
     * Visible only while the old-password field has text; clicking it empties that field.
     */
    private View errorTipIcon;
    private View sendButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during layout or view setup is printed and reported to MobclickAgent, and
        // the activity stays open with whatever was already set up.
        try {
            setContentView(R.layout.act_update_pwd);
            initViews();
            initTitleBar();
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * Decides by which field is focused now, not by the hasFocus argument, so when focus leaves
     * both fields the backgrounds keep their last state.
     */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (oldPwd.isFocused()) {
                setFocusedInput(true);
            } else if (newPwd.isFocused()) {
                setFocusedInput(false);
            }
        }
    };

    private void initViews() {
        layoutNewPwd = findViewById(R.id.layout_new_pwd);
        oldPwd = (EditText) findViewById(R.id.old_pwd);
        layoutPwd = findViewById(R.id.layout_pwd);
        newPwd = (EditText) findViewById(R.id.new_password);
        showPwdCheckBox = (CheckBox) findViewById(R.id.butn_show_pwd);
        errorTipIcon = findViewById(R.id.error_tip_icon);
        sendButton = findViewById(R.id.butn_send);
        // Both fields share the focus listener, but only oldPwd gets the text watcher, so the
        // clear icon follows the old password alone.
        oldPwd.setOnFocusChangeListener(focusChangeListener);
        newPwd.setOnFocusChangeListener(focusChangeListener);
        oldPwd.addTextChangedListener(textWatcher);
        errorTipIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                oldPwd.setText("");
            }
        });
        // Tapping the background toggles the soft keyboard.
        findViewById(R.id.root_contenter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.toggleInputMethod(UpdatePasswordActivity.this);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                submitUpdate();
            }
        });
        // The checkbox changes only newPwd's transformation; oldPwd keeps the masking its layout
        // gives it. The caret is then moved to the end of whichever field has focus, if it has
        // text.
        showPwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String oldStr = oldPwd.getText().toString();
                String str = newPwd.getText().toString();

                if (isChecked) {
                    showPassword();
                } else {
                    newPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                if (newPwd.isFocused()) {
                    if (!TextUtils.isEmpty(str)) {
                        newPwd.setSelection(str.length());
                    }

                } else if (oldPwd.isFocused() && !TextUtils.isEmpty(oldStr)) {
                    oldPwd.setSelection(oldStr.length());
                }
            }
        });
    }

    /**
     * HideReturnsTransformationMethod leaves the new password's characters readable.
     */
    private void showPassword() {
        String oldStr = oldPwd.getText().toString();
        String str = newPwd.getText().toString();

        // 显示新密码内容
        newPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        if (newPwd.isFocused()) {
            if (!TextUtils.isEmpty(str)) {
                newPwd.setSelection(str.length());
            }

        } else if (oldPwd.isFocused() && !TextUtils.isEmpty(oldStr)) {
            oldPwd.setSelection(oldStr.length());
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Reads oldPwd directly instead of the editable argument; since this watcher is attached
        // only to oldPwd, both give the same text.
        @Override
        public void afterTextChanged(Editable editable) {
            String s = oldPwd.getText().toString();
            if (!TextUtils.isEmpty(s)) {
                errorTipIcon.setVisibility(View.VISIBLE);
            } else {
                errorTipIcon.setVisibility(View.GONE);
            }
        }
    };


    /**
     * Checks run in order and stop at the first failure. For example, an old password "12345" has
     * five characters and shows empty_oldpassword. An old and new password both "123456" pass the
     * length checks but fail the equality check with empty_same_pwd. Lengths count every
     * character, spaces included, with no trimming.
     */
    private void submitUpdate() {
        String newpw = newPwd.getText().toString();
        String oldpw = oldPwd.getText().toString();
        if (TextUtils.isEmpty(oldpw) || oldpw.length() < 6) {
            Toaster.show(R.string.empty_oldpassword);
            return;
        }
        if (TextUtils.isEmpty(newpw) || newpw.length() < 6) {
            Toaster.show(R.string.empty_newpassword);
            return;
        }

        if (oldpw.equals(newpw)) {
            Toaster.show(R.string.empty_same_pwd);
            return;
        }
        // The request carries the user id from AccountUtil and both passwords after
        // getJuanPassword; the typed text itself is not set on it.
        UpdatePwd updatePwd = new UpdatePwd();
        updatePwd.setUserId(AccountUtil.getUserId());
        updatePwd.setOldPasswd(PasswordUtil.getJuanPassword(oldpw));
        updatePwd.setNewPasswd(PasswordUtil.getJuanPassword(newpw));

        TaskUtils.execute(new UpdatePwdTask(this, new OnTaskExecuteListener() {
            // A new ProgressView is created for each submission, shown before the task runs and
            // hidden in both the success and the failure callback.
            ProgressView progressView = new ProgressView(UpdatePasswordActivity.this, R.string.updating_pwd);

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                progressView.show();
            }

            @Override
            public void onSucceed(Object result) {
                super.onSucceed(result);
                progressView.hide();
                Toaster.show(R.string.update_pwd_succeed);
                // Success closes the screen, returning the user to the previous activity.
                UpdatePasswordActivity.this.finish();
            }

            @Override
            public void onFailed(Throwable throwable) {
                super.onFailed(throwable);
                progressView.hide();
                // When no ApiException can be extracted from the failure, only the generic
                // update_pwd_failed message is shown.
                final ApiException e = Util.getApiException(throwable);
                if (e != null) {
                    String errorMsg = ErrorCodeData.getErrorMsg(e.getErrorCode());
				// Code -111 is handled before the looked-up message is used, so it always shows
				// old_pwd_error. Any other code shows the ErrorCodeData message, or the
				// exception's own description when that lookup is empty.
				if (e.getErrorCode() == -111) {
                        Toaster.show(R.string.old_pwd_error);
					return;
				}
                    if (!TextUtils.isEmpty(errorMsg)) {
                        Toaster.show(errorMsg);
                    } else {
                        Toaster.show(e.getErrorDesc());
                    }
                } else {
                    Toaster.show(R.string.update_pwd_failed);
                }
            }
        }), updatePwd);
    }

    /**
     * True means the old-password field is focused, so its container gets the selected background.
     */
    private void setFocusedInput(boolean hasFocus) {
        if (hasFocus) {
            layoutPwd.setBackgroundResource(R.drawable.input_login_selected);
            layoutNewPwd.setBackgroundResource(R.drawable.input_login_unselected);
        } else {
            layoutPwd.setBackgroundResource(R.drawable.input_login_unselected);
            layoutNewPwd.setBackgroundResource(R.drawable.input_login_selected);
        }
    }

    /**
     * Shows the back button in the title bar, which finishes the activity, and sets the screen
     * title.
     */
    private void initTitleBar() {
        ImageView backView = (ImageView) findViewById(R.id.butn_left);
        backView.setImageResource(R.drawable.sel_butn_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText(R.string.title_update_password);
    }
}
