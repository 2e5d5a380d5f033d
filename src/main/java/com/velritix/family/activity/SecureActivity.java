/*
 * Drives a multi-step insurance application screen by swapping whole layouts inside one activity
 * rather than starting new activities. onCreate either asks the server for the current application
 * state or shows the agreement page. From there the user moves from agreement to form, then to
 * preview, then to submission, and ends on a processing page. The form values live in instance
 * fields: they are captured when the preview button passes validation, shown on the preview page,
 * written back into the form when the user returns to edit, and sent by submitInsurance. The step
 * field records which page is showing so that the title-bar back button and the system back key
 * both step back one page.
 */
package com.velritix.family.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritix.family.AppConfig;
import com.velritix.family.BaseActivity;
import com.velritix.family.R;
import com.velritix.family.dialog.CustomDialog;
import com.velritix.family.dialog.LocationPickerDialog;
import com.velritix.family.dialog.ProgressView;
import com.velritix.family.model.FetchRsp;
import com.velritix.family.model.InsuranceReq;
import com.velritix.family.model.data.ErrorCodeData;
import com.velritix.family.model.data.FetchData;
import com.velritix.family.model.data.JuanReqData;
import com.velritix.family.model.data.MasterDetail;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.task.FetchTask;
import com.velritix.family.task.InsuranceTask;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.DateUtil;
import com.velritix.family.util.IdCheckUtil;
import com.velritix.family.util.IntentUtil;
import com.velritix.family.util.TaskUtils;
import com.velritix.family.util.Toaster;
import com.velritix.family.util.Util;
import com.umeng.analytics.MobclickAgent;

/**
 * 保险申请页面
 */
