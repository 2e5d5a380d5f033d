/*
 * Builds, configures and shows the app's dialogs from one place, and also provides guarded show
 * and dismiss helpers. Most show methods follow the same pattern. They create a dialog (usually
 * CustomDialog or InputDialog), set the title, message and button texts from string resources,
 * attach the caller's listeners, call show(), and return the dialog so the caller can close it
 * later. Errors during setup or show() are printed and swallowed, so a caller can get back a
 * dialog that never appeared. The showDialog and dismissDialog pairs at the end check whether the
 * owning Activity is finishing before touching the window, and the int-id variants go through
 * Activity's managed-dialog API.
 */
package com.velritix.family.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.text.TextUtils;
import android.view.WindowManager;

import com.velritix.family.GlobalApplication;
import com.velritix.family.R;
import com.velritix.family.confignetwork.ConfigNetworkHelper;
import com.velritix.family.dialog.ChoiceWifiDialog;
import com.velritix.family.dialog.CustomDialog;
import com.velritix.family.dialog.DeviceOfflineDialog;
import com.velritix.family.dialog.DeviceSettingDialog;
import com.velritix.family.dialog.HomeSkillDialog;
import com.velritix.family.dialog.InputDialog;
import com.velritix.family.dialog.NotifyDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class DialogUtil {

    public static DeviceSettingDialog showDeviceSettingDialog(Context context, boolean isReboot) {
        DeviceSettingDialog deviceSettingDialog = null;

        // The constructor sits inside the try, so if construction throws, the caller receives
        // null. Callers must null-check the result.
        try {
            deviceSettingDialog = new DeviceSettingDialog(context, isReboot);
            deviceSettingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceSettingDialog;
    }

    public static Dialog showHomeSkillDialog(Context context) {
        HomeSkillDialog dialog = null;

        // As with the device-setting dialog, a failing constructor leaves the return value null.
        try {
            dialog = new HomeSkillDialog(context);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    public static Dialog showNewVersionDialog(Activity activity, String versionDesc,
                                              DialogInterface.OnClickListener downloadListener, DialogInterface.OnClickListener cancelListener) {
        // Here CustomDialog is built before the try, so a constructor failure propagates to the
        // caller. A failure in the setters or in show() is only printed, and the unshown dialog is
        // still returned. Every later method that constructs before its try behaves the same way.
        CustomDialog dialog = new CustomDialog(activity);

        try {
            dialog.setDismissIsCancel(true);
            dialog.setTitle(R.string.new_version_dialog_title);
            dialog.setMessage(versionDesc);
            // Both buttons forward to listeners supplied by the caller, so each choice is handled
            // outside this class.
            dialog.setConfirm(R.string.butn_download, downloadListener);
            dialog.setCancel(R.string.butn_cancel, cancelListener);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    public static CustomDialog showRestartMasterDialog(Activity activity,
                                                       DialogInterface.OnClickListener listener, String masterName) {
        CustomDialog dialog = new CustomDialog(activity);
        try {
            dialog.setTitle(R.string.restart_master_device);
            // masterName fills the format argument of restart_master_content through
            // Resources.getString(int, Object...), so that resource must carry a matching
            // placeholder.
            dialog.setMessage(activity.getResources().getString(R.string.restart_master_content,
                    masterName));
            dialog.setConfirm(R.string.butn_confirm, listener);
            // Cancel is given a null listener, so only the confirm choice reaches the caller.
            dialog.setCancel(R.string.butn_cancel, null);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    public static CustomDialog showDeleteMasterDialog(Activity activity,
                                                      DialogInterface.OnClickListener listener, String masterName) {
        CustomDialog dialog = new CustomDialog(activity);

        try {
            dialog.setTitle(R.string.del_master_title);
            // Same layout as the restart dialog: masterName is formatted into the message, and
            // only confirm reports back to the caller.
            dialog.setMessage(activity.getResources().getString(R.string.del_master_content,
                    masterName));
            dialog.setConfirm(R.string.butn_confirm, listener);
            dialog.setCancel(R.string.butn_cancel, null);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    public static CustomDialog showClearCacheDialog(Activity activity,
                                                    DialogInterface.OnClickListener listener) {
        CustomDialog dialog = new CustomDialog(activity);

        try {
            dialog.setTitle(R.string.clear_cache_title);
            dialog.setMessage(R.string.clear_cache_content);
            dialog.setConfirm(R.string.butn_confirm, listener);
            dialog.setCancel(R.string.butn_cancel, null);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    public static CustomDialog showProcBindRequestDialog(Activity activity,
                                                         DialogInterface.OnClickListener confirmListener,
                                                         DialogInterface.OnClickListener cancelListener) {
        CustomDialog dialog = new CustomDialog(activity);

        try {
            dialog.setTitle(R.string.proc_bind_request_title);
            dialog.setMessage(R.string.proc_bind_request_content);
            // Both buttons use request-specific accept and reject texts instead of the generic
            // confirm and cancel labels. Each button forwards to its own caller listener.
            dialog.setConfirm(R.string.proc_bind_request_confirm, confirmListener);
            dialog.setCancel(R.string.proc_bind_request_reject, cancelListener);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    public static CustomDialog showLogoutDialog(Activity activity,
                                                DialogInterface.OnClickListener listener) {
        CustomDialog dialog = new CustomDialog(activity);

        try {
            dialog.setTitle(R.string.logout_title);
            dialog.setMessage(R.string.logout_content);
            dialog.setConfirm(R.string.butn_confirm, listener);
            dialog.setCancel(R.string.butn_cancel, null);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    /**
     * Accepts a plain Context rather than an Activity, so it can be called from code that holds no
     * Activity. The dialog is built with whatever context is passed.
     */
    public static CustomDialog showDeivceSearchFailedDialog(Context context,
                                                            DialogInterface.OnClickListener confirmListener,
                                                            DialogInterface.OnClickListener cancelListener) {
        CustomDialog dialog = new CustomDialog(context);

        try {
            dialog.setTitle(R.string.search_device_failed_title);
            dialog.setMessage(R.string.search_device_failed_content);
            dialog.setConfirm(R.string.search_device_failed_butn_confirm, confirmListener);
            dialog.setCancel(R.string.search_device_failed_butn_cancel, cancelListener);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    public static ChoiceWifiDialog showConfigWifiDialog(Activity activity,
                                                        DialogInterface.OnClickListener listener,
                                                        List<ScanResult> wifiList, String BSSID) {
        // The scan results and the BSSID go straight to ChoiceWifiDialog's constructor. Only the
        // confirm listener is set here.
        ChoiceWifiDialog dialog = new ChoiceWifiDialog(activity, wifiList, BSSID);

        try {
            dialog.setConfirm(listener);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    public static InputDialog showUpdateRemarkDialog(Activity activity, String def, boolean isMine, DialogInterface.OnClickListener listener) {
        InputDialog dialog = new InputDialog(activity);

        // Picks the title from isMine: false gives remark_dialog_title and true gives
        // change_my_name. The hint, input, save and cancel setup is identical in both cases.
        int title = R.string.remark_dialog_title;
        if (isMine) {
            title = R.string.change_my_name;
        }

        try {
            dialog.setTitle(title);
            dialog.setHint(R.string.remark_dialog_hint);
            // def pre-fills the input field, so the user edits the current value instead of typing
            // from scratch.
            dialog.setInput(def);
            dialog.setConfirm(R.string.butn_save, listener);
            dialog.setCancel(R.string.butn_cancel, null);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    public static InputDialog showUpdateNameDialog(Activity activity, String def, DialogInterface.OnClickListener listener) {
        InputDialog dialog = new InputDialog(activity);

        try {
            dialog.setTitle(R.string.user_name_dialog_title);
            dialog.setHint(R.string.user_name_dialog_hint);
            dialog.setInput(def);
            dialog.setConfirm(R.string.butn_save, listener);
            dialog.setCancel(R.string.butn_cancel, null);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    public static Dialog showConfirmPhoneNumberDialog(Activity activity, String number, DialogInterface.OnClickListener listener) {
        CustomDialog dialog = new CustomDialog(activity);
        try {
            dialog.setTitle(R.string.phone_dialog_title);
            // number is formatted into phone_dialog_content, so the user sees the exact number
            // before confirming.
            dialog.setMessage(activity.getString(R.string.phone_dialog_content, number));
            dialog.setConfirm(R.string.butn_confirm, listener);
            dialog.setCancel(R.string.butn_cancel, null);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    public static Dialog showNotSearchedMasterDialog(Activity activity, int layoutId, DialogInterface.OnClickListener scanListener, DialogInterface.OnClickListener retryListener) {
        // The NotifyDialog constructor already receives the title, content, layoutId and both
        // button texts. The setters below apply the same title and content again, bind
        // scanListener to the scan text and bind retryListener to the retry text.
        NotifyDialog dialog = new NotifyDialog(activity, activity.getString(R.string.not_searched_master_dialog_title), activity.getString(R.string.not_searched_master_dialog_content), layoutId, activity.getString(R.string.butn_retry), activity.getString(R.string.not_searched_master_dialog_scan));
        try {
            dialog.setTitle(R.string.not_searched_master_dialog_title);
            dialog.setMessage(R.string.not_searched_master_dialog_content);
            dialog.setConform(activity.getString(R.string.not_searched_master_dialog_scan), scanListener);
            dialog.setCancel(activity.getString(R.string.butn_retry), retryListener);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    public static Dialog showConfirmSkipConfigNetworkDialog(Activity activity, DialogInterface.OnClickListener listener) {
        CustomDialog dialog = new CustomDialog(activity);
        try {
            dialog.setTitle(R.string.skip_config_network_dialog_title);
            dialog.setMessage(R.string.skip_config_network_dialog_content);
            dialog.setConfirm(R.string.butn_confirm, listener);
            dialog.setCancel(R.string.butn_cancel, null);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    public static void showRemoveMemberDialog(Context context, String message, DialogInterface.OnDismissListener listener) {
        try {
            // Construction is inside the try and nothing is returned, so the caller cannot close
            // this dialog itself. Its only hook is the dismiss listener.
            CustomDialog dialog = new CustomDialog(context);
            // TYPE_SYSTEM_ALERT places the dialog in a system-level window rather than an activity
            // window, which lets it appear from a non-Activity context. Android requires the
            // overlay permission for this window type, and an error raised at show() is caught
            // below.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.setDismissIsCancel(true);
            dialog.setTitle(R.string.title_notify_t);
            dialog.setMessage(message);
            // Only the "other" button is added, and it has no click listener. The caller learns
            // that the dialog closed only through the dismiss listener set next.
            dialog.setOther(GlobalApplication.mApp.getString(R.string.butn_confirm), null);
            dialog.setOnDismissListener(listener);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showOfflineDialog(final Activity activity) {
        try {
            final DeviceOfflineDialog dialog = new DeviceOfflineDialog(activity);
            dialog.setTitle(R.string.title_master_state_offline);

            // The restart button records a "setting_network" event through MobclickAgent. It then
            // asks ConfigNetworkHelper to return to its first network-setup step with this
            // activity and the argument 2, and finally closes the dialog.
            dialog.setConfirm(R.string.butn_restart, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    MobclickAgent.onEvent(activity, "setting_network");
                    ConfigNetworkHelper.getInstance().stepToFirstConifgNetworkStep(activity, 2);
                    dialog.dismiss();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showConfigNetworkDialog(Activity activity, String title, String msg, int icon, String buttText, final Runnable runnable) {
        try {
            // null is passed where showNotSearchedMasterDialog passes its retry text, and buttText
            // is passed as the confirm text. The confirm button is bound only when buttText is
            // non-empty, and clicking it simply dismisses the dialog.
            final NotifyDialog dialog = new NotifyDialog(activity, title, msg, icon, null, buttText);
            if (!TextUtils.isEmpty(buttText)) {
                dialog.setConform(buttText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.dismiss();
                    }
                });
            }

            dialog.show();
            // The listener is attached after show(), which still works because dismissal comes
            // later. It runs runnable on every dismissal, whether caused by the button or by any
            // other close, and a null runnable is skipped.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the dialog only when it is not already showing and its context is not a finishing
     * Activity. A non-Activity context, such as the application context, passes the first test.
     * Any Throwable from show() is swallowed.
     */
    public static void showDialog(Dialog dialog) {
        if (dialog != null) {
            try {
                Context context = dialog.getContext();
                if ((context != null && context instanceof Activity && ((Activity) context).isFinishing()) || ( dialog != null && dialog.isShowing())) {

                } else {
                    dialog.show();
                }
            } catch (Throwable t) {

            }
        }
    }

    /**
     * Mirrors showDialog: it dismisses only a dialog that is showing and whose context is not a
     * finishing Activity. For example, a showing dialog on an Activity that is finishing is left
     * alone. Any Throwable is swallowed.
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            try {
                Context context = dialog.getContext();
                if ((context == null || !(context instanceof Activity) || !((Activity) context).isFinishing()) && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Throwable t) {

            }
        }
    }


    /**
     * Uses Activity's managed-dialog API keyed by dialogId. A null activity is rejected with
     * IllegalArgumentException, and a finishing activity is skipped silently.
     */
    public static void showDialog(Activity activity, int dialogId) {
        if (activity == null) {
            throw new IllegalArgumentException();
        }
        if (!activity.isFinishing()) {
            activity.showDialog(dialogId);
        }
    }

    public static void dismissDialog(Activity activity, int dialogId) {
        if (activity == null) {
            throw new IllegalArgumentException();
        }
        if (!activity.isFinishing()) {
            try {
                // Activity.dismissDialog throws IllegalArgumentException when no dialog was ever
                // shown for that id, so that case is ignored here.
                activity.dismissDialog(dialogId);
            } catch (IllegalArgumentException e) {

            }
        }
    }
}
