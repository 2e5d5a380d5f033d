/*
 * Shows and edits the settings of the account's current master device, read from
 * AccountUtil.getCurrentMaster() into the shared field master. Most edits follow one path: build a
 * request model, run it through TaskUtils.execute with a task and an OnTaskExecuteListener, then
 * on success update the view, change master and save it with AccountUtil.setMasterDetail. onCreate
 * must bind views before updateMasterInfo fills them. A BroadcastReceiver registered in onCreate
 * and removed in onDestroy refreshes parts of the screen when detail, online, wifi or auto-defence
 * broadcasts arrive. Users who are not managers get a read-only screen with text labels in place
 * of some switches.
 */
package com.velritix.family.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velritix.family.Base;
import com.velritix.family.BaseActivity;
import com.velritix.family.GlobalApplication;
import com.velritix.family.R;
import com.velritix.family.confignetwork.ConfigNetworkHelper;
import com.velritix.family.dialog.InputDialog;
import com.velritix.family.dialog.ProgressView;
import com.velritix.family.dialog.TimePickerDialog;
import com.velritix.family.dialog.UnbindManagerDialog;
import com.velritix.family.model.ChangeVolumeData;
import com.velritix.family.model.ControlDefenceReq;
import com.velritix.family.model.MasterStatusSwitch;
import com.velritix.family.model.RestartMasterData;
import com.velritix.family.model.SecurityTimeReq;
import com.velritix.family.model.TransManagerReq;
import com.velritix.family.model.UpdateMasterName;
import com.velritix.family.model.data.ErrorCodeData;
import com.velritix.family.model.data.GuardTime;
import com.velritix.family.model.data.JuanHttpMasterCmd;
import com.velritix.family.model.data.JuanReqData;
import com.velritix.family.model.data.JuanRspData;
import com.velritix.family.model.data.MasterDetail;
import com.velritix.family.model.data.User;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.task.DelMasterTask;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.task.SecurityTimeTask;
import com.velritix.family.task.SendMasterCmdTask;
import com.velritix.family.task.SetAutoDenfenseTask;
import com.velritix.family.task.TransManagerTask;
import com.velritix.family.task.UpdateMasterRemarkTask;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.DateUtil;
import com.velritix.family.util.DialogUtil;
import com.velritix.family.util.IntentUtil;
import com.velritix.family.util.JsonUtil;
import com.velritix.family.util.MLog;
import com.velritix.family.util.TaskUtils;
import com.velritix.family.util.Toaster;
import com.velritix.family.util.Util;
import com.velritix.family.videomonitor.VideoMonitorActivity;
import com.velritix.family.view.ComboSeekBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Handles every clickable row through the single onClick switch on view id, so a new row needs its
 * listener set in bindClickListeners or bindViews and a case added there.
 */
public class SettingNomalActivity extends BaseActivity implements View.OnClickListener {

	
	private View chooseCharacterLayout;
	private TextView characterText;
	
	private TextView masterIdText;
	
	private View masterNameLayout;
	private TextView masterNameText ;
	private View sensorSettingLayout;
	
	private View volumeLayout;
	private ComboSeekBar volumeSeekBar;
	private View sensorLayout;
	
	private TextView wifiText;
	
	private TextView userEnterRemindText;
	private TextView controlDefenceText;
	private TextView memoryExeText;
	
	private TextView sensorText;
	
	/**
	 * These ImageViews show on or off through their selected state; the defence switch's selected
	 * state is also read in onClick to decide the value to request.
	 */
	private ImageView controlDefenceSwitch;
	private View defenceTimeLayout;
	private TextView controlTimeText;
	private TextView controlDefenceStatusText;
	
	private ImageView moveDeteSwitch;
	private ImageView userEnterRemindSwitch;
	private ImageView memoryExeSwitch;
	
	private View controlDefenceLayout;
	private View moveDetectionLayout;
	private View userEnterRemindLayout;
	private View memoryExeLayout;
	private View pSecureLayout;
	
	private View secureLayout;
	private View netConfigLayout;
	
	private View videoManagerLayout;
	
	private View rootView;
	private ImageView blurView;
	/**
	 * Cached master detail shared by all handlers; replaced in updateMasterInfo and
	 * updateCharacter, and written back through AccountUtil.setMasterDetail after each successful
	 * change.
	 */
	private MasterDetail master;	
	/**
	 * Last volume index, 0 to 4, picked on the seek bar.
	 */
	private int volumeLevel = 0 ;
	
	private ScrollView scrollView;
	
	private View skipIcon;
	private View skipCharacterIcon;
	private View skipNetIcon;
	private View skipSensorIcon;
	private View skipControlTimeIcon;
	private View skipSecureIcon;
	
	private TextView secureStatusText;
	
	/**
	 * Taken from the EXTRA_SCROLL_TO_DEFENCE intent extra and cleared after the first scroll, so
	 * the jump happens once per launch.
	 */
	private boolean scrollToDefence;
	
