/*
 * Gathers the app's navigation and signalling into static helpers. Most show/start methods build
 * an explicit Intent for one screen or service, copy their arguments into string-keyed extras and
 * launch it from the given Activity or Context. Most send methods broadcast a fixed action string
 * through the application object GlobalApplication.mApp, so any receiver registered for that
 * action can react. Screens whose answer matters are launched with startActivityForResult and the
 * request-code constants, so the calling Activity's onActivityResult must test for the same codes.
 * Extra keys are plain literals, so each must match the key the receiving screen reads exactly.
 */
package com.velritix.family.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.velritix.family.GlobalApplication;
import com.velritix.family.R;
import com.velritix.family.activity.AgreementActivity;
import com.velritix.family.activity.ChooseCharacterActivity;
import com.velritix.family.activity.ChooseConfigNetworkModeActivity;
import com.velritix.family.activity.ConfigNetworkActivity;
import com.velritix.family.activity.ConfigNetworkProgressActivity;
import com.velritix.family.activity.CropImageActivity;
import com.velritix.family.activity.ForgetPwdActivity;
import com.velritix.family.activity.GalleryActivity;
import com.velritix.family.activity.GuideOpenMasterSoundwaveActivity;
import com.velritix.family.activity.GuideScanQrInfoActivity;
import com.velritix.family.activity.HelpActivity;
import com.velritix.family.activity.HelpQuetionActivity;
import com.velritix.family.activity.HelpUseIllustrateActivity;
import com.velritix.family.activity.HomeActivity;
import com.velritix.family.activity.LoginActivity;
import com.velritix.family.activity.MemberManagerActivity;
import com.velritix.family.activity.MsgCenterActivity;
import com.velritix.family.activity.NearTTSActivity;
import com.velritix.family.activity.PicReviewActivity;
import com.velritix.family.activity.QueAndAnsActivity;
import com.velritix.family.activity.QueAndAnswerListActivity;
import com.velritix.family.activity.RegisterActivity;
import com.velritix.family.activity.RegisterInputVCodeActivity;
import com.velritix.family.activity.SecureActivity;
import com.velritix.family.activity.SendSoundwaveConfigNetworkActivity;
import com.velritix.family.activity.SensorSettingActivity;
import com.velritix.family.activity.SettingActivity;
import com.velritix.family.activity.SettingNomalActivity;
import com.velritix.family.activity.SettingUserActivity;
import com.velritix.family.activity.SkillActivity;
import com.velritix.family.activity.SplashActivity;
import com.velritix.family.activity.SplashGuideActivity;
import com.velritix.family.activity.UpdatePasswordActivity;
import com.velritix.family.activity.UpdatePhoneActivity;
import com.velritix.family.dialog.ProgressView;
import com.velritix.family.model.data.JuanReqData;
import com.velritix.family.model.data.ResponseListData;
import com.velritix.family.reminder.TimeReminderActivity;
import com.velritix.family.service.NetworkService;
import com.velritix.family.service.UpdateAnimService;
import com.velritix.family.task.LogoutTask;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.zxing.CaptureActivity;

import java.io.File;
import java.util.ArrayList;

public class IntentUtil {
	
	/**
	 * Request codes passed to startActivityForResult; the caller's onActivityResult tells results
	 * apart by comparing against these values, so they must stay distinct.
	 */
	public static final int INTENT_IMAGE_CAMERA = 200;
	public static final int INTENT_IMAGE_MEDIA = 201;
	public static final int INTENT_IMAGE_CROPED = 202;
	
	public static final int INTENT_SOUND_VOLUME = 300;
	public static final int INTENT_SOUND_BEEP = 301;
	public static final int INTENT_MASTER_DETAIL = 400;
	public static final int INTENT_ADB_INSTALL_ADD_MASTER = 401;
	public static final int INTENT_SCANNIN_GREQUEST_CODE = 402;