public class SecureActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Form values taken from the input views when the preview button is pressed; they outlive each
     * layout swap, so preview, edit-again and submit all read these fields rather than the views.
     */
    private String name;
    private String paperType;
    private String paperNum;
    private String phone;
    private String location;
    private String address;
    private String postalCode;
    private ImageView checkBox;
    private EditText nameInput;// 名字输入
    private EditText paperNumInput;// 证件号验证
    private EditText phoneInput;// 手机号 验证
    private EditText addressInput;// 详细地址
    private EditText postalCodeInput;// 邮编
    private TextView paperTypeView, locationView;
    private View addressTipView;

    /**
     * Starts true, so the agreement checkbox counts as ticked until the user taps it; the next
     * button is blocked while this is false.
     */
    private boolean agreed = true;
    /**
     * Built from the application context in onCreate; the init, write, preview and handling pages
     * are inflated through it.
     */
    private LayoutInflater inflater;
    /**
     * 0 means back closes the activity (agreement, held-policy and processing pages), 1 means back
     * returns to the agreement page from the form, and 2 means back returns from preview to the
     * form with its values restored.
     */
    private int step;// 区分点击返回按钮的处理
    /**
     * Set only by the location picker's confirm button. Submission checks these, not the location
     * text, so a location restored into the form still carries the last picked province and city.
     */
    private String province;
    private String city;

    /**
     * Locally cached account record, read in onCreate to choose the first page and updated after a
     * successful submission.
     */
    private MasterDetail masterDetail;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        try {
            inflater = LayoutInflater.from(getApplicationContext());
            // A failure here or below, such as a missing cached account, is printed and reported
            // to analytics instead of crashing the activity.
            masterDetail = AccountUtil.getCurrentMaster();

            // Any value other than -1 means a request may already exist, so the page is chosen
            // from the server's answer; -1 goes straight to the agreement page with no network
            // call.
            if (masterDetail.getInsurance() != -1) {
                // 保险已开通/申请, 获取当前状态.
                fetchInsuranceState();
            } else {
                showInitView();
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onEvent(this, "setting_assurance");
    }

    /**
     * Resets step to 0 so that back from the agreement page closes the activity.
     */
    private void showInitView() {
        step = 0;
        setContentView(inflater.inflate(R.layout.act_secure_init, null));
        bindInitViews();
        setTitleBar(R.string.title_secure_init, true);
    }

    private void bindInitViews() {
        // 用户协议与服务条款的按钮
        checkBox = (ImageView) findViewById(R.id.check_secure);
        TextView userText = (TextView) findViewById(R.id.secure_agreement);
        TextView serviceText = (TextView) findViewById(R.id.secure_term);
        Util.textUnderLine(userText);
        Util.textUnderLine(serviceText);
        userText.setOnClickListener(this);
        serviceText.setOnClickListener(this);
        checkBox.setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    /**
     * Shows the details of an existing policy; step 0 makes back close the screen.
     */
    private void showHoldView(FetchData fetchData) {
        step = 0;
        setContentView(R.layout.act_secure_hold);
        fillHoldInfo(fetchData);
        setTitleBar(R.string.title_secure_list_info, true);
    }

    /**
     * 填充已有保险的信息
     */
    private void fillHoldInfo(FetchData fetchData) {
        // A null response leaves the layout's default texts in place.
        if (fetchData != null) {
            try {
                TextView num = (TextView) findViewById(R.id.secure_num);
                TextView time = (TextView) findViewById(R.id.secure_time);
                TextView item = (TextView) findViewById(R.id.scure_item);
                TextView least = (TextView) findViewById(R.id.scure_least);
                TextView name = (TextView) findViewById(R.id.scure_name);
                TextView paperType = (TextView) findViewById(R.id.scure_paper_type);
                TextView paperNum = (TextView) findViewById(R.id.secure_paper_num);
                TextView phoneNum = (TextView) findViewById(R.id.secure_phone_num);
                TextView location = (TextView) findViewById(R.id.secure_location);
                TextView address = (TextView) findViewById(R.id.secure_address);
                TextView postalCode = (TextView) findViewById(R.id.secure_postalcode);
                TextView phone = (TextView) findViewById(R.id.phone);
                Util.textUnderLine(phone);
                phone.setOnClickListener(this);
                // 填充信息
                num.setText(fetchData.getOrderid());
                // The validity period is formatted by DateUtil from the start and end values sent
                // by the server.
                time.setText(DateUtil.getOneYearQun(fetchData.getStart(),
                        fetchData.getEnd()));
                item.setText(fetchData.getProject());
                least.setText(fetchData.getMinlost());

                name.setText(fetchData.getName());
                paperType.setText(fetchData.getIdtype());
                paperNum.setText(fetchData.getIdno());
                phoneNum.setText(fetchData.getPhone());
                // Province and city are joined with no separator, so "A" and "B" display as "AB".
                location.setText(fetchData.getProvince()
                        + fetchData.getCity());
                address.setText(fetchData.getAddr());
                postalCode.setText(fetchData.getZipcode());
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
            }
        }
    }

    /**
     * 填写保险信息的view
     *
     * @param isUpdate 是否回填已经填写过的信息
     */
    private void showWriteView(boolean isUpdate) {
        try {
            step = 1;
            setContentView(inflater.inflate(R.layout.act_secure_write_info,
                    null));
            bindWriteViews();
            if (isUpdate) {
                // Only the edit-again paths pass true. A fresh form starts blank even if the
                // fields still hold values from an earlier attempt, and those stale values are
                // overwritten at the next preview.
                restoreWriteInputs();
            }
            setTitleBar(R.string.title_secure_write, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindWriteViews() {
        nameInput = (EditText) findViewById(R.id.secure_name);
        paperTypeView = (TextView) findViewById(R.id.secure_paper_type);
        paperNumInput = (EditText) findViewById(R.id.secure_paper_num);
        phoneInput = (EditText) findViewById(R.id.secure_phone_num);
        addressInput = (EditText) findViewById(R.id.secure_address);
        postalCodeInput = (EditText) findViewById(R.id.secure_postalcode);
        locationView = (TextView) findViewById(R.id.secure_location);
        addressTipView = findViewById(R.id.secure_address_tv);

        // 详细地址input 点击状态切换
        addressInput.setOnFocusChangeListener(addressFocusListener);
        addressTipView.setOnClickListener(this);
        findViewById(R.id.layout_secure_location).setOnClickListener(this);
        findViewById(R.id.btn_preview).setOnClickListener(this);
    }

    /**
     * 更新状态时,重新绘制已经填写过的信息
     */
    private void restoreWriteInputs() {
        nameInput.setText(name);
        paperTypeView.setText(paperType);
        paperNumInput.setText(paperNum);
        phoneInput.setText(phone);

        // Restored data has passed validation, so the address is non-empty and the tappable hint
        // is hidden in favour of the real input.
        addressTipView.setVisibility(View.GONE);
        addressInput.setVisibility(View.VISIBLE);
        addressInput.setText(address);
        postalCodeInput.setText(postalCode);
        locationView.setText(location);
    }

    /**
     * 标题栏
     */
    private void setTitleBar(int titleRes, boolean isBack) {
        // Looks views up in the current layout, so it must run after setContentView; every show
        // method calls it last.
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(titleRes);
        title.setVisibility(View.VISIBLE);

        ImageView back = (ImageView) findViewById(R.id.butn_left);
        back.setImageResource(R.drawable.sel_butn_back);
        back.setVisibility(isBack ? View.VISIBLE : View.GONE);
        back.setOnClickListener(this);
    }

    /**
     * 最终预览
     */
    private void showPreviewView() {
        try {
            // Step 2 makes back return to the form with its values refilled instead of closing the
            // screen.
            step = 2;
            setContentView(inflater.inflate(R.layout.act_secure_preview,
                    null));
            fillPreviewInfo();
            setTitleBar(R.string.title_secure_info, true);
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * 用已填写的信息填充预览页面
     */
    private void fillPreviewInfo() {
        TextView nameText = (TextView) findViewById(R.id.secure_name);
        TextView paperTypeText = (TextView) findViewById(R.id.secure_paper_type);
        TextView paperNumText = (TextView) findViewById(R.id.secure_paper_num);
        TextView phoneNumText = (TextView) findViewById(R.id.secure_phone_num);
        TextView locationText = (TextView) findViewById(R.id.secure_location);
        TextView addressText = (TextView) findViewById(R.id.secure_address);
        TextView postalCodeText = (TextView) findViewById(R.id.secure_postalcode);
        // The update button returns to the form with the values restored; the create button opens
        // the submit confirmation dialog.
        findViewById(R.id.btn_update).setOnClickListener(this);
        findViewById(R.id.btn_create).setOnClickListener(this);

        nameText.setText(name);
        paperTypeText.setText(paperType);
        paperNumText.setText(paperNum);
        phoneNumText.setText(phone);
        locationText.setText(location);
        addressText.setText(address);
        postalCodeText.setText(postalCode);
    }

    /**
     * 申请处理中的界面
     */
    private void showHandlingView() {
        try {
            // Step 0 together with a hidden back arrow leaves the system back key as the only way
            // out, and it closes the screen.
            step = 0;
            setContentView(inflater.inflate(R.layout.act_secure_handing,
                    null));
            fillHandlingInfo();
            setTitleBar(R.string.title_secure_wait, false);
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * 申请处理中的界面
     */
    private void fillHandlingInfo() {
        TextView content = (TextView) findViewById(R.id.content);
        String info = AccountUtil.getUserName();
        // The current user name is inserted into the formatted processing message.
        content.setText(getString(R.string.scure_handing, info));
        findViewById(R.id.btn_finish).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.phone:
                    callPhone();
                    break;
                case R.id.butn_left:
                    goBack();
                    break;
                case R.id.btn_finish:
                    finish();
                    break;
                case R.id.layout_secure_location:
                    pickLocation();
                    break;
                case R.id.check_secure:
                    if (agreed) {
                        // The image is swapped before the flag is flipped, so it shows the state
                        // after the tap: when agreed was true, the unselected image appears and
                        // agreed becomes false.
                        checkBox.setImageResource(R.drawable.checkbox_insurance_unselected);
                    } else {
                        checkBox.setImageResource(R.drawable.checkbox_insurance_selected);
                    }
                    agreed = !agreed;
                    break;
                case R.id.secure_term:
                    // Both agreement links open the same activity and differ only in the numeric
                    // argument passed to it.
                    IntentUtil.showAgreementActivity(SecureActivity.this, 301);
                    break;
                case R.id.secure_agreement:
                    IntentUtil.showAgreementActivity(SecureActivity.this, 300);
                    break;
                case R.id.btn_next:
                    if (agreed) {
                        showWriteView(false);
                    } else {
                        Toaster.show(R.string.scure_next_error);
                    }
                    break;
                case R.id.btn_update:
                    showWriteView(true);
                    break;
                case R.id.btn_create:
                    handleNetworkState(11);
                    break;
                case R.id.secure_address_tv :
                    handleNetworkState(12);
                    break;
                case R.id.btn_preview:
                    name = nameInput.getText().toString();
                    paperType = paperTypeView.getText().toString();
                    // The ID number is upper-cased before it is stored or validated, so a
                    // lowercase trailing letter passes IdCheckUtil and is sent upper-case.
                    paperNum = paperNumInput.getText().toString().toUpperCase();
                    phone = phoneInput.getText().toString();
                    location = locationView.getText().toString();
                    address = addressInput.getText().toString();
                    postalCode = postalCodeInput.getText().toString();

                    // The checks run in order and only the first failure is shown. Each one
                    // rejects empty and whitespace-only text through the trim test.
                    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
                        Toaster.show(R.string.scure_name_can_not_null);
                    } else if (TextUtils.isEmpty(paperType) || TextUtils.isEmpty(paperType.trim())) {
                        Toaster.show(R.string.scure_paper_type_can_not_null);
                    } else if (TextUtils.isEmpty(paperNum) || TextUtils.isEmpty(paperNum.trim())) {
                        Toaster.show(R.string.scure_paper_num_can_not_null);
                    } else if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(phone.trim()) || phone.length() != 11 || !phone.startsWith("1")) {
                        Toaster.show(R.string.login_check_phone_empty);
                    } else if (TextUtils.isEmpty(location) || TextUtils.isEmpty(location.trim())) {
                        Toaster.show(R.string.scure_location_can_not_null);
                    } else if (TextUtils.isEmpty(address) || TextUtils.isEmpty(address.trim())) {
                        Toaster.show(R.string.scure_address_can_not_null);
                    } else if (TextUtils.isEmpty(postalCode) || TextUtils.isEmpty(postalCode.trim()) || postalCode.length() != AppConfig.POSTALCODE_LENGTH) {
                        Toaster.show(R.string.scure_postalcode_error);
                    } else if (!paperType.equals(AppConfig.PAPER_TYPE_1)) {
                        Toaster.show(R.string.scure_paper_type_error);
                    } else if (!IdCheckUtil.IDCardValidate(paperNum)) {
                        Toaster.show(R.string.scure_paper_num_error);
                    } else {
                        // The preview is reached only once every check has passed, which is why
                        // restoreWriteInputs can treat the address as non-empty.
                        showPreviewView();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    private void callPhone() {
        // The number comes from a string resource and is captured as final so that the confirm
        // listener can dial it after the user accepts.
        final String phone = getString(R.string.secure_phone_num);
        CustomDialog customDialog = new CustomDialog(this);
        customDialog.setTitle(R.string.title_notify);
        customDialog.setMessage(getString(R.string.secure_call_phone, phone));
        customDialog.setCancel(R.string.butn_cancel, null);
        customDialog.setConfirm(R.string.butn_confirm,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Util.openCall(SecureActivity.this, phone);
                    }
                });
        customDialog.show();
    }

    /**
     * 显示提交确认或地址提示的对话框
     *
     * @param actionType 11 提交确认, 12 详细地址提示
     */
    private void handleNetworkState(int actionType) {
        // The dialog content depends on actionType; the code 12 variant sets only a confirm
        // button.
        CustomDialog dialog = new CustomDialog(this);
        if (actionType == 11) {
            dialog.setTitle(R.string.title_secure_create);
            dialog.setMessage(R.string.msg_secure_create);
            dialog.setCancel(R.string.butn_cancel, null);
            dialog.setConfirm(R.string.butn_confirm,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0,
                                            int arg1) {
                            // Submission starts only after this confirmation.
                            submitInsurance();
                        }
                    });
        } else if (actionType == 12) {
            dialog.setTitle(R.string.title_notify);
            dialog.setMessage(R.string.secure_location_tip);
            dialog.setConfirm(R.string.butn_iknow,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismissing the tip swaps the hint view for the real address input
                            // and focuses it, so the user can type straight away.
                            addressTipView.setVisibility(View.GONE);
                            addressInput.setVisibility(View.VISIBLE);
                            addressInput.requestFocus();
                        }
                    });
        }
        dialog.show();
    }

    /**
     * Created as a field initializer when the activity object is built, so it already exists when
     * bindWriteViews attaches it.
     */
    private View.OnFocusChangeListener addressFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            String content = addressInput.getText().toString();
            // On losing focus, an empty address puts the hint view back; a filled one stays
            // visible. Gaining focus changes nothing.
            if (!hasFocus) {
                if (TextUtils.isEmpty(content)) {
                    addressInput.setVisibility(View.GONE);
                    addressTipView.setVisibility(View.VISIBLE);
                } else {
                    addressInput.setVisibility(View.VISIBLE);
                    addressTipView.setVisibility(View.GONE);
                }
            }
        }
    };

    private void pickLocation() {
        final LocationPickerDialog picker = new LocationPickerDialog(this);
        picker.setConfirm(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The displayed text and the separate province and city values are stored
                // together; only province and city go into the request.
                locationView.setText(picker.getResult());
                province = picker.getCurrProvince();
                city = picker.getCurrCity();
            }
        });
        picker.show();
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through the same step logic as the title-bar arrow.
        goBack();
    }

    private void goBack() {
        if (step == 0) {
            finish();
        } else if (step == 1) {
            showInitView();
        } else if (step == 2) {
            showWriteView(true);
        }
    }

    /**
     * 提交保险创建
     */
    private void submitInsurance() {
        // Province and city are checked here rather than in the preview validation, because only
        // the picker sets them.
        if (TextUtils.isEmpty(province)) {
            Toaster.show(R.string.province_can_not_null);
        } else if (TextUtils.isEmpty(city)) {
            Toaster.show(R.string.city_can_not_null);
        } else {
            InsuranceReq reqData = new InsuranceReq();
            reqData.setProvince(province);
            reqData.setCity(city);

            // Every other request value comes from the fields captured at the last successful
            // preview, not from the views currently on screen.
            reqData.setIdno(paperNum);
            reqData.setIdtype(paperType);
            reqData.setZipcode(postalCode);
            reqData.setAddr(address);
            reqData.setPhone(phone);
            reqData.setName(name);

            TaskUtils.execute(new InsuranceTask(getApplicationContext(),
                    new OnTaskExecuteListener() {
                        // The progress view is created when the listener is built, and is shown
                        // before the request and hidden on both outcomes.
                        ProgressView view = new ProgressView(SecureActivity.this, R.string.secure_posting);
                        @Override
                        public void onPreExecute() {
                            super.onPreExecute();
                            view.show();
                        }

                        @Override
                        public void onSucceed(Object result) {
                            super.onSucceed(result);
                            view.hide();
                            MobclickAgent.onEvent(SecureActivity.this,
                                    "setting_assurance_suc");

                            // 申请成功
                            masterDetail.setInsurance(1);

                            AccountUtil.setMasterDetail(masterDetail);
                            // 更新前台个人信息状态
                            Intent intent = new Intent(
                                    "com.velritix.action.receiver.updateMasterDetail");
                            sendBroadcast(intent);
                            showHandlingView();
                        }

                        @Override
                        public void onFailed(Throwable tr) {
                            super.onFailed(tr);
                            view.hide();
                            MobclickAgent.onEvent(SecureActivity.this,
                                    "setting_assurance_fail");
                            // Server errors use the locally mapped message for their code when one
                            // exists, or else the server's own description; any other failure
                            // shows a generic message.
                            ApiException ex = Util.getApiException(tr);
                            if (ex != null) {
                                String errorMsg = ErrorCodeData.getErrorMsg(ex
                                        .getErrorCode());
                                if (!TextUtils.isEmpty(errorMsg)) {
                                    Toaster.show(errorMsg);
                                } else {
                                    Toaster.show(ex.getErrorDesc());
                                }
                            } else {
                                Toaster.show(R.string.secure_creat_failed);
                            }
                        }
                    }), reqData);
        }
    }

    /**
     * 获取保险状态
     */
    private void fetchInsuranceState() {
        // The request object is sent as created, with no values set on it.
        JuanReqData reqData = new JuanReqData();
        TaskUtils.execute(new FetchTask(getApplicationContext(),
                new OnTaskExecuteListener() {

                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        // A toast stands in for a progress dialog while the state is being
                        // fetched.
                        Toaster.show(R.string.scure_fetching);

                    }

                    @Override
                    public void onSucceed(Object object) {
                        super.onSucceed(object);
                        // The result is cast to FetchRsp, so the task is expected to deliver that
                        // type.
                        FetchRsp rspData = (FetchRsp) object;
                        FetchData data = rspData.getData();

                        // The server state chooses the page. -1 shows the agreement page, 0 or 1
                        // the processing page, 2 the held policy, and 3 or 4 a dialog. Any other
                        // value changes nothing on screen.
                        if (data.getState() == -1) {
                            showInitView();
                        } else if (data.getState() == 0
                                || data.getState() == 1) {
                            showHandlingView();
                        } else if (data.getState() == 2) {
                            showHoldView(data);
                        } else if (data.getState() == 3) {
                            // For state 3, cancel closes the screen and confirm opens a blank
                            // form, skipping the agreement page.
                            CustomDialog customDialog = new CustomDialog(
                                    SecureActivity.this);
                            customDialog.setTitle(R.string.title_notify);
                            customDialog.setMessage(R.string.secure_failed);
                            customDialog.setCancel(R.string.butn_cancel,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            finish();
                                        }
                                    });
                            customDialog.setConfirm(R.string.butn_confirm,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            showWriteView(false);
                                        }
                                    });
                            customDialog.show();
                        } else if (data.getState() == 4) {
                            // For state 4, cancel closes the screen and the re-request button
                            // restarts from the agreement page.
                            CustomDialog customDialog = new CustomDialog(
                                    SecureActivity.this);
                            customDialog.setTitle(R.string.title_secure_over);
                            customDialog.setMessage(R.string.secure_over);
                            customDialog.setCancel(R.string.butn_cancel,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            finish();
                                        }
                                    });
                            customDialog.setConfirm(R.string.butn_rereq,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            showInitView();
                                        }
                                    });
                            customDialog.show();
                        }
                    }

                    @Override
                    public void onFailed(Throwable tr) {
                        super.onFailed(tr);
                        // A failed fetch falls back to the agreement page, so the user can still
                        // start an application.
                        showInitView();
                    }
                }), reqData);
    }

}