	/**
	 * Whether the current user manages this master; updateMasterInfo uses it to choose between the
	 * editable and the read-only layout.
	 */
	private boolean manager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during setup is printed and reported through MobclickAgent rather than
		// thrown.
		try {
		setContentView(R.layout.act_setting_nomal);
		
		
		// registerUpdateReceiver first removes any existing receiver, so calling it again never
		// leaves two registrations.
		registerUpdateReceiver();
		
		scrollToDefence = getIntent().getBooleanExtra("EXTRA_SCROLL_TO_DEFENCE", false);
		
		// bindViews must run before updateMasterInfo, which writes into the views it looks up;
		// through bindClickListeners it also sets masterNameLayout, sensorSettingLayout and
		// secureLayout, which updateMasterInfo disables for non-managers.
		bindViews();
		updateMasterInfo();
		initTitleBar();
		
		IntentUtil.startNetworkService(getApplicationContext());
		
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}
	
	
	/**
	 * Scrolling happens here rather than in onCreate because on-screen view positions are only
	 * meaningful once the window has been laid out; this callback fires on every focus change, so
	 * the flag limits it to one scroll.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		try {
		scrollToDefenceSection();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}
	
	private void scrollToDefenceSection() {
		if(scrollToDefence){
			int[] location  = new int[2];
        	// The sensor row's screen y is the scroll target; for example a row found 1200 px from
        	// the screen top makes the scroll view scroll to y 1200.
        	sensorLayout.getLocationOnScreen(location);        	
        	int y = location[1];
			scrollView.smoothScrollTo(0, y);
			// Cleared so later focus changes, such as returning from a dialog, do not scroll
			// again.
			scrollToDefence = false;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Clears the blur flag and hides any blurred snapshot left by the last onPause, so the
		// live screen shows again.
		needBlur = false;
		blurView.setVisibility(View.GONE);
		
		MobclickAgent.onEvent(this, "setting_enter");
	}
	
	/**
	 * Set only when the character chooser is opened; onPause then covers the screen with a blurred
	 * copy of rootView.
	 */
	private boolean needBlur ;
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if(needBlur){
			blurBackground();
		}
	}
	
	private void blurBackground(){
		// When Util.getBlurBitmap returns null the blur view stays hidden.
		Bitmap blurBitmap = Util.getBlurBitmap(rootView, getApplicationContext());
		if(blurBitmap != null){
			blurView.setVisibility(View.VISIBLE);
			blurView.setImageBitmap(blurBitmap);
		}
		
	}
	
	/**
	 * Kept so it can be unregistered; null while not registered.
	 */
	private MasterUpdateReceiver receiver ;
	
	private void bindViews(){
		
		videoManagerLayout = findViewById(R.id.layout_video_manager);
		videoManagerLayout.setOnClickListener(this);
		
		moveDeteSwitch = (ImageView)findViewById(R.id.switch_move_dete);
		userEnterRemindSwitch = (ImageView)findViewById(R.id.switch_user_enter_remind);
		memoryExeSwitch = (ImageView)findViewById(R.id.switch_memory_exe);
		volumeSeekBar = (ComboSeekBar)findViewById(R.id.seek_volume);
		// Starts at 0 until updateMasterInfo selects the stored volume.
		volumeSeekBar.setProgress(0);
		netConfigLayout = findViewById(R.id.layout_net_config);		
		masterNameText = (TextView)findViewById(R.id.master_name);
		controlDefenceSwitch = (ImageView)findViewById(R.id.switch_control_defence);
		defenceTimeLayout = findViewById(R.id.layout_defence_time);
		controlTimeText = (TextView)findViewById(R.id.control_time);
		volumeLayout = findViewById(R.id.layout_volume);
		moveDetectionLayout = findViewById(R.id.layout_move_detection);
		userEnterRemindLayout = findViewById(R.id.layout_user_enter_remind);
		memoryExeLayout = findViewById(R.id.layout_memory_exe);
		controlDefenceLayout = findViewById(R.id.layout_control_defence);
		chooseCharacterLayout = findViewById(R.id.layout_choose_character);
		characterText = (TextView)findViewById(R.id.master_character);
		pSecureLayout = findViewById(R.id.layout_p_secure);
		rootView = findViewById(R.id.root_view);
		blurView = (ImageView)findViewById(R.id.blur);
		sensorLayout = findViewById(R.id.layout_sensor);
		wifiText = (TextView)findViewById(R.id.master_wifi);
		controlDefenceStatusText = (TextView)findViewById(R.id.control_defence);
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		skipIcon = findViewById(R.id.icon_skip);
		skipCharacterIcon = findViewById(R.id.icon_skip_character);
		skipNetIcon = findViewById(R.id.icon_skip_net);
		skipSensorIcon = findViewById(R.id.icon_skip_sensor);
		skipSecureIcon = findViewById(R.id.icon_skip_secure);
		
		secureStatusText = (TextView)findViewById(R.id.user_secure);
		sensorText = (TextView)findViewById(R.id.master_sensor);
		
		controlDefenceText = (TextView)findViewById(R.id.text_control_defence);
		userEnterRemindText = (TextView)findViewById(R.id.text_user_enter_remind);
		memoryExeText = (TextView)findViewById(R.id.text_memory_exe);
		masterIdText = (TextView)findViewById(R.id.master_id);
		skipControlTimeIcon = findViewById(R.id.icon_skip_control_time);
		
		
		
		// Five empty labels give the ComboSeekBar five positions, indices 0 to 4, which are the
		// volume levels sent to the device.
		String[] datas = new String[]{"","","","",""};
		List<String> labels = Arrays.asList(datas);
		volumeSeekBar.setAdapter(labels);
		// Tapping a position sends that index straight to the device through changeVolume.
		volumeSeekBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				volumeLevel = position;
				changeVolume(volumeLevel);
				MLog.logd("SettingNomalActivity", "onStopTrackingTouch:" + position);
			}
		});
		volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			private int startProgress;
			private int lastProgress;
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Maps raw progress 0 to 100 onto a level by bands: below 10 gives 0, 16 to 34
				// gives 1, 41 to 59 gives 2, 66 to 84 gives 3, above 85 gives 4, and any other
				// value keeps the 0 set first; for example progress 50 gives 2 and 90 gives 4.
				lastProgress = volumeSeekBar.getProgress();
				int currIndex = volumeSeekBar.getSelection();
				// p is the truncated linear estimate progress times 4 over 100, so 60 gives 2; it
				// is only written to the log beside the banded level.
				int p = (int)((lastProgress * 4.0f) / 100.0f);
				volumeLevel = 0;
				if(lastProgress < 10){
					volumeLevel = 0;
				} else if(lastProgress < 35 && lastProgress > 15){
					volumeLevel = 1;
				} else if(lastProgress < 60 && lastProgress > 40){
					volumeLevel = 2;
				} else if(lastProgress < 85 && lastProgress > 65){
					volumeLevel = 3;
				} else if(lastProgress > 85){
					volumeLevel = 4;
				}
				// The banded level is stored in volumeLevel and logged together with the raw
				// progress, p and the bar's selection.
				MLog.logd("SettingNomalActivity", "onStopTrackingTouch:" + lastProgress + ";p:" + p + ";selection:" + currIndex + ";currVoice:" + volumeLevel);

			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				startProgress = volumeSeekBar.getProgress();
				MLog.logd("SettingNomalActivity", "onStartTrackingTouch:" + startProgress);
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				MLog.logd("SettingNomalActivity", "onProgressChanged:" + volumeSeekBar.getProgress());
			}
		});
		
		
		// The version label joins the app version name with an environment label chosen by whether
		// Base.URL_HOST contains "dev", then fills the R.string.version format.
		TextView versionText = (TextView)findViewById(R.id.version);
		final StringBuilder sb = new StringBuilder();
		String version = getResources().getString(R.string.version,sb.append(Util.getVersionName(this)).append("：版本：").append(Base.URL_HOST.contains("dev")?"开发环境":"测试环境").toString());
		versionText.setText(version);
	
		// Must follow the lookups above because it attaches this activity as listener to the views
		// just found.
		bindClickListeners();
	}
	
	/**
	 * Attaches this activity as click listener and also looks up masterNameLayout,
	 * sensorSettingLayout and secureLayout, which updateMasterInfo needs; the receiver calls it
	 * again on a detail update, which only reassigns the same listeners.
	 */
	private void bindClickListeners(){
		moveDeteSwitch.setOnClickListener(this);
		userEnterRemindSwitch.setOnClickListener(this);
		memoryExeSwitch.setOnClickListener(this);
		netConfigLayout.setOnClickListener(this);
		
		
		masterNameLayout = findViewById(R.id.layout_master_name);
		sensorSettingLayout = findViewById(R.id.layout_sensor_setting);
		
		findViewById(R.id.layout_master_restart).setOnClickListener(this);
		findViewById(R.id.layout_master_logout).setOnClickListener(this);
		findViewById(R.id.layout_master_version).setOnClickListener(this);
		secureLayout = findViewById(R.id.layout_secure);
		controlDefenceSwitch.setOnClickListener(this);
		defenceTimeLayout.setOnClickListener(this);
		chooseCharacterLayout.setOnClickListener(this);
		masterNameLayout.setOnClickListener(this);
		sensorSettingLayout.setOnClickListener(this);
		secureLayout.setOnClickListener(this);
	}
	
	/**
	 * Rereads manager and master from AccountUtil and fills every settings row from them; used at
	 * startup and by the receiver when the detail or online state changes.
	 */
	private void updateMasterInfo(){
		
		manager = AccountUtil.isCurrManager();
		
		master = AccountUtil.getCurrentMaster();
		// The wifi name shows only while the master is online; offline shows the not_wifi string.
		if(master.isOnline()){
			wifiText.setText(master.getWifissid());
		} else {
			wifiText.setText(R.string.not_wifi);
		}
		masterNameText.setText(master.getName());
		
		updateCharacter();
		// getVolume is used directly as a seek bar index, so it is expected in the range 0 to 4.
		volumeSeekBar.setSelection(master.getVolume());		
		if(master.getMoveDetection() == 1){
			//移动侦测；0 - 关闭； 1 - 开启
			moveDeteSwitch.setSelected(true);
		} else {
			moveDeteSwitch.setSelected(false);
		}
		if(master.getUserEnterRemind() == 1){
			//有人进入时； 0 - 关闭； 1 - 开启
			userEnterRemindSwitch.setSelected(true);
		} else {
			userEnterRemindSwitch.setSelected(false);
		}
		
		// Memory extension shows on only when the stored flag equals 1; any other value shows off.
		memoryExeSwitch.setSelected(master.getMemeryExtends() == 1);
		
		boolean open = master.isAutoDenfense();
		
		controlDefenceSwitch.setSelected(open);
		// The defence time row is visible only while auto-defence is on.
		if(open){
			defenceTimeLayout.setVisibility(View.VISIBLE);
		} else {
			defenceTimeLayout.setVisibility(View.GONE);
		}
		ArrayList<GuardTime> guardTimes = master.getGuardTimes();
		// Only the first guard time is shown; a null or empty list leaves whatever text the row
		// already had.
		if(guardTimes != null && guardTimes.isEmpty() == false){
			GuardTime time = guardTimes.get(0);
			String timeStr = DateUtil.getSecTime(time.getStart(), time.getEnd());
			controlTimeText.setText(timeStr); 
		}
		// Puts the device count into the devices_num format, or shows devices_null when the list
		// is null or empty.
		if(master.getDevices() != null && !master.getDevices().isEmpty()){
			sensorText.setText(String.format(getResources().getString(R.string.devices_num), master.getDevices().size()));
		} else {
			sensorText.setText(R.string.devices_null);
		}
		
		masterIdText.setText(getResources().getString(R.string.master_id, master.getId()));
		
		// Insurance codes -1 to 4 each map to a label, with 0 and 1 sharing one label; any other
		// code leaves the text empty.
		String insuranceStatus = "";
		switch (master.getInsurance()) {
		case -1:
			insuranceStatus = "还没有申请";
			break;
		case 0:
			insuranceStatus = "正在审核";
			break;
		case 1:
			insuranceStatus = "正在审核";
			break;
		case 2:
			insuranceStatus = "保单已生效";
			break;
		case 3:
			insuranceStatus = "审核失败";
			break;
		case 4:
			insuranceStatus = "过期";
			break;
		default:
			break;
		}		
		secureStatusText.setText(insuranceStatus);
		// Passing 0 makes handleNetworkState pick the icon from master.isDefense().
		handleNetworkState(0);
		
		// Non-managers: the rows stop taking clicks, switches and arrow icons are hidden, and the
		// defence and user-enter states appear as started or stopped text.
		if(manager == false){
			moveDetectionLayout.setClickable(false);
			userEnterRemindLayout.setClickable(false);
			memoryExeLayout.setClickable(false);
			controlDefenceLayout.setClickable(false);
			chooseCharacterLayout.setClickable(false);
			defenceTimeLayout.setClickable(false);
			
			sensorLayout.setClickable(false);
			pSecureLayout.setClickable(false);
			
			masterNameLayout.setClickable(false);
			sensorSettingLayout.setClickable(false);
			
			secureLayout.setClickable(false);
			
			skipIcon.setVisibility(View.GONE);
			skipCharacterIcon.setVisibility(View.GONE);
			skipSecureIcon.setVisibility(View.GONE);
			skipSensorIcon.setVisibility(View.GONE);
			
			userEnterRemindSwitch.setVisibility(View.GONE);
			memoryExeSwitch.setVisibility(View.GONE);
			controlDefenceSwitch.setVisibility(View.GONE);
			skipControlTimeIcon.setVisibility(View.GONE);
			
			
			controlDefenceText.setVisibility(View.VISIBLE);
			controlDefenceText.setText(open?R.string.started:R.string.stoped);
			
			userEnterRemindText.setVisibility(View.VISIBLE);
			if(master.getUserEnterRemind() == 1){
				//有人进入时； 0 - 关闭； 1 - 开启
				userEnterRemindText.setText(R.string.started);
			} else {
				userEnterRemindText.setText(R.string.stoped);
			}
		} else {
			
			controlDefenceText.setVisibility(View.GONE);
			userEnterRemindText.setVisibility(View.GONE);
			
			skipIcon.setVisibility(View.VISIBLE);
			skipCharacterIcon.setVisibility(View.VISIBLE);
			skipSecureIcon.setVisibility(View.VISIBLE);
			skipSensorIcon.setVisibility(View.VISIBLE);
			
			userEnterRemindSwitch.setVisibility(View.VISIBLE);
			memoryExeSwitch.setVisibility(View.VISIBLE);
			controlDefenceSwitch.setVisibility(View.VISIBLE);
			skipControlTimeIcon.setVisibility(View.VISIBLE);
		}
		
	}
	
	// resId 0 picks the icon from the master's current defence state
	private void handleNetworkState(int resId){
		try {
		Drawable dra = null;
		
		if(resId == 0){
			dra = getResources().getDrawable(master.isDefense()?R.drawable.icon_bufang:R.drawable.icon_chefang); 
		} else {
			dra = getResources().getDrawable(resId); 
		}
		
		// Scales the drawable to two thirds of its minimum size with integer division, so 60 by 60
		// becomes 40 by 40, and places it to the right of the status text with 20 px padding.
		dra.setBounds(0, 0, dra.getMinimumWidth() * 2/3, dra.getMinimumHeight() * 2/3); 
		controlDefenceStatusText.setCompoundDrawablePadding(20);
		controlDefenceStatusText.setCompoundDrawables(null, null, dra, null); 
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}
	
	/**
	 * Reloads master before reading chatLevel so a change stored elsewhere and announced by the
	 * updateSetting broadcast shows up; 0 selects one label and any other value the other.
	 */
	private void updateCharacter() {
		master = AccountUtil.getCurrentMaster();
		characterText.setText(master.getChatLevel()==0?"正经":"逗比");
	}
	
	
	/**
	 * Confirmation dialog showing the master's name; confirming calls restartMaster.
	 */
	private void showRestartMasterDialog() {
		DialogUtil.showRestartMasterDialog(this, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				restartMaster();
			}
		}, master.getName());
	}
	
	/**
	 * Sends a DeviceManager/Shutdown command with restart "true" and timer "0" through
	 * SendMasterCmdTask; the shared progress dialog covers the request, and either outcome only
	 * shows a toast without changing master.
	 */
	private void restartMaster(){
		try {
			
		MobclickAgent.onEvent(this, "setting_restart");
		
		RestartMasterData data = new RestartMasterData();
		data.setMainctl(master.getId());
		data.setRestart("true");
		data.setTimer("0");
		data.setSlient("false");

		JuanHttpMasterCmd cmd = new JuanHttpMasterCmd();
		cmd.setAction("DeviceManager/Shutdown");
		cmd.setData(data);

		// This task is built with GlobalApplication.mApp as its context, while the other tasks
		// here get the activity.
		TaskUtils.execute(new SendMasterCmdTask(
				GlobalApplication.mApp, new OnTaskExecuteListener() {

					@Override
					public void onPreExecute() {
						super.onPreExecute();
						showProgress(R.string.restarting_master);
					}

					@Override
					public void onSucceed(Object result) {

						super.onSucceed(result);

						Toaster.show(R.string.restart_master_sended);
						hideProgress();

					}

					@Override
					public void onFailed(Throwable e) {
						super.onFailed(e);
						Toaster.show(R.string.restart_master_failed);
						hideProgress();
					}
				}), cmd);
		
		
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}

	}
	
	
	/**
	 * Confirming logs the unbind event and calls deleteMaster.
	 */
	private void showDeleteMasterDialog(){
		DialogUtil.showDeleteMasterDialog(this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MobclickAgent.onEvent(SettingNomalActivity.this, "setting_deband");
				deleteMaster();
			}
		}, master.getName());
	}
	
	/**
	 * Unbinds the current master; on success it is removed locally, other screens are told through
	 * sendReceiverMasterUpdate, and the activity finishes.
	 */
	private void deleteMaster(){
		try {
		
		JuanReqData data = new JuanReqData();
		data.setMainctl(master.getId());
		
		TaskUtils.execute(new DelMasterTask(
				this, new OnTaskExecuteListener() {

					@Override
					public void onPreExecute() {
						super.onPreExecute();
						showProgress(R.string.deling_master);
					}

					@Override
					public void onSucceed(Object result) {
						super.onSucceed(result);
						
						hideProgress();

						AccountUtil.deleteMaster(master);
						IntentUtil.sendReceiverMasterUpdate();
						// When no master remains there is nothing to return to, so the QR guide
						// screen is started before finishing.
						if(AccountUtil.getMasterCount() == 0){
							IntentUtil.startGuideScanQrInfoActivity(SettingNomalActivity.this, 3);
									
						}
						finish();
					}

					@Override
					public void onFailed(Throwable e) {
						super.onFailed(e);
						hideProgress();
						Toaster.show(R.string.del_master_failed);
					}

				}), data);
		
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}

	}
	
	/**
	 * Prefills the dialog with the displayed name. A blank or whitespace-only entry only shows a
	 * toast; an entry equal to the current name after trimming sends nothing, so "  Home " against
	 * current "Home" is ignored.
	 */
	private void showRenameDialog(){
		
		final String currentName = masterNameText.getText().toString();
		
		final InputDialog dialog = new InputDialog(
				this);
		try {
		dialog.setTitle(R.string.user_name_dialog_title);
		dialog.setHint(R.string.user_name_dialog_hint);
		dialog.setInput(currentName);
		dialog.setConfirm(R.string.butn_save,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
						String name = dialog.getInputText();
						
						if (TextUtils.isEmpty(name)
								|| TextUtils.isEmpty(name.trim())) {
							Toaster.show(R.string.name_can_not_null);
						} else {
						
							String newName = name.trim();
						
							if(!TextUtils.equals(currentName, newName)){
								renameMaster(newName);
							} 							
						}
					}
				});
		
		dialog.setCancel(R.string.butn_cancel, null);
		dialog.show();
		
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}
	
	
	/**
	 * Sends the new name with UpdateMasterRemarkTask behind its own ProgressView; the label,
	 * master and stored detail change only after success.
	 */
	private void renameMaster(final String newName){
		
		try {
		
		if(!TextUtils.isEmpty(newName)){
		
		UpdateMasterName data = new UpdateMasterName();
		data.setMainctl(master.getId());
		data.setNewname(newName);
		
		TaskUtils.execute(new UpdateMasterRemarkTask(
				this, new OnTaskExecuteListener() {

					// Created along with the listener, so each rename has its own spinner,
					// separate from the shared progressView.
					ProgressView loading = new ProgressView(SettingNomalActivity.this, R.string.updating_name);
					@Override
					public void onPreExecute() {
						super.onPreExecute();
						loading.show();
					}

					@Override
					public void onSucceed(Object result) {
						super.onSucceed(result);
						
						loading.hide();
						masterNameText.setText(newName);
						master.setName(newName);
						AccountUtil.setMasterDetail(master);
						IntentUtil.sendReceiverMasterUpdate();
					}

					@Override
					public void onFailed(Throwable e) {
		               super.onFailed(e);
		               
		               loading.hide();
		               // Codes -302 and -2 get their own messages and return early; any other
		               // failure, including non-API errors, falls through to the generic
		               // update_failed toast.
		               if(e instanceof ApiException){
		            	   int code = ((ApiException)e).getErrorCode();
		            	   if(-302 == code){
		            		   Toaster.show(R.string.update_failed_for_short_two_char);
		            		   return;
		            	   } else if(-2 == code){
		            		   Toaster.show(R.string.update_error);
		            		   return;
		            	   }
		               }		               
		               Toaster.show(R.string.update_failed);
					}

				}), data);
		}
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}

	}
	
	
	/**
	 * Requests the opposite of the stored move detection flag: a stored 1 asks for 0 and anything
	 * else asks for 1. The switch and master change only when the reply parses with result 0.
	 */
	private void toggleMoveDetection(){
		try {
			
		JuanHttpMasterCmd cmd = new JuanHttpMasterCmd();
		final MasterStatusSwitch statusSwitch = new MasterStatusSwitch();
		
		statusSwitch.setMainctl(master.getId());
		if(master.getMoveDetection() == 1){
			//移动侦测；0 - 关闭； 1 - 开启
			statusSwitch.setStatus(0);
		} else {
			statusSwitch.setStatus(1);
		}
		
		cmd.setAction("VideoMaster/moveDetection");
		cmd.setData(statusSwitch);
		
		TaskUtils.execute(new SendMasterCmdTask(
				this, new OnTaskExecuteListener() {

					private ProgressView progress = null;
					
					@Override
					public void onPreExecute() {
						super.onPreExecute();
						if(statusSwitch.getStatus() == 1) {
							progress = new ProgressView(SettingNomalActivity.this, R.string.move_dete_on_loading);
						} else {
							progress = new ProgressView(SettingNomalActivity.this, R.string.move_dete_off_loading);
						}
						progress.show();
					}

					@Override
					public void onSucceed(Object result) {
						super.onSucceed(result);
						try {
							progress.hide();
							
							// The raw result is parsed as JSON; a null parse or a non-zero result
							// goes to onFailed(null), which shows the on or off failure toast for
							// the requested state.
							JuanRspData data = JsonUtil.getObject(result.toString(), JuanRspData.class);
							if(data != null && data.getResult() == 0){
						      if(statusSwitch.getStatus() == 1){
						    	 moveDeteSwitch.setSelected(true);
						    	 master.setMoveDetection(1);
						       } else {
							   moveDeteSwitch.setSelected(false);
							   master.setMoveDetection(0);
						      }
						      AccountUtil.setMasterDetail(master);
						    } else {
						    	onFailed(null);
						    }
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed(Throwable e) {
						super.onFailed(e);
						progress.hide();
						// API errors -2 and -321 show the text from ErrorCodeData; other failures
						// show a message matching whether on or off was requested.
						if(e instanceof ApiException) {
							final ApiException ae = (ApiException)e; 
							if(-2 == ae.getErrorCode()){
		            		   Toaster.show(ErrorCodeData.getErrorMsg(-2));
		            		} else if(-321 == ae.getErrorCode()){
		            		   Toaster.show(ErrorCodeData.getErrorMsg(-321));
		            		} else if(statusSwitch.getStatus() == 1){
							   Toaster.show(R.string.move_dete_on_failed);
						    } else {
							   Toaster.show(R.string.move_dete_off_failed);
						    }
						} else if(statusSwitch.getStatus() == 1){
							Toaster.show(R.string.move_dete_on_failed);
						} 
						else {
							Toaster.show(R.string.move_dete_off_failed);
						}
					}

				}), cmd);
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}

	}
	
	/**
	 * Same flow as toggleMoveDetection but for the user-enter reminder, and on success an
	 * analytics event records whether it was turned on or off.
	 */
	private void toggleUserEnterRemind(){
		
		try {
		
		JuanHttpMasterCmd cmd = new JuanHttpMasterCmd();
		
		final MasterStatusSwitch statusSwitch = new MasterStatusSwitch();
		statusSwitch.setMainctl(master.getId());
		if(master.getUserEnterRemind() == 1){
			//有人进入时； 0 - 关闭； 1 - 开启
			statusSwitch.setStatus(0);
		} else {
			statusSwitch.setStatus(1);
		}
		
		cmd.setAction("VideoMaster/userEnterRemind");
		cmd.setData(statusSwitch);

		TaskUtils.execute(new SendMasterCmdTask(
				this, new OnTaskExecuteListener() {

					private ProgressView progress = null;
					
					@Override
					public void onPreExecute() {
						super.onPreExecute();
						if(statusSwitch.getStatus() == 1) {
							progress = new ProgressView(SettingNomalActivity.this, R.string.user_enter_remind_on_loading);
						} else {
							progress = new ProgressView(SettingNomalActivity.this, R.string.user_enter_remind_off_loading);
						}
						progress.show();
					}

					@Override
					public void onSucceed(Object result) {
						super.onSucceed(result);						
						try {
							progress.hide();
							JuanRspData data = JsonUtil.getObject(result.toString(), JuanRspData.class);
							if(data != null && data.getResult() == 0){
				            if(statusSwitch.getStatus() == 1){
				                 MobclickAgent.onEvent(SettingNomalActivity.this, "setting_videotip_on");
								 userEnterRemindSwitch.setSelected(true);
								 master.setUserEnterRemind(1);
							} else {
								MobclickAgent.onEvent(SettingNomalActivity.this, "setting_videotip_off");
								userEnterRemindSwitch.setSelected(false);
								master.setUserEnterRemind(0);
							}
							AccountUtil.setMasterDetail(master);
					    } else {
					    	onFailed(null);
					    }
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed(Throwable e) {
						super.onFailed(e);
						progress.hide();
						if(e instanceof ApiException) {
							final ApiException ae = (ApiException)e; 
							if(-2 == ae.getErrorCode()){
		            		   Toaster.show(ErrorCodeData.getErrorMsg(-2));
		            		} else if(-321 == ae.getErrorCode()){
		            		   Toaster.show(ErrorCodeData.getErrorMsg(-321));
		            		} else if(statusSwitch.getStatus() == 1){
		       				Toaster.show(R.string.user_enter_remind_on_failed);
		       			} else {
		       				Toaster.show(R.string.user_enter_remind_off_failed);
		       			}
						} 
						else if(statusSwitch.getStatus() == 1){
		       				Toaster.show(R.string.user_enter_remind_on_failed);
		       			} else {
		       				Toaster.show(R.string.user_enter_remind_off_failed);
		       			}
					}

				}), cmd);
		
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}

	}

	/**
	 * Turns auto-defence on or off. On success, enabling shows the time row and works out the live
	 * defence state from the first guard time, while disabling hides the row, shows the off icon
	 * and clears the defence flag; the detail is saved in both cases.
	 */
	private void setControlDefence(final boolean enable){
		try {
			
		ControlDefenceReq req = new ControlDefenceReq();
		
		req.setEnable(enable);
		
		TaskUtils.execute(new SetAutoDenfenseTask(this, new OnTaskExecuteListener() {
			
			ProgressView progress = null;
			@Override
			public void onPreExecute() {
				super.onPreExecute();
				if(enable){
					progress = new ProgressView(SettingNomalActivity.this, R.string.start_control_deefencing);
				} else {
					progress = new ProgressView(SettingNomalActivity.this, R.string.stop_control_deefencing);
				}
				progress.show();
			}
			@Override
			public void onSucceed(Object result) {
				super.onSucceed(result);
				progress.hide();
				controlDefenceSwitch.setSelected(enable);
				master.setAutoDenfense(enable);
				if(enable)
				{
					MobclickAgent.onEvent(SettingNomalActivity.this, "setting_security_on");
					Toaster.show(R.string.start_control_deefence_succ);
					defenceTimeLayout.setVisibility(View.VISIBLE);
					// updateDefenceState checks whether now falls in the guard window, so the icon
					// follows the schedule rather than just the switch.
					ArrayList<GuardTime> guardTimes = master.getGuardTimes();
					updateDefenceState(guardTimes);
				} else {
					MobclickAgent.onEvent(SettingNomalActivity.this, "setting_security_off");
					Toaster.show(R.string.stop_control_deefence_succ);
					defenceTimeLayout.setVisibility(View.GONE);
					handleNetworkState(R.drawable.icon_chefang);
					master.setDefense(false);
				}
				AccountUtil.setMasterDetail(master);
			}
			
			@Override
			public void onFailed(Throwable e) {
				super.onFailed(e);
				progress.hide();
				if(enable)
				{
					Toaster.show(R.string.start_control_deefence_fail);
				} else {
					Toaster.show(R.string.stop_control_deefence_fail);
				}
			}
		}), req);
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
		
	}
	
	/**
	 * Compares the current time with the first guard window through Util.isCurrentTimeSection and
	 * sets master's defence flag and icon from the result; with no guard times it only logs and
	 * leaves the state alone.
	 */
	private void updateDefenceState(ArrayList<GuardTime> guardTimes) {
		if(guardTimes != null && guardTimes.isEmpty() == false){
			GuardTime guardTime = guardTimes.get(0);
			boolean defence = Util.isCurrentTimeSection(DateUtil.getCurrentTime(), guardTime.getStart(), guardTime.getEnd());
			master.setDefense(defence);
			handleNetworkState(defence?R.drawable.icon_bufang:R.drawable.icon_chefang);
		} else {
			MLog.loge("updateLocDefence fail, param is null");
		}
	}
	
	/**
	 * Shows the screen title and a back button that finishes the activity.
	 */
	private void initTitleBar(){
	
		TextView titleView = (TextView)findViewById(R.id.title);
		titleView.setText(R.string.title_setting_nomal);
		titleView.setVisibility(View.VISIBLE);
		
		ImageView butn_left = (ImageView)findViewById(R.id.butn_left);
		butn_left.setImageResource(R.drawable.sel_butn_back);
		butn_left.setVisibility(View.VISIBLE);
		butn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * Unregisters the receiver so it does not outlive the activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterUpdateReceiver();
	}
	
	/**
	 * Logs the chosen level to analytics and sends VoiceServer/changeMasterVolume. The level is
	 * stored in master only after the device accepts it, so a failure leaves the stored volume as
	 * it was.
	 */
	private void changeVolume(final int volume){
		
		try {
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("volume", String.valueOf(volume));
		MobclickAgent.onEvent(this, "setting_volume",map);
		
		JuanHttpMasterCmd cmd = new JuanHttpMasterCmd();
		
		ChangeVolumeData data = new ChangeVolumeData();
		data.setMainctl(master.getId());
		data.setVolume(volume);
		
		cmd.setAction("VoiceServer/changeMasterVolume");
		cmd.setData(data);
		
		TaskUtils.execute(new SendMasterCmdTask(
				this, new OnTaskExecuteListener() {

					@Override
					public void onSucceed(Object result) {
					   super.onSucceed(result);
					   Toaster.show(R.string.update_success);
					   
					   try {
					   master.setVolume(volume);
					   
					   AccountUtil.setMasterDetail(master);
					   } catch (Exception e) {
						   e.printStackTrace();
					   }
					}

					@Override
					public void onFailed(Throwable e) {
						// Same error mapping as the toggles: -2 and -321 use ErrorCodeData text
						// and everything else a generic fail toast; super.onFailed runs last here.
						if(e instanceof ApiException) {
							final ApiException ae = (ApiException)e; 
							if(-2 == ae.getErrorCode()){
		            		   Toaster.show(ErrorCodeData.getErrorMsg(-2));
		            		} else if(-321 == ae.getErrorCode()){
		            		   Toaster.show(ErrorCodeData.getErrorMsg(-321));
		            		} else {
		            			Toaster.show(R.string.update_fail);
		            		}
						} else {
		            		Toaster.show(R.string.update_fail);
		            	}
						super.onFailed(e);
					}

				}), cmd);
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}

	}
	
	/**
	 * Takes the picker's range string, derives start and end through DateUtil and sends them with
	 * SecurityTimeTask. On success it shows the string, replaces the guard list with that single
	 * window, saves the detail and works out the defence state again; an empty string is only
	 * logged.
	 */
	private void setSecurityTime(final String time){
		try {
			
		if(TextUtils.isEmpty(time)){
			Log.e("SettingNomalActivity", "setSecurityTime refused,time is null");
		} else {
			final String startTime = DateUtil.getStartTime(time);
			final String endTime = DateUtil.getDefEndTime(time);
			
			SecurityTimeReq req = new SecurityTimeReq();
			req.setStart(startTime);
			req.setEnd(endTime);
			
			
			TaskUtils.execute(new SecurityTimeTask(getApplicationContext(),new OnTaskExecuteListener(){
				@Override
				public void onSucceed(Object result) {
					super.onSucceed(result);
					Toaster.show(R.string.update_security_time_succ);
					controlTimeText.setText(time);
					// The new list holds one GuardTime, matching the rest of the class, which
					// reads only index 0.
					ArrayList<GuardTime> guardTimes = new ArrayList<GuardTime>();
					GuardTime guardTime = new GuardTime();
					guardTime.setStart(startTime);
					guardTime.setEnd(endTime);
					guardTimes.add(guardTime);
					master.setGuardTimes(guardTimes);
					AccountUtil.setMasterDetail(master);
					updateDefenceState(guardTimes);
				}
				
				@Override
				public void onFailed(Throwable e) {
		           super.onFailed(e);
		           Toaster.show(R.string.update_security_time_fail);
				}
			}), req);
			
		}
		
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}
	
	/**
	 * Dispatches every row and switch click by view id; an exception from a handler is printed and
	 * reported rather than thrown.
	 */
	@Override
	public void onClick(View v) {
		try {
		switch (v.getId()) {
		case R.id.layout_choose_character:
			// Makes onPause blur the screen while the chooser is on top.
			needBlur = true;
			IntentUtil.showChooseCharacterActivity(this, 0);
			break;
		case R.id.layout_master_name:
			showRenameDialog();
			break;
		case R.id.layout_net_config:
			MobclickAgent.onEvent(this, "setting_network");
			ConfigNetworkHelper.getInstance().stepToFirstConifgNetworkStep(this, 2);
			break;
		case R.id.switch_control_defence:
			// Requests the opposite of what the switch shows; the switch itself flips only in the
			// task's onSucceed.
			setControlDefence(controlDefenceSwitch.isSelected() ? false : true);
			break;
		case R.id.layout_sensor_setting:
			IntentUtil.showSensorSettingActivity(this);
			break;
		case R.id.switch_move_dete:
			toggleMoveDetection();
			break;
		case R.id.switch_user_enter_remind:
			toggleUserEnterRemind();
			break;
		case R.id.switch_memory_exe:
			// Memory extension is toggled locally only: no device command is sent, and the flag
			// and switch flip and the detail is saved at once.
			if(master.getMemeryExtends() == 1){
				master.setMemeryExtends(0);
				memoryExeSwitch.setSelected(false);
			} else {
				master.setMemeryExtends(1);
				memoryExeSwitch.setSelected(true);
			}
			
			AccountUtil.setMasterDetail(master);
			break;
		case R.id.layout_defence_time:
			// Prefills the picker with the first guard window if there is one; confirming passes
			// the chosen range to setSecurityTime.
			try {
		    final TimePickerDialog timePicker = new TimePickerDialog(this);
		    ArrayList<GuardTime> guardTimes = master.getGuardTimes();
			if(guardTimes != null && guardTimes.isEmpty() == false){
				GuardTime guardTime = guardTimes.get(0);
				timePicker.setDefault(DateUtil.getSecTime(guardTime.getStart(),guardTime.getEnd()));
			}
			timePicker.setConfirm(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String time = timePicker.getSectionTimeArea();
					setSecurityTime(time);
				}
			});
			timePicker.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.layout_video_manager:
			startActivity(new Intent(v.getContext(), VideoMonitorActivity.class));
			break;
		case R.id.layout_secure:
			IntentUtil.showSecureActivity(this);
			break;
		case R.id.layout_master_restart:
			showRestartMasterDialog();
			break;
		case R.id.layout_master_version:
			startActivity(new Intent(this, SettingAboutActivity.class));
			break;
		case R.id.layout_master_logout:
			
			// A manager with other users must hand management over before unbinding, so they get
			// the transfer dialog; everyone else goes straight to the unbind confirmation.
			if(AccountUtil.isManager() && AccountUtil.getUserNum() > 1){
				showUnbindManagerDialog();
			} else {
			    showDeleteMasterDialog();
			}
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
	 * Lets the manager choose a successor; confirming with nobody chosen shows a toast and keeps
	 * the dialog open.
	 */
	private void showUnbindManagerDialog(){
		final UnbindManagerDialog dialog = new UnbindManagerDialog(this);
		dialog.setTitle(R.string.title_choose_manager);
		dialog.setCancel(R.string.butn_cancel, null);
		dialog.setConfirm(R.string.butn_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int arg1) {

				MobclickAgent.onEvent(SettingNomalActivity.this, "setting_deband");
				
				User tranUser = dialog.getTranUser();
				if (tranUser == null) {
					Toaster.show(R.string.must_choose_manager);
				} else {
					dialog.hide();
					transferManager(tranUser);
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * Transfers management to the chosen user, then on success unbinds the master through
	 * deleteMaster and updates the cached users' manager flags before saving. On error -312 the
	 * trans_filed_for_not_bind toast shows and that user is removed from master's user list.
	 */
	private void transferManager( final User manager) {
		TransManagerReq req = new TransManagerReq();
		req.setOtherid(manager.getUserId());
		
		TaskUtils.execute(new TransManagerTask(this, new OnTaskExecuteListener() {

			@Override
			public void onPreExecute() {
				super.onPreExecute();
				showProgress(R.string.transing_manager);
			}
			@Override
			public void onSucceed(Object result) {
				super.onSucceed(result);
				try {
					Toaster.show(R.string.trans_succussed);
					
					deleteMaster();
					
				   // The current user loses the manager flag and the chosen user gains it; all
				   // other users are left unchanged.
				   for(User user : master.getUsers())
					{

						if (AccountUtil.getUserId().equals(
								user.getUserId())) {

							user.setManager(false);
						} else if (manager.getUserId().equals(user.getUserId())) {
							user.setManager(true);
						}
					}
					AccountUtil.setMasterDetail(master);
					
					
				} catch (Exception e) {
					hideProgress();
					
				}
				
			}

			@Override
			public void onFailed(Throwable e) {
				super.onFailed(e);
				hideProgress();
				ApiException apiException = Util.getApiException(e);
				if(apiException != null && -312 == apiException.getErrorCode()){
					Toaster.show(R.string.trans_filed_for_not_bind);
					removeUser(manager);
				} else {
				    Toaster.show(R.string.trans_filed);
				}
			}
		}), req);
	}
	
	/**
	 * Removes the user from master's list by equals and saves; any failure, including a null list,
	 * is only printed.
	 */
	private void removeUser(User user){
		try {
		ArrayList<User> users = master.getUsers();
		users.remove(user);
		master.setUsers(users);
		AccountUtil.setMasterDetail(master);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shared progress dialog for restart, unbind and transfer; null when none exists, and reset by
	 * its dismiss listener.
	 */
	private ProgressView progressView;
	
	/**
	 * Reuses a dialog that is already showing and only changes its message, so back-to-back tasks
	 * share one dialog; otherwise it creates a new one whose dismissal clears the field.
	 */
	private void showProgress(int resId) {
		if (progressView == null || progressView.isShowing() == false) {
			progressView = new ProgressView(SettingNomalActivity.this,
					resId);

			progressView
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface di) {
							progressView = null;
						}
					});
		}

		progressView.setMessage(resId);
		showProgressIfNeeded();
	}

	private void showProgressIfNeeded() {
		// Shows only when not already showing, so a reused dialog is not shown twice.
		if (progressView != null && progressView.isShowing() == false) {
			progressView.show();
		}
	}

	private void hideProgress() {
		// Does nothing when no dialog exists.
		if (progressView != null) {
			progressView.hide();
		}
	}
	
	/**
	 * Listens for seven app actions; any previous receiver is unregistered first, so repeated
	 * calls keep a single registration.
	 */
	private void registerUpdateReceiver(){
		unregisterUpdateReceiver();
		receiver = new MasterUpdateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velritix.action.receiver.updateMasterDetail");
		filter.addAction("com.velritix.action.receiver.updateSetting");
		filter.addAction("com.velritix.action.receiver.wifiChanged");
		filter.addAction("com.velritix.action.receiver.masterOffline");
		filter.addAction("com.velritix.action.receiver.masterOnline");
		filter.addAction("com.velritix.action.receiver.autoDefenceOn");
		filter.addAction("com.velritix.action.receiver.autoDefenceOFF");
		registerReceiver(receiver, filter);
	}
	
	private void unregisterUpdateReceiver(){
		try {
			// The field is cleared only after a successful unregister; any exception from
			// unregistering is ignored.
			if(receiver != null){
				unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Maps each broadcast action to the refresh it needs: full detail reload, reload on online or
	 * offline, character label, wifi name, or the auto-defence flag and icon.
	 */
	class MasterUpdateReceiver extends BroadcastReceiver {
		private MasterUpdateReceiver() {}

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
			if ("com.velritix.action.receiver.updateMasterDetail".equals(intent
					.getAction())) {
				
				// Looks the layout fields up again before updateMasterInfo, which uses them.
				bindClickListeners();
				
				updateMasterInfo();
			} else if("com.velritix.action.receiver.masterOffline".equals(intent.getAction()) || "com.velritix.action.receiver.masterOnline".equals(intent.getAction())){
				updateMasterInfo();
			} else if("com.velritix.action.receiver.updateSetting".equals(intent.getAction())){
				updateCharacter();
			} else if("com.velritix.action.receiver.wifiChanged".equals(intent.getAction())){
				// An empty or missing SSID extra leaves the current wifi text in place.
				String ssid = intent.getStringExtra("EXTRA_WIFI_SSID");
				if(!TextUtils.isEmpty(ssid)){
					wifiText.setText(ssid);
				}
			} else if("com.velritix.action.receiver.autoDefenceOn".equals(intent.getAction())){
				// Auto-defence broadcasts update and save the flag and set the icon directly,
				// without touching the switch or the time row.
				master.setAutoDenfense(true);
				AccountUtil.setMasterDetail(master);
			    handleNetworkState(R.drawable.icon_bufang);
			} else if("com.velritix.action.receiver.autoDefenceOFF".equals(intent.getAction())){
				master.setAutoDenfense(false);
				AccountUtil.setMasterDetail(master);
				handleNetworkState(R.drawable.icon_chefang);
			}
			} catch (Exception e) {
				e.printStackTrace();
				MobclickAgent.reportError(getApplicationContext(), e);
			}
		}
	}
}