	/**
	 * Takes a plain Context, so NEW_TASK is set, because Android refuses to start an activity from
	 * a non-Activity context without it.
	 */
	public static void showSplashActivity(Context activity) {
		Intent intent = new Intent(activity, SplashActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
	
	
	public static void showUpdatePhoneActivity(Activity activity) {
		Intent updatePhone = new Intent(activity, UpdatePhoneActivity.class);
		activity.startActivity(updatePhone);
	}
	
	public static void showUpdatePwdActivity(Activity activity) {
		Intent updatePwd = new Intent(activity, UpdatePasswordActivity.class);
		activity.startActivity(updatePwd);
	}
	
	public static void startSettingUserActivity(Activity activity) {
		activity.startActivity(new Intent(activity, SettingUserActivity.class));
	}
	
	/**
	 * The scanner's result comes back to the caller's onActivityResult under
	 * INTENT_SCANNIN_GREQUEST_CODE.
	 */
	public static void showCapture(Activity activity) {
		activity.startActivityForResult(new Intent(activity, CaptureActivity.class), INTENT_SCANNIN_GREQUEST_CODE);
	}
	
	public static void showHomeActivity(Context activity) {
		Intent homeIntent = new Intent(activity, HomeActivity.class);
		activity.startActivity(homeIntent);
	}
	
	public static void showLoginActivity(Activity activity) {
		Intent loginIntent = new Intent(activity, LoginActivity.class);
		activity.startActivity(loginIntent);
	}
	
	/**
	 * Both strings travel as extras; code is filed under the EXTRA_NAME key, which is the key the
	 * receiving screen has to read.
	 */
	public static void showRegisterInputActivity(Activity activity, String phone, String code) {
		Intent intent = new Intent(activity, RegisterInputVCodeActivity.class);
		intent.putExtra("EXTRA_PHONE", phone);
		intent.putExtra("EXTRA_NAME", code);
		activity.startActivity(intent);
	}
	
	public static void showRegisterActivity(Activity activity, String checkVcode) {
		Intent intent = new Intent(activity, RegisterActivity.class);
		intent.putExtra("EXTRA_PHONE", checkVcode);
		activity.startActivity(intent);
	}
	
	/**
	 * Asks a camera app to write the full picture into file through EXTRA_OUTPUT. The caller then
	 * reads the image from that same file when INTENT_IMAGE_CAMERA comes back, so it must keep its
	 * File reference until then.
	 */
	public static void startToCameraActivity(Activity activity, File file ){
		Intent startIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(startIntent, INTENT_IMAGE_CAMERA);
	}
	
	public static void startToMediaActivity(Activity activity) {
		// Picks from images on shared (external) storage. The chosen item comes back with
		// INTENT_IMAGE_MEDIA.
		Uri localUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// The literal is the value of Intent.ACTION_PICK.
		Intent intent = new Intent("android.intent.action.PICK", localUri);
		activity.startActivityForResult(intent, INTENT_IMAGE_MEDIA);
	}

	/**
	 * Passes the image path under EXTRA_IMAGE; the cropped result comes back with
	 * INTENT_IMAGE_CROPED.
	 */
	public static void showCropImageActivity(Activity activity, String path) {
		Intent cropIntent = new Intent(activity, CropImageActivity.class);
		cropIntent.putExtra("EXTRA_IMAGE", path);
		activity.startActivityForResult(cropIntent, INTENT_IMAGE_CROPED);	
	}
	
	/**
	 * Logs the path, then hands the file to whichever app handles the APK MIME type, normally the
	 * system package installer. The start comes from the application context, which is why
	 * NEW_TASK is added.
	 */
	public static void installApplication(String path) {
		MLog.logd("start to install " + path);
		Intent intent = new Intent(Intent.ACTION_VIEW); 
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.android.package-archive");
		GlobalApplication.mApp.startActivity(intent);
	}

	/**
	 * Lets the system choose an app for the URL. Uri.parse does not check the string, so a
	 * malformed URL only fails once no app accepts it. NEW_TASK is needed because the start comes
	 * from the application context.
	 */
	public static void openBrowser(String url) {
		Intent browserIntent = new Intent("android.intent.action.VIEW",
				Uri.parse(url));
		browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		GlobalApplication.mApp.startActivity(browserIntent);
	}
	
	/**
	 * Broadcasts the same action as sendFinishAll, but any exception from sending is printed and
	 * swallowed instead of reaching the caller.
	 */
	public static void sendLogoutBroadcast() {
		try {
			Intent broadcast = new Intent();
			broadcast
					.setAction("com.velritix.action.FinishActivity");
			GlobalApplication.mApp.sendBroadcast(broadcast);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Announces a login to receivers of this action; send errors are printed, not rethrown.
	 */
	public static void sendLoginBroadcast() {
		try {
			Intent intent = new Intent();
			intent.setAction("com.velritix.action.Login");
			GlobalApplication.mApp.sendBroadcast(intent);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * The caller supplies the whole action string, so only receivers registered for that exact
	 * action hear it.
	 */
	public static void sendChangeHomeBgBroadcast(String action) {
		try {
			Intent broadcast = new Intent();
			broadcast.setAction(action);
			GlobalApplication.mApp.sendBroadcast(broadcast);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void startSettingActivity(Activity activity) {
		activity.startActivity(new Intent(activity, SettingActivity.class));
	}

	/**
	 * With direct true, everything runs at once on the calling thread: screens are told to finish,
	 * cached account data and shared preferences are cleared, and then the login screen opens.
	 * Otherwise a LogoutTask runs through TaskUtils with an empty JuanReqData. The listener below
	 * clears nothing itself; it only drives a progress dialog and the navigation.
	 */
	public static void logout(final Activity activity, boolean direct) {
		if (direct) {
			// Sent before the local cleanup, and the login screen is started last.
			sendFinishAll();
			AccountUtil.clearCache();
			FileUtil.cleanSharedPreference();
			showLoginActivity(activity);
		}else{
			TaskUtils.execute(new LogoutTask(activity, new OnTaskExecuteListener() {

				 // Created once when the listener is built, before TaskUtils.execute runs, and
				 // used by all three callbacks; it is bound to activity.
				 ProgressView progressDialog = new ProgressView(activity, R.string.loggouting);
				
				@Override
				public void onPreExecute() {
					super.onPreExecute();
					progressDialog.show();
				}
				
				@Override
				public void onSucceed(Object result) {
					// The dialog is hidden on both outcomes, but only success moves on to the
					// login screen. An exception from that start is printed rather than
					// propagated.
					progressDialog.hide();
					super.onSucceed(result);
					try {
						IntentUtil.showLoginActivity(activity);	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailed(Throwable error) {
					// On failure the user stays on the current screen and only sees a toast.
					super.onFailed(error);
					progressDialog.hide();
					Toaster.show(R.string.loggout_failed);
				}
				
			}), new JuanReqData());
		}
	}

	/**
	 * Unlike sendLogoutBroadcast, this has no try/catch, so a failing send reaches the caller;
	 * logout's direct path calls this one.
	 */
	public static void sendFinishAll() {
		Intent broadcast = new Intent();
		broadcast.setAction("com.velritix.action.FinishActivity");
		GlobalApplication.mApp.sendBroadcast(broadcast);
	}

	public static void startForgetPwdActivity(Activity activity, String vcode, String phone) {
		Intent intent = new Intent(activity, ForgetPwdActivity.class);
		intent.putExtra("EXTRA_CHECK_VCODE", vcode);
		intent.putExtra("EXTRA_PHONE", phone);
		activity.startActivity(intent);
	}

	public static void startMemberManagerActivity(Activity activity) {
		activity.startActivity(new Intent(activity, MemberManagerActivity.class));
	}

	public static void startSettingNomalActivity(Activity activity) {
		activity.startActivity(new Intent(activity, SettingNomalActivity.class));
	}
	
	/**
	 * Carries scroll under EXTRA_SCROLL_TO_DEFENCE; the one-argument overload leaves this extra
	 * out, so the receiver falls back to its own default.
	 */
	public static void startSettingNomalActivity(Activity activity, boolean scroll) {
		Intent intent = new Intent(activity, SettingNomalActivity.class);
		intent.putExtra("EXTRA_SCROLL_TO_DEFENCE", scroll);
		activity.startActivity(intent);
	}
	
	public static void showMsgCenterActivity(Activity activity) {
		activity.startActivity(new Intent(activity, MsgCenterActivity.class));
	}
	
	/**
	 * urls goes in as a Serializable ArrayList under EXTRA_URLS, and currentItem chooses the entry
	 * shown first.
	 */
	public static void showGalleryActivity(Context activity, ArrayList<String> urls, int currentItem) {
		Intent intent = new Intent(activity, GalleryActivity.class);
		intent.putExtra("EXTRA_URLS", urls);
		intent.putExtra("EXTRA_CURRENT_ITEM", currentItem);
		activity.startActivity(intent);
	}
	
	public static void showPicReviewActivity(Context activity, ArrayList<String> urls) {
		Intent intent = new Intent(activity, PicReviewActivity.class);
		intent.putExtra("EXTRA_URLS", urls);
		activity.startActivity(intent);
	}
	
	public static void showSkillActivity(Activity activity) {
		activity.startActivity(new Intent(activity, SkillActivity.class));
	}

	/**
	 * Opens the same screen as showSkillActivity, but the caller picks the request code to match
	 * in onActivityResult.
	 */
	public static void showSkillActivity4Result(Activity activity, int reqcode) {
		activity.startActivityForResult(new Intent(activity, SkillActivity.class), reqcode);
	}
	
	/**
	 * EXTRA_INIT_FLAG is the same key that the guide and network-setup starters below use.
	 */
	public static void showChooseCharacterActivity(Activity activity, int flag) {
		Intent intent = new Intent(activity, ChooseCharacterActivity.class);
		intent.putExtra("EXTRA_INIT_FLAG", flag);
		activity.startActivity(intent);
	}

	public static void showAgreementActivity(Activity activity, int id) {
		Intent intent = new Intent(activity, AgreementActivity.class);
		intent.putExtra("EXTRA_DISCLAIMER", id);
		activity.startActivity(intent);
	}
	
	public static void showSensorSettingActivity(Activity activity) {
		activity.startActivity(new Intent(activity, SensorSettingActivity.class));
	}
	
	public static void showSecureActivity(Activity activity) {
		activity.startActivity(new Intent(activity, SecureActivity.class));
	}
	
	/**
	 * Each send method from here on broadcasts one fixed action with no extras through the
	 * application context, so it can be called without an Activity at hand. Only receivers
	 * registered for the exact string react.
	 */
	public static void sendSensorMove() {
		GlobalApplication.mApp.sendBroadcast(new Intent("com.velritix.action.sensor.move"));
	}

	public static void sendMotionDetection() {
		GlobalApplication.mApp.sendBroadcast(new Intent("com.velritix.action.Motion.Detection"));
	}
	
	public static void sendReceiverPushMsg() {
		GlobalApplication.mApp.sendBroadcast(new Intent("com.velritix.action.receiver.push.msg"));
	}
	
	public static void sendReceiverMasterUpdate() {
		GlobalApplication.mApp.sendBroadcast(new Intent("com.velritix.action.MasterUpdated"));
		MLog.logd("send broadcast:ACTION_BROADCAST_MASTER_UPDATED");
	}
	
	public static void sendReceiverMasterInvated() {
		GlobalApplication.mApp.sendBroadcast(new Intent("com.velritix.action.MasterInvated"));
		MLog.logd("send broadcast:ACTION_BROADCAST_MASTER_INVATED");
	}
	
	public static void sendReceiverMasterRemoved() {
		GlobalApplication.mApp.sendBroadcast(new Intent("com.velritix.action.MasterRemoved"));
	}
	
	public static void sendReceiverFinishHome() {
		GlobalApplication.mApp.sendBroadcast(new Intent("com.velritix.action.FinishHome"));
	}
	
	public static void sendReceiverHaveDevice() {
		GlobalApplication.mApp.sendBroadcast(new Intent("com.velritix.action.receiver.addNewDevice"));
	}
	
	public static void sendReceiverNetChanged() {
		GlobalApplication.mApp.sendBroadcast(new Intent("com.velritix.action.receiver.netChanged"));
	}
	
	public static void sendReceiverUpdateMasterDetail() {
		GlobalApplication.mApp.sendBroadcast(new Intent("com.velritix.action.receiver.updateMasterDetail"));
	}
	
	public static void sendReceiverUpdateSetting() {
		GlobalApplication.mApp.sendBroadcast(new Intent("com.velritix.action.receiver.updateSetting"));
	}
	
	public static void sendReceiverMasterOnline() {
		GlobalApplication.mApp.sendBroadcast(new Intent("com.velritix.action.receiver.masterOnline"));
	}
	
	public static void sendReceiverMasterOffline() {
		GlobalApplication.mApp.sendBroadcast(new Intent("com.velritix.action.receiver.masterOffline"));
	}
	
	public static void sendReceiverHallOpen() {
		GlobalApplication.mApp.sendBroadcast(new Intent("com.velritix.action.receiver.hallOpen"));
	}
	
	public static void sendReceiverHallClose() {
		GlobalApplication.mApp.sendBroadcast(new Intent("com.velritix.action.receiver.hallClose"));
	}
	
	public static void sendReceiverAutoDefenceOn() {
		GlobalApplication.mApp.sendBroadcast(new Intent("com.velritix.action.receiver.autoDefenceOn"));
	}
	
	public static void sendReceiverAutoDefenceOff() {
		GlobalApplication.mApp.sendBroadcast(new Intent("com.velritix.action.receiver.autoDefenceOFF"));
	}
	
	/**
	 * Starts UpdateAnimService; a repeated call delivers the intent to the running service instead
	 * of creating a second instance.
	 */
	public static void startUpdateAnimService(Context context) {
		context.startService(new Intent(context, UpdateAnimService.class));
	}
	
	/**
	 * Scales progress by 3.6 and casts to int, truncating: 50 becomes 180, 33 becomes 118 (from
	 * 118.8) and 100 becomes 360. The skill name and the scaled value go out as extras of the
	 * updateSkillDownload action.
	 */
	public static void sendReceiverSkillUpdate(String skill, int progress) {
		Intent intent = new Intent();
		intent.setAction("com.velritix.action.receiver.updateSkillDownload");
		intent.putExtra("EXTRA_UPDATE_SKILL_NAME", skill);
		intent.putExtra("EXTRA_UPDATE_SKILL_VALUE", (int)(progress * 3.6));
		GlobalApplication.mApp.sendBroadcast(intent);
	}
	
	/**
	 * This overload carries no extras, so the service finds EXTRA_NETWORK_FLAG and
	 * EXTRA_NETWORK_IS_INVATE absent; starting an already running service only delivers the intent
	 * again.
	 */
	public static void startNetworkService(Context context) {
		Intent intent = new Intent(context, NetworkService.class);
		context.startService(intent);
	}
	
	/**
	 * Sends flag and isInvate under EXTRA_NETWORK_FLAG and EXTRA_NETWORK_IS_INVATE.
	 */
	public static void startNetworkService(Context context, int flag, boolean isInvate) {
		Intent intent = new Intent(context, NetworkService.class);
		intent.putExtra("EXTRA_NETWORK_FLAG", flag);
		intent.putExtra("EXTRA_NETWORK_IS_INVATE", isInvate);
		context.startService(intent);
	}
	
	public static void startHelpActivity(Activity activity) {
		activity.startActivity(new Intent(activity, HelpActivity.class));
	}
	
	public static void startHelpUseIllustrateActivity(Activity activity) {
		activity.startActivity(new Intent(activity, HelpUseIllustrateActivity.class));
	}
	
	public static void startHelpQuestionActivity(Activity activity) {
		activity.startActivity(new Intent(activity, HelpQuetionActivity.class));
	}
	
	/**
	 * The data object travels as an extra, so putExtra accepts it only if ResponseListData is
	 * Serializable or Parcelable. The caller's onActivityResult sees the fixed request code 0.
	 */
	public static void startQueAndAnsActivity(Activity activity, ResponseListData responseListData) {
		Intent i = new Intent(activity, QueAndAnsActivity.class);
		i.putExtra("EXTRA_RESPONSELIST_DATA",responseListData);
		activity.startActivityForResult(i,0);
		
	}
	public static void startNearTTSActivity(Activity activity){
		activity.startActivity(new Intent(activity,NearTTSActivity.class));
	}
	
	public static void startQueAndAnswerListActivity(Activity activity){
		activity.startActivity(new Intent(activity,QueAndAnswerListActivity.class));
	}
	
	public static void startTimeReminderActivity(Activity activity){
		activity.startActivity(new Intent(activity,TimeReminderActivity.class));
	}
	public static void startGuideScanQrInfoActivity(Activity activity, int flag){
		Intent intent = new Intent(activity, GuideScanQrInfoActivity.class);
		intent.putExtra("EXTRA_INIT_FLAG", flag);
		activity.startActivity(intent);
	}
	public static void startChooseConfigNetworkModeActivity(Activity activity, int flag){
		Intent intent = new Intent(activity, ChooseConfigNetworkModeActivity.class);
		intent.putExtra("EXTRA_INIT_FLAG", flag);
		activity.startActivity(intent);
	}
	
	/**
	 * Each overload of a screen adds extras on top of EXTRA_INIT_FLAG; extras that an overload
	 * omits are simply absent for the receiver.
	 */
	public static void startChooseConfigNetworkModeActivity(Activity activity, String masterId, int flag){
		Intent intent = new Intent(activity, ChooseConfigNetworkModeActivity.class);
		intent.putExtra("EXTRA_MASTER_ID", masterId);
		intent.putExtra("EXTRA_INIT_FLAG", flag);
		activity.startActivity(intent);
	}
	
	public static void startConfigurationNetworkActivity(Activity activity, int flag){
		Intent intent = new Intent(activity, ConfigNetworkActivity.class);
		intent.putExtra("EXTRA_INIT_FLAG", flag);
		activity.startActivity(intent);
	}
	
	/**
	 * extraFrom goes under EXTRA_LAUNCHER_FROM; the three-string overload below also adds
	 * EXTRA_MASTER_ID.
	 */
	public static void startConfigurationNetworkActivity(Activity activity, String extraFrom, int flag){
		Intent intent = new Intent(activity, ConfigNetworkActivity.class);
		intent.putExtra("EXTRA_LAUNCHER_FROM", extraFrom);
		intent.putExtra("EXTRA_INIT_FLAG", flag);
		activity.startActivity(intent);
	}
	
	public static void startConfigurationNetworkActivity(Activity activity, String extraFrom, String masterId, int flag){
		Intent intent = new Intent(activity, ConfigNetworkActivity.class);
		intent.putExtra("EXTRA_LAUNCHER_FROM", extraFrom);
		intent.putExtra("EXTRA_MASTER_ID", masterId);
		intent.putExtra("EXTRA_INIT_FLAG", flag);
		activity.startActivity(intent);
	}
	
	/**
	 * The Wi-Fi name and password travel as plain string extras under EXTRA_WIFI_SSID and
	 * EXTRA_WIFI_PWD, the same keys the soundwave sender below uses.
	 */
	public static void startGuideOpenMasterSoundwaveActivity(Activity activity, int flag,String ssid, String pwd){
		Intent intent = new Intent(activity, GuideOpenMasterSoundwaveActivity.class);
		intent.putExtra("EXTRA_INIT_FLAG", flag);
		intent.putExtra("EXTRA_WIFI_SSID", ssid);
		intent.putExtra("EXTRA_WIFI_PWD", pwd);
		activity.startActivity(intent);
	}
	
	public static void startSendSoundwaveConfigNetworkActivity(Activity activity, int flag, String ssid, String pwd){
		Intent intent = new Intent(activity, SendSoundwaveConfigNetworkActivity.class);
		intent.putExtra("EXTRA_INIT_FLAG", flag);
		intent.putExtra("EXTRA_WIFI_SSID", ssid);
		intent.putExtra("EXTRA_WIFI_PWD", pwd);
		activity.startActivity(intent);
	}
	
	/**
	 * from is stored under EXTRA_WIFI_FROM, a different key from the EXTRA_LAUNCHER_FROM used by
	 * the configuration screen.
	 */
	public static void startConfigNetworkProgressActivity(Activity activity, int flag, String from, String ssid){
		Intent intent = new Intent(activity, ConfigNetworkProgressActivity.class);
		intent.putExtra("EXTRA_INIT_FLAG", flag);
		intent.putExtra("EXTRA_WIFI_FROM", from);
		intent.putExtra("EXTRA_WIFI_SSID", ssid);
		activity.startActivity(intent);
	}
	
	public static void startSplashGuideActivity(Activity activity){
		activity.startActivity(new Intent(activity, SplashGuideActivity.class));
	}

}
