/*
 * Shows the current master's devices as a list of rows plus an add-sensor entry, rebuilding both
 * from AccountUtil whenever update() runs. For a manager the entry opens an AddSensorDialog and
 * starts a 60-second timeout. If the host does not call addDeviceSuccess() before it fires, the
 * dialog is hidden and a failure notice appears. A manager can tap a row to open a settings
 * dialog, which leads to rename or delete. Each of those runs a background task, and on success it
 * updates the AccountUtil cache, rebuilds the rows and broadcasts a master-detail update. The
 * isManager snapshot, the current add dialog and the pending timer are shared between these paths.
 */
package com.velritix.family.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velritix.family.R;
import com.velritix.family.dialog.AddSensorDialog;
import com.velritix.family.dialog.CustomDialog;
import com.velritix.family.dialog.DeviceSettingDialog;
import com.velritix.family.dialog.InputNameDialog;
import com.velritix.family.dialog.NotifyDialog;
import com.velritix.family.dialog.ProgressView;
import com.velritix.family.model.DelDevice;
import com.velritix.family.model.Device;
import com.velritix.family.model.UpdateDeviceRemark;
import com.velritix.family.model.data.ErrorCodeData;
import com.velritix.family.model.data.MasterDetail;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.task.DelDeviceTask;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.task.UpdateDeviceRemarkTask;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.DateUtil;
import com.velritix.family.util.DialogUtil;
import com.velritix.family.util.Holders;
import com.velritix.family.util.IntentUtil;
import com.velritix.family.util.MLog;
import com.velritix.family.util.TaskUtils;
import com.velritix.family.util.Toaster;
import com.velritix.family.util.Util;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SensorView extends LinearLayout {

    /**
     * Kept so that dialogs, progress views and strings can be created later from listeners and
     * tasks.
     */
    private Context context;

    private LinearLayout devicesLayout;
    private View addSensorLayout;

    private ImageView sensorIcon;
    private TextView addDeviceText;
    private TextView addDeviceManagerMustText;

    /**
     * Re-read from AccountUtil.getCurrentMaster() on every refresh, so it reflects the cache as it
     * is at that moment rather than an earlier copy.
     */
    private MasterDetail masterDetail;

    /**
     * Snapshot taken in update(); row clicks and the settings dialog read it later, so a role
     * change takes effect only after the next update() call.
     */
    private boolean isManager;

    /**
     * Latest add dialog, replaced on each showAddSensorDialog call; kept so that the success path
     * and the timeout can hide it.
     */
    private AddSensorDialog addSensorDialog;

    public SensorView(Context context) {
        this(context, null);
    }

    public SensorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.view_sensor, this);
        devicesLayout = (LinearLayout) findViewById(R.id.layout_devices);
        addSensorLayout = findViewById(R.id.layout_add_sensor);

        sensorIcon = (ImageView) findViewById(R.id.sensor_icon);
        addDeviceText = (TextView) findViewById(R.id.add_device);
        addDeviceManagerMustText = (TextView) findViewById(R.id.add_device_manager_must);
        // Fills the add entry and the device rows once at construction, so the view shows account
        // data as soon as it is inflated.
        update();
    }

    public void update() {
        // Must be read before updateAddSensorView, which branches on it.
        isManager = AccountUtil.isManager();
        updateAddSensorView();
        refreshDeviceList();
    }

    /**
     * Called from outside once a sensor has been added. Cancelling the timer stops the 60-second
     * timeout from later hiding the dialog and reporting failure on top of this success notice.
     */
    public void addDeviceSuccess() {
        hideAddDeviceDialog();
        showNotifyDialog(context.getString(R.string.title_add_device_success), context.getString(R.string.add_sensor_success), R.anim.success, null,"");
        cancelNotifyTimer();
    }

    /**
     * Managers always get a clickable add entry. Non-managers see a non-clickable placeholder only
     * when the master has no devices, and no entry at all otherwise.
     */
    private void updateAddSensorView() {
        if (isManager) {
            addSensorLayout.setVisibility(VISIBLE);
            sensorIcon.setImageResource(R.drawable.icon_add_sensor);
            addDeviceText.setText(R.string.sensor_manager_add);
            addDeviceManagerMustText.setVisibility(GONE);
            addSensorLayout.setOnClickListener(addSensorClickListener);
        } else {
            masterDetail = AccountUtil.getCurrentMaster();
            ArrayList<Device> devices = masterDetail.getDevices();
            if (devices == null || devices.isEmpty()) {
                addSensorLayout.setVisibility(VISIBLE);
                sensorIcon.setImageResource(R.drawable.icon_sensor_default);
                addDeviceText.setText(R.string.sensor_not_manager_no_sensor);
                addDeviceManagerMustText.setVisibility(VISIBLE);
                // Clears any listener a previous manager pass attached, so the placeholder does
                // nothing when tapped.
                addSensorLayout.setOnClickListener(null);
            } else {
                addSensorLayout.setVisibility(GONE);
            }
        }
    }

    /*
    * 动态生成用户关联的设备列表。
    * */
    private void refreshDeviceList() {
        // Any exception is printed and swallowed, so a failure part-way leaves whatever rows were
        // already added.
        try {
            masterDetail = AccountUtil.getCurrentMaster();
            ArrayList<Device> devices = masterDetail.getDevices();
            if (devices == null || devices.isEmpty()) {
                // The empty case only hides the container and does not remove old rows.
                devicesLayout.setVisibility(GONE);
            } else {
                // Old rows are removed before rebuilding, so repeated refreshes do not duplicate
                // devices.
                devicesLayout.removeAllViews();
                devicesLayout.setVisibility(VISIBLE);
                for (Device device : devices) {
                    View view = createDeviceItemView(device);
                    // A null view means building that row threw; that device is skipped and the
                    // rest are still shown.
                    if (view != null) {
                        devicesLayout.addView(view);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates a fresh row for each device and binds name, event time, power warning and logo.
     * Returns null if anything throws.
     */
    private View createDeviceItemView(final Device device) {
        View view = null;
        try {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_device_list, null);
            Holders.DeviceListHolder holder = new Holders.DeviceListHolder(view);
            view.setTag(holder);

            holder.device = device;

            holder.deviceName.setText(device.getName());

            // When subTimeZone gives an empty string, the time and the message label are hidden
            // together.
            String time = DateUtil.subTimeZone(device.getEventtm());
            if (!TextUtils.isEmpty(time)) {
                holder.deviceTime.setVisibility(VISIBLE);
                holder.deviceMsg.setVisibility(VISIBLE);
                holder.deviceTime.setText(time);
            } else {
                holder.deviceTime.setVisibility(GONE);
                holder.deviceMsg.setVisibility(GONE);
            }
            //电量为1~2时显示低电量提示
            if (device.getPower() > 0 && device.getPower() < 3) {
                holder.powerLow.setVisibility(VISIBLE);
            } else if (device.getPower() == 0) {
                holder.powerLow.setText(R.string.power_no_power);
                holder.powerLow.setVisibility(VISIBLE);
            } else {
                holder.powerLow.setVisibility(GONE);
            }

            // Other device types keep the logo set in the row layout.
            if(device.getDeviceType()==4){
                holder.deviceLogo.setImageResource(R.drawable.icon_sensor);
            }

            holder.layoutItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    //仅管理员可打开设备设置弹框
                    if (isManager) {
                        showDeviceSettings(device);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            view = null;
        }
        return view;
    }

    /**
     * Each option hides the settings dialog before opening its follow-up dialog.
     */
    private void showDeviceSettings(final Device device) {
        final DeviceSettingDialog settingDialog = DialogUtil.showDeviceSettingDialog(context, isManager);
        settingDialog.setChangeName(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                settingDialog.hide();
                showRenameDialog(device);

            }
        });
        settingDialog.setDeleteDevice(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                settingDialog.hide();
                confirmDeleteDevice(device);
            }
        });
    }

    private void showRenameDialog(final Device device) {
        // Pre-filled with the current name.
        final InputNameDialog renameDialog = new InputNameDialog(context, device.getName(), 2);
        renameDialog.setConfirm(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String name = renameDialog.getInputName();
                // Input is trimmed, and blank results are ignored. For example, "  Den  " becomes
                // "Den", while "   " starts no task.
                if (!TextUtils.isEmpty(name)) {
                    name = name.trim();
                    if (!TextUtils.isEmpty(name)) {
                        renameDevice(name, device);
                    }
                }
            }
        });
        renameDialog.show();
    }

    /**
     * Deletion starts only from the confirm button; cancel has no listener.
     */
    private void confirmDeleteDevice(final Device device) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(R.string.del_device_confirm_title);
        dialog.setCancel(R.string.butn_cancel, null);
        dialog.setConfirm(R.string.butn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteDevice(device);
            }
        });
        dialog.show();
    }

    private void renameDevice(final String newName, final Device device) {
        // A name equal to the current one (compared case-sensitively, after trimming) starts no
        // request.
        if (!TextUtils.isEmpty(newName) && !newName.equals(device.getName())) {
            UpdateDeviceRemark remark = new UpdateDeviceRemark();
            remark.setDeviceId(device.getId());
            remark.setNewName(newName);

            TaskUtils.execute(new UpdateDeviceRemarkTask(getContext(), new OnTaskExecuteListener() {

                // One progress view per task, shown before the request and hidden on either
                // outcome.
                ProgressView progressView = new ProgressView(context, R.string.updating_remark);

                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                    progressView.show();
                }

                @Override
                public void onSucceed(Object result) {
                    super.onSucceed(result);
                    progressView.hide();
                    Toaster.show(R.string.update_succeed);
                    // The cache must be updated before refreshDeviceList, because the refresh
                    // re-reads devices from AccountUtil rather than from this object.
                    device.setName(newName);
                    AccountUtil.setDevice(device);
                    refreshDeviceList();

                    // Lets other screens reload the master detail.
                    IntentUtil.sendReceiverUpdateMasterDetail();
                }

                @Override
                public void onFailed(Throwable e) {
                    super.onFailed(e);
                    progressView.hide();
                    // Message precedence: a generic text when there is no ApiException, otherwise
                    // the message mapped from the error code, and the server's description only
                    // when no mapping exists.
                    ApiException ex = Util.getApiException(e);
                    if (ex == null) {
                        Toaster.show(R.string.update_remark_failed);
                    } else {
                        String errorMsg = ErrorCodeData.getErrorMsg(ex.getErrorCode());
                        if (TextUtils.isEmpty(errorMsg)) {
                            Toaster.show(ex.getErrorDesc());
                        } else {
                            Toaster.show(errorMsg);
                        }
                    }
                }

            }), remark);
        }
    }

    private void deleteDevice(final Device device) {
        DelDevice delDevice = new DelDevice();
        delDevice.setDevid(device.getId());
        TaskUtils.execute(new DelDeviceTask(getContext(), new OnTaskExecuteListener() {

            ProgressView progressView = new ProgressView(context, R.string.del_device_processing);

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                progressView.show();
            }

            @Override
            public void onSucceed(Object result) {
                super.onSucceed(result);
                progressView.hide();

                // Passes null for the last two dialog arguments, where the failure paths pass "".
                showNotifyDialog(getContext().getString(R.string.del_device_succeed), "",
                        R.anim.success, null, null);
                // Removed from the cache before the refresh for the same reason as in the rename
                // path.
                AccountUtil.removeDevice(device);
                refreshDeviceList();

                IntentUtil.sendReceiverUpdateMasterDetail();
            }

            @Override
            public void onFailed(Throwable e) {
                super.onFailed(e);
                progressView.hide();

                // This failure notice appears for every failure, before any code-specific message.
                showNotifyDialog(getContext().getString(R.string.del_device_failed), "",
                        R.anim.fail, "", "");
                ApiException ex = Util.getApiException(e);
                if (ex != null) {
                    //错误码-303时同步删除本地设备信息
                    if (ex.getErrorCode() == -303) {
                        // Opens a second notice with the mapped message, then drops the device
                        // from the cache and the list as if the delete had succeeded.
                        showNotifyDialog(ErrorCodeData.getErrorMsg(-303), "", R.anim.fail, "", "");
                        AccountUtil.removeDevice(device);
                        refreshDeviceList();
                    } else {
                        String errorMsg = ErrorCodeData.getErrorMsg(ex.getErrorCode());
                        if (!TextUtils.isEmpty(errorMsg)) {
                            Toaster.show(errorMsg);
                        } else {
                            Toaster.show(ex.getErrorDesc());
                        }
                    }
                } else {
                    Toaster.show(R.string.del_device_failed);
                }
            }

        }), delDevice);
    }

    /**
     * Attached only in the manager branch. A tap opens a new add dialog and restarts the timeout.
     */
    private OnClickListener addSensorClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            showAddSensorDialog();
            startNotifyTimer();
        }
    };

    private void showAddSensorDialog() {
        // Hides any earlier dialog so a repeated tap does not leave two showing.
        hideAddDeviceDialog();

        addSensorDialog = new AddSensorDialog(context);
        addSensorDialog.show();
        // Dismissing the dialog by any means cancels the pending timeout.
        addSensorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                cancelNotifyTimer();
            }
        });
    }

    /**
     * Public so that the host can close the dialog.
     */
    public void hideAddDeviceDialog() {
        //隐藏正在通知弹框
        if (addSensorDialog != null && addSensorDialog.isShowing()) {
            addSensorDialog.hide();
        }
    }

    /**
     * Null whenever no timeout is pending.
     */
    private Timer notifyTimer;

    /**
     * The TimerTask runs on the Timer's own thread, so it only posts a message here. The
     * no-argument Handler handles it on the looper of the thread that built this view, where the
     * dialogs can be shown.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The only code handled; startNotifyTimer posts it, and any other message is
                // ignored.
                case 1002:
                    hideAddDeviceDialog();
                    showNotifyDialog(context.getString(R.string.title_add_device_fail), context.getString(R.string.add_sensor_fail), R.anim.fail, null,context.getString(R.string.butn_confirm));
                    break;
            }
        }

    };


    private void startNotifyTimer() {
        // Cancelling first keeps at most one timer alive; a tap while one is pending restarts the
        // full wait.
        cancelNotifyTimer();
        notifyTimer = new Timer();
        notifyTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                messageHandler.sendEmptyMessage(1002);
            }
        }, 60 * 1000L);
    }

    public void cancelNotifyTimer() {
        if (notifyTimer != null) {
            notifyTimer.cancel();
            notifyTimer = null;

            // Also drops a message the timer already posted but the handler has not yet handled,
            // which covers a timer that fires just before cancel. This runs only while a timer
            // exists.
            if (messageHandler != null) {
                if (messageHandler.hasMessages(1002)) {
                    messageHandler.removeMessages(1002);
                }
            }
        }
    }

    /**
     * Errors from building or showing the dialog are logged and not rethrown, so callers carry on.
     */
    private void showNotifyDialog(String msg, String tip, int resid, String view_type,String confirmViewStr) {
        try {
            new NotifyDialog(context, msg, tip, resid,view_type,confirmViewStr).show();
        } catch (Exception e) {
            MLog.loge("SensorView", e);
        }
    }
}
