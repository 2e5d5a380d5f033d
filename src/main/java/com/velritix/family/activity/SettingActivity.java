package com.velritix.family.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritix.family.BaseActivity;
import com.velritix.family.R;
import com.velritix.family.model.data.LoginData;
import com.velritix.family.model.data.MasterDetail;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.ImageLoaderUtils;
import com.velritix.family.util.IntentUtil;
import com.velritix.family.util.MLog;
import com.velritix.family.util.MasterFeatureListUtil;
import com.velritix.family.util.Toaster;
import com.velritix.family.view.CustomGalleryViewBase;
import com.velritix.family.view.SelectMasterView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

/**
 * Settings hub. It switches the current master, shows the device count, avatar and unread-message
 * dot, and opens sub-pages.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private View backView, msgCountView;
	private ImageView avatarView;
	private TextView deviceCountView;

	private SelectMasterView masterView;
	private SettingReceiver receiver;

	/**
	 * Created with the activity on the main thread, so this Handler is bound to the main looper.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
		setContentView(R.layout.act_setting);
		registerMasterReceiver();
		bindViews();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	private void bindViews() {
		try{
		backView = findViewById(R.id.back);
		backView.setOnClickListener(this);
		findViewById(R.id.layout_setting_normal).setOnClickListener(this);
		findViewById(R.id.layout_member_manager).setOnClickListener(this);
		findViewById(R.id.layout_message_center).setOnClickListener(this);
		masterView = (SelectMasterView) findViewById(R.id.select_master_view);
		masterView.setSmallIcon(false);
		masterView.setViewBackground(null);
		masterView.setShowOffline(true);
		masterView.setHandler(handler);
		masterView.setOnItemClickLis(new CustomGalleryViewBase.OnItemClickLis() { 
			@Override
			public void onItemClick(View itemView, Object object) {
				selectMaster(itemView, (MasterDetail) object);
			};

			public void selectMaster(View itemView, MasterDetail object) {
				MLog.logd("setCurrentMasterId:" + object.getId());
				// The current id must be stored before refreshMsgCount, which looks up the unread
				// entry by the current master.
				AccountUtil.setCurrentMasterId(object.getId());
				IntentUtil.startNetworkService(getApplicationContext());
				refreshMsgCount();
				MasterFeatureListUtil.getMasterFeatureList(SettingActivity.this, object.getId());
			}

			
		});

		deviceCountView = (TextView) findViewById(R.id.device_count);
		avatarView = (ImageView) findViewById(R.id.user_avatar);
		avatarView.setOnClickListener(this);
		msgCountView = findViewById(R.id.show_msg_count);

		LoginData loginData = AccountUtil.getLoginData();
		// Without login data, neither the avatar nor the master list is filled.
		if (loginData != null) {
			ImageLoaderUtils.displayAvatar(loginData.getAvatar(), avatarView);

			List<MasterDetail> masterDetails = loginData.getMasters();
			// With no masters, the home screen is told to finish, the guide flow is opened with 3,
			// and this page closes.
			if (masterDetails == null || masterDetails.isEmpty()) {
				// 无设备
				IntentUtil.sendReceiverFinishHome();
				IntentUtil.startGuideScanQrInfoActivity(SettingActivity.this, 3);
				finish();
			} else {
				masterView.build(masterDetails);
				deviceCountView.setText(getResources().getString(R.string.master_num, masterDetails.size()));
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		refreshMsgCount();
	}

	/**
	 * 刷新消息中心是否显示小红点
	 */
	private void refreshMsgCount() {
		try {
			Map<String, Integer> map = AccountUtil.getMsgCountMap();

			if (map == null) {
				msgCountView.setVisibility(View.GONE);
			} else {
				// The dot depends on whether an entry exists for the current master, not on its
				// value. A null map, a missing entry or any exception hides it.
				Integer count = map.get(AccountUtil.getCurrentMasterId());
				if (count == null) {
					msgCountView.setVisibility(View.GONE);
				} else {
					msgCountView.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			msgCountView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View arg0) {
		try {
			switch (arg0.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.user_avatar:
				IntentUtil.startSettingUserActivity(SettingActivity.this);
				break;
			case R.id.single_add:
				IntentUtil.startGuideScanQrInfoActivity(SettingActivity.this, 1);
				break;
			case R.id.layout_message_center:
				// Message center, member management and general settings all require the current
				// master to be enabled. Otherwise only a toast is shown.
				if (AccountUtil.isCurrentMasterEnable()) {
					IntentUtil.showMsgCenterActivity(SettingActivity.this);

					Map<String, Integer> map = AccountUtil.getMsgCountMap();
					if (map != null) {
						// Written back only when a map already exists. A null map is never created
						// here.
						map.put(AccountUtil.getCurrentMasterId(), 0);
						AccountUtil.setMsgCountMap(map);
					}

					refreshMsgCount();
				} else {
					Toaster.show(R.string.new_mem_mask_tip);
				}
				break;
			case R.id.layout_member_manager:
				if (AccountUtil.isCurrentMasterEnable()) {
					IntentUtil.startMemberManagerActivity(SettingActivity.this);
				} else {
					Toaster.show(R.string.new_mem_mask_tip);
				}
				break;
			case R.id.layout_setting_normal:
				if (AccountUtil.isCurrentMasterEnable()) {
					IntentUtil.startSettingNomalActivity(SettingActivity.this);
				} else {
					Toaster.show(R.string.new_mem_mask_tip);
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


	@Override
	public void onDestroy() {
		super.onDestroy();
        unregisterMasterReceiver();

	}
	
	private void registerMasterReceiver() {
		if (null != receiver) {
			// Unregisters first so that only one receiver is registered at a time. It pairs with
			// the unregister in onDestroy.
			unregisterMasterReceiver();
		}
		receiver = new SettingReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velritix.action.MasterUpdated");
		filter.addAction("com.velritix.action.UserAvatarUpdated");
		filter.addAction("com.velritix.action.receiver.push.msg");
		filter.addAction("com.velritix.action.receiver.updateMasterDetail");
		filter.addAction("com.velritix.action.receiver.masterOffline");
		registerReceiver(receiver, filter);
	}
	
	private void unregisterMasterReceiver() {
		if (null != receiver) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	class SettingReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if ("com.velritix.action.MasterUpdated".equals(intent.getAction())
						|| "com.velritix.action.MasterInvated".equals(intent.getAction())) { // 网关列表刷新或新增绑定
					List<MasterDetail> masterDetails = AccountUtil.getLoginData().getMasters();
					// Rebuilds both the count text and the gallery from the stored login data.
					deviceCountView.setText(getResources().getString(R.string.master_num, masterDetails.size()));
					masterView.build(masterDetails);
				} else if ("com.velritix.action.UserAvatarUpdated".equals(intent.getAction())) { // 用户头像变更
					LoginData loginData = AccountUtil.getLoginData();
					if (loginData != null) {
						ImageLoaderUtils.displayAvatar(loginData.getAvatar(), avatarView);
					}
				} else if ("com.velritix.action.receiver.push.msg".equals(intent.getAction())) { // 收到新消息
					refreshMsgCount();
				} else if("com.velritix.action.receiver.updateMasterDetail".equals(intent.getAction())
						|| "com.velritix.action.receiver.masterOffline".equals(intent.getAction()) 		// 网关状态改变时刷新在线离线
						|| "com.velritix.action.receiver.masterOnline".equals(intent.getAction())){
					// Online state changes only refresh the existing items. The list itself is not
					// rebuilt.
					masterView.updateOnlineState();						
				}
			} catch (Exception e) {
				e.printStackTrace();
				MobclickAgent.reportError(getApplicationContext(), e);
			}
		}
	}
}
