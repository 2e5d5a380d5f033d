/*
 * Activity that hosts an upgrade prompt. startUpgradeDialog passes the download URL, a feature
 * JSON, the expected MD5 and a force flag as extras, and onCreate builds a CustomDialog whose
 * message and button labels come from that JSON. Confirming installs an already downloaded APK if
 * its hash matches; otherwise it starts UpdateDownloadService, first asking through a second
 * dialog when the network state is not 1. Dismissing the prompt finishes the activity, unless that
 * second dialog has taken over, in which case its own dismissal finishes it. A forced update
 * ignores the cancel button and back.
 */
package com.velritix.family.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.nordatra.commonapi.secure.MD5Util;
import com.velritix.family.BaseActivity;
import com.velritix.family.R;
import com.velritix.family.dialog.CustomDialog;
import com.velritix.family.service.UpdateDownloadService;
import com.velritix.family.util.FileUtil;
import com.velritix.family.util.JsonUtils;
import com.velritix.family.util.NetworkUtil;
import com.velritix.family.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeDialog extends BaseActivity {

    private RelativeLayout rootContainer;
    /**
     * Set when the network prompt appears, so dismissing the main dialog no longer finishes the
     * activity.
     */
    private boolean pendingDownload = false;
    private boolean forceUpdate = false;

    /**
     * FLAG_ACTIVITY_NEW_TASK allows a start from a context that is not an activity; a failed
     * launch is only logged.
     */
    public static final void startUpgradeDialog(Context con, String url, String feature, String md5,
            boolean force) {
        try {
            Intent intent = new Intent(con, UpgradeDialog.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extra_download_url", url);
            intent.putExtra("extra_feature", feature);
            intent.putExtra("extra_md5", md5);
            intent.putExtra("EXTRA_UPDATE_APP_FORCE", force);
            con.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle save) {
        super.onCreate(save);
        try {
            setContentView(R.layout.act_upgrade_dialog);
            rootContainer = (RelativeLayout) findViewById(R.id.root_container);
            forceUpdate = getIntent().getBooleanExtra("EXTRA_UPDATE_APP_FORCE", false);
            String feature = getIntent().getStringExtra("extra_feature");
            JSONObject object = null;
            // A missing or malformed feature string leaves object null, which is still passed to
            // JsonUtils.getJsonString. Each label that comes back empty falls back to a default
            // string resource.
            try {
                object = new JSONObject(feature);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String leftString = JsonUtils.getJsonString(object, "linfo");
            String rightString = JsonUtils.getJsonString(object, "rinfo");
            String featureInfo = JsonUtils.getJsonString(object, "uinfo");

            final CustomDialog updateDialog = new CustomDialog(this);
            updateDialog.setCannotClose(true);
            updateDialog.setMessage(TextUtils.isEmpty(featureInfo) ? getString(R.string.update_default_info) : featureInfo);
            updateDialog.setCancel(TextUtils.isEmpty(leftString) ? getString(R.string.update_later)
                            : leftString, new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // For a forced update the cancel button does nothing, so the prompt
                            // stays open.
                            if (!forceUpdate) {
                                updateDialog.dismiss();
                            }
                        }
                    });
            updateDialog.setConfirm(TextUtils.isEmpty(rightString) ? getString(R.string.update_now)
                            : rightString, new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                          String path = FileUtil.getUpdateApkFilePath();
                          String md5 = getIntent().getStringExtra("extra_md5");
                          // A previously downloaded file is reused only when its MD5 equals the
                          // expected value, ignoring case; otherwise the APK is downloaded again.
                          if (new File(path).exists() && md5.equalsIgnoreCase(MD5Util.getInstance().getFileHash(path))) {
                              Util.installFile(UpgradeDialog.this, path);
                          } else {
                              // Any network state other than 1 asks for confirmation first. The
                              // return skips the dismiss at the end, so the prompt stays under the
                              // network dialog.
                              if (NetworkUtil.getNetworkState(getApplicationContext()) != 1) {
                                  pendingDownload = true;
                                  CustomDialog netDialog = new CustomDialog(UpgradeDialog.this);
                                  netDialog.setMessage(R.string.update_net_tips);
                                  netDialog.setConfirm(R.string.update_alway, new OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                startDownloadService();
                                            }
                                        });
                                  netDialog.setCancel(R.string.update_giveup, new OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Giving up closes both dialogs. pendingDownload
                                                // stops the prompt's listener from finishing, and
                                                // the network dialog's dismiss listener finishes the
                                                // activity instead.
                                                dialog.dismiss();
                                                updateDialog.dismiss();
                                            }
                                        });
                                  netDialog.show();
                                  netDialog.setOnDismissListener(new OnDismissListener() {
                                            
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                finish();
                                            }
                                        });
                                  
                                  return;
                              }
                              startDownloadService();
                          }
                          // After installing or starting the download the prompt is dismissed,
                          // which finishes the activity unless pendingDownload is set.
                          dialog.dismiss();
                        }
                    });
            updateDialog.show();
            // Dismissing the prompt finishes the activity only when no network prompt has taken
            // over.
            updateDialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!pendingDownload) {
                        finish();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    private void startDownloadService() {
        Intent download = new Intent(UpgradeDialog.this, UpdateDownloadService.class);
        // All extras of the launching intent, URL and MD5 included, are copied to the service's
        // intent.
        download.putExtras(getIntent());
        startService(download);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored for a forced update; otherwise it finishes the activity, which closes
        // the prompt.
        if (!forceUpdate) {
            closeDialog();
        }
    }

    private void closeDialog() {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
