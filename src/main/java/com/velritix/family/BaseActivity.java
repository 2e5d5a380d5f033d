/*
 * Base activity for the screens that extend it: it tracks live instances, finishes or prompts
 * screens on app broadcasts, and keeps a no-network flag. onCreate adds the instance to the static
 * runningActivities list and registers the base receiver until onDestroy. onResume registers a
 * second receiver for dialog broadcasts and onPause removes it, so those broadcasts reach only
 * resumed screens. The bind, reject, video and token-timeout prompts appear only in the instance
 * that is last in the list and is not a login-flow screen. Answering a bind request runs a server
 * task, and on success a second task updates the message state.
 */
package com.velritix.family;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.velritix.family.activity.ChooseConfigNetworkModeActivity;
import com.velritix.family.activity.ConfigNetworkActivity;
import com.velritix.family.activity.ConfigNetworkProgressActivity;
import com.velritix.family.activity.ForgetPwdActivity;
import com.velritix.family.activity.GuideOpenMasterSoundwaveActivity;
import com.velritix.family.activity.GuideScanQrInfoActivity;
import com.velritix.family.activity.HomeActivity;
import com.velritix.family.activity.LoginActivity;
import com.velritix.family.activity.RegisterActivity;
import com.velritix.family.activity.RegisterInputVCodeActivity;
import com.velritix.family.activity.SendSoundwaveConfigNetworkActivity;
import com.velritix.family.activity.SplashActivity;
import com.velritix.family.activity.VideoPlayerActivity3;
import com.velritix.family.dialog.CustomDialog;
import com.velritix.family.model.BindMasterAccept;
import com.velritix.family.model.BindMasterReject;
import com.velritix.family.model.Folder;
import com.velritix.family.model.UpdateMsgStateReq;
import com.velritix.family.model.data.ErrorCodeData;
import com.velritix.family.model.data.MsgData;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.task.BindMasterAcceptTask;
import com.velritix.family.task.BindMasterRejectTask;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.task.UpdateMsgStateTask;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.DialogUtil;
import com.velritix.family.util.IntentUtil;
import com.velritix.family.util.MLog;
import com.velritix.family.util.NetworkUtil;
import com.velritix.family.util.TaskUtils;
import com.velritix.family.util.Toaster;
import com.velritix.family.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

/**
 * 基础Activity
 */
public class BaseActivity extends Activity {

	/**
	 * Static list shared by every instance, created lazily by addRunningActivity and null until
	 * the first onCreate. Each instance is moved to the end when added, so the last element is the
	 * most recently created instance, which the dialog branches treat as the foreground screen.
	 */
	private static LinkedList<Activity> runningActivities;
	/**
	 * Registered in onCreate and removed in onDestroy, so it hears finish and navigation
	 * broadcasts for the whole life of the activity.
	 */
	private ActionReceiver baseReceiver;
	/**
	 * Registered in onResume and removed in onPause, so dialog broadcasts are handled only while
	 * this screen is resumed.
	 */
	private ActionReceiver dialogReceiver;
	/**
	 * Stays null unless a subclass calls registInvatedReceiver.
	 */
	private InvitedReceiver invitedReceiver;

	/**
	 * Refreshed from NetworkUtil in onCreate, on every onResume and on each netChanged broadcast.
	 */
	private boolean noNetWork;

	/**
	 * Each dialog field is null when its dialog is not on screen, because its dismiss listener
	 * clears it. The receiver builds a new dialog only when none is showing, so repeated
	 * broadcasts do not stack dialogs.
	 */
	public CustomDialog mRequestVideoDialog;
	public CustomDialog mRequestBindDialog;
	public CustomDialog mRequestRejectDialog;
	public CustomDialog mTokenTimeoutDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A failure here is only printed and the activity still starts; if registering the
		// receiver throws, the instance is also never added to runningActivities.
		try {
			this.registerBaseReceiver();
			addRunningActivity(this);
			int networkState = NetworkUtil.getNetworkState(this);
			handleNetworkState(networkState);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void handleNetworkState(int networkState) {
		// State 2 is the only value treated as no network; any other value clears the flag.
		this.setNoNetWork(networkState == 2);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors the registration in onResume, so a paused screen never opens prompt dialogs.
		this.unregisterDialogReceiver();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		// Removing the instance from the static list stops later broadcasts from reaching it
		// through the list and drops the list's reference to the destroyed activity.
		super.onDestroy();
		try {
			this.unregisterBaseReceiver();
			removeRunningActivity(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering on every resume and re-reading the network state means a screen the user
		// returns to reflects changes made while it was in the background.
		this.registerDialogReceiver();
		onNetWorkHandle();
		MobclickAgent.onResume(this);
	}

	// 判断activity是否在运行
	public boolean checkRunningActivity(Activity activity) {
		// Called before any onCreate, this would dereference a null list, so it relies on at least
		// one instance having been created.
		return runningActivities.contains(activity);
	}

	private void addRunningActivity(Activity activity) {
		if (runningActivities == null) {
			runningActivities = new LinkedList<Activity>();
		}
		// Removing before adding keeps one entry per instance and moves a re-added instance to the
		// end. For example, [Home, A] with A added again stays [Home, A], not [Home, A, A].
		removeRunningActivity(activity);
		runningActivities.add(activity);

	}

	private void removeRunningActivity(Activity activity) {
		if (runningActivities != null && runningActivities.contains(activity)) {
			runningActivities.remove(activity);
		}
	}

	/**
	 * Refreshes the flag, then acts only on two states. State 2 shows the network_disable toast.
	 * State 1 starts the animation update service, but only if AccountUtil holds a non-empty
	 * download cache list. Every other state only updates the flag.
	 */
	protected void onNetWorkHandle() {
		int curNetworkState = NetworkUtil.getNetworkState(this);
		handleNetworkState(curNetworkState);
		
		List<Folder> downloadList = AccountUtil.getAnimDownloadCacheList();

		if (curNetworkState == 2) {
			Toaster.show(R.string.network_disable);
		} else if (curNetworkState == 1
				&& downloadList != null && !downloadList.isEmpty()) {
			// 有待下载的动画缓存时，启动动画更新服务
			IntentUtil.startUpdateAnimService(getApplicationContext());
		}
	}

	/**
	 * 设置基础广播接收者
	 */
	public void registerBaseReceiver() {
		// Unregistering first means a second call replaces the earlier receiver instead of leaving
		// two registered, which would deliver each broadcast twice.
		this.unregisterBaseReceiver();
		this.baseReceiver = new ActionReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velritix.action.showHome");
		filter.addAction("com.velritix.action.FinishActivity");
		filter.addAction("com.velritix.action.FinishHome");
		filter.addAction("com.velritix.action.receiver.netChanged");
		filter.addAction("com.velritix.action.showConfig");
		filter.addAction("com.velritix.action.showLogin");
		filter.addAction("com.velritix.action.finishconfigwork");

		// One ActionReceiver class serves both filters; which actions an instance gets depends on
		// the filter it was registered with.
		this.registerReceiver(this.baseReceiver, filter);
	}

	/**
	 * 取消基础广播接收者
	 */
	public void unregisterBaseReceiver() {
		if (this.baseReceiver != null) {
			this.unregisterReceiver(this.baseReceiver);
			this.baseReceiver = null;
		}
	}

	/**
	 * 设置Dialog广播接收者
	 */
	protected void registerDialogReceiver() {
		// Same replace-before-register step as the base receiver.
		this.unregisterDialogReceiver();

		this.dialogReceiver = new ActionReceiver();
		IntentFilter dialogFilter = new IntentFilter();
		dialogFilter.addAction("com.velritix.action.token.timeout");
		dialogFilter.addAction("com.velritix.action.receiver.macNotBind");
		dialogFilter.addAction("com.velritix.action.receiver.removeMember");
		dialogFilter.addAction("com.velritix.action.receiver.requestBind");
		dialogFilter.addAction("com.velritix.action.receiver.requestReject");
		dialogFilter.addAction("com.velritix.action.receiver.masterSendVideo");

		// From API 33 (TIRAMISU) a receiver registered at runtime is given RECEIVER_NOT_EXPORTED,
		// so only broadcasts from this app reach it; older versions take no flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(this.dialogReceiver, dialogFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(this.dialogReceiver, dialogFilter);
		}
	}

	/**
	 * 取消Dialog广播接收者
	 */
	protected void unregisterDialogReceiver() {
		if (this.dialogReceiver != null) {
			this.unregisterReceiver(this.dialogReceiver);
			this.dialogReceiver = null;
		}
	}

	public boolean isNoNetWork() {
		return noNetWork;
	}

	public void setNoNetWork(boolean noNetWork) {
		this.noNetWork = noNetWork;
	}

	/**
	 * base页面广播接收者
	 */
	class ActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Finishes every tracked instance except HomeActivity ones. Each live instance has
				// its own base receiver, so one broadcast runs this loop once per instance. List
				// entries are removed later, when each finished activity reaches onDestroy.
				if ("com.velritix.action.showHome".equals(intent.getAction())) {
					if (runningActivities != null && !runningActivities.isEmpty()) {
						for (Activity activity : runningActivities) {
							if (!(activity instanceof HomeActivity)) {
								try {
									activity.finish();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				} else if ("com.velritix.action.showLogin".equals(intent.getAction())) {
					// Same sweep, keeping only LoginActivity instances.
					if (runningActivities != null && !runningActivities.isEmpty()) {
						for (Activity activity : runningActivities) {
							if (!(activity instanceof LoginActivity)) {
								try {
									activity.finish();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				} else if ("com.velritix.action.showConfig".equals(intent.getAction())) {
					// Same sweep, keeping only GuideScanQrInfoActivity instances.
					if (runningActivities != null && !runningActivities.isEmpty()) {
						for (Activity activity : runningActivities) {
							if (!(activity instanceof GuideScanQrInfoActivity)) {
								try {
									activity.finish();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				} else if ("com.velritix.action.FinishActivity".equals(intent.getAction())) {
					// 广播关闭所有Activity
					if (runningActivities != null && !runningActivities.isEmpty()) {
						// Unlike the sweeps above, this finishes every tracked instance,
						// HomeActivity included.
						for (Activity activity : runningActivities) {
							try {
								activity.finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} else if ("com.velritix.action.token.timeout".equals(intent.getAction())) {
					// The prompt appears only when this instance is the last list entry and is not
					// a login, register, verification-code, forgot-password or splash screen. For
					// example, with [Home, Settings] and both receivers registered, only Settings
					// shows it.
					if ((runningActivities.indexOf(BaseActivity.this) >= 0) && (runningActivities.indexOf(BaseActivity.this) == (runningActivities.size() - 1))
							&& !(BaseActivity.this instanceof LoginActivity) && !(BaseActivity.this instanceof RegisterActivity)
							&& !(BaseActivity.this instanceof RegisterInputVCodeActivity) && !(BaseActivity.this instanceof ForgetPwdActivity)
							&& !(BaseActivity.this instanceof SplashActivity)) {
						// 如果token过期，提示后，直接返回登录界面
						if (mTokenTimeoutDialog == null || (!mTokenTimeoutDialog.isShowing())) {
							// Session timeout
							if (mTokenTimeoutDialog != null) {
								// A dialog that exists but is no longer showing is cancelled and
								// replaced, so the field always points at the dialog on screen.
								mTokenTimeoutDialog.cancel();
								mTokenTimeoutDialog = null;
							}
							mTokenTimeoutDialog = new CustomDialog(BaseActivity.this);
							mTokenTimeoutDialog.setTitle(R.string.title_notify);
							mTokenTimeoutDialog.setMessage(R.string.token_timeout);
							// One confirm button with no click action; the dismiss listener does
							// the work, so closing the dialog in any way logs out.
							mTokenTimeoutDialog.setOther(getString(R.string.butn_confirm), null);
							mTokenTimeoutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
									// The field is cleared before logout so that a later timeout
									// broadcast can build a fresh dialog.
									mTokenTimeoutDialog = null;
									IntentUtil.logout(BaseActivity.this, true);
								}
							});
							mTokenTimeoutDialog.show();
						}
					}
				} else if ("com.velritix.action.FinishHome".equals(intent.getAction())) {
					// 广播关闭HomeActivity
					for (int i = 0; i < runningActivities.size(); i++) {
						// Only an instance that is a HomeActivity acts, and it finishes itself
						// rather than the list entries.
						if (BaseActivity.this instanceof HomeActivity) {
							try {
								BaseActivity.this.finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} else if ("com.velritix.action.receiver.netChanged".equals(intent.getAction())) {
					// Re-runs the same network check that onResume uses.
					onNetWorkHandle();
				} else if ("com.velritix.action.receiver.macNotBind".equals(intent.getAction())) {
					// Mac not bind
					DialogUtil.showRemoveMemberDialog(BaseActivity.this, ErrorCodeData.getErrorMsg(-312), new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							// Closing the dialog in any way returns to the home screen through
							// IntentUtil.
							IntentUtil.showHomeActivity(BaseActivity.this);
						}
					});
				} else if ("com.velritix.action.receiver.removeMember".equals(intent.getAction())) {
					// Remove member
					String msg = intent.getStringExtra("EXTRA_PUSH_MSG_CONTENT");
					// The text comes from the EXTRA_PUSH_MSG_CONTENT extra. Unlike the bind and
					// video branches, this prompt has no foreground check, so any resumed instance
					// shows it.
					DialogUtil.showRemoveMemberDialog(BaseActivity.this, msg, new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							Intent homeIntent = new Intent(BaseActivity.this, HomeActivity.class);
							// NEW_TASK together with EXCLUDE_FROM_RECENTS is the flag set this
							// launch passes when it opens the home screen after the prompt closes.
							homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							startActivity(homeIntent);
						}
					});
				} else if ("com.velritix.action.receiver.requestBind".equals(intent.getAction())) {
					if ((runningActivities.indexOf(BaseActivity.this) >= 0) && (runningActivities.indexOf(BaseActivity.this) == (runningActivities.size() - 1))
							&& !(BaseActivity.this instanceof LoginActivity) && !(BaseActivity.this instanceof RegisterActivity)
							&& !(BaseActivity.this instanceof RegisterInputVCodeActivity) && !(BaseActivity.this instanceof ForgetPwdActivity)
							&& !(BaseActivity.this instanceof SplashActivity)) {
						// A bind prompt needs the serialized MsgData; without it the branch logs
						// and returns without a dialog.
						final MsgData msgData = (MsgData) intent.getSerializableExtra("EXTRA_MSG_DATA");
						if (msgData == null) {
							MLog.logd("ACTION_BROADCAST_REQUEST_BIND extra msgData is null");
							return;
						}
						if (mRequestBindDialog == null || (!mRequestBindDialog.isShowing())) {
							if (mRequestBindDialog != null) {
								mRequestBindDialog.cancel();
								mRequestBindDialog = null;
							}
							mRequestBindDialog = new CustomDialog(BaseActivity.this);
							mRequestBindDialog.setTitle(R.string.title_notify);
							// The prompt shows the server message content. Its request id and
							// message id are reused later by the accept or reject tasks.
							mRequestBindDialog.setMessage(msgData.getMsg().getContent());
							// Deny and allow both pass the same captured msgData, so the task
							// answers exactly the request shown.
							mRequestBindDialog.setCancel(R.string.req_bind_deny, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									rejectBindRequest(msgData);
								}
							});
							mRequestBindDialog.setConfirm(R.string.req_bind_allow, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									acceptBindRequest(msgData);
								}
							});
							mRequestBindDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
									mRequestBindDialog = null;
								}
							});
							mRequestBindDialog.show();
						}
					}
				} else if ("com.velritix.action.receiver.requestReject".equals(intent.getAction())) {
					// Rejected binding request
					if ((runningActivities.indexOf(BaseActivity.this) >= 0) && (runningActivities.indexOf(BaseActivity.this) == (runningActivities.size() - 1))
							&& !(BaseActivity.this instanceof LoginActivity) && !(BaseActivity.this instanceof RegisterActivity)
							&& !(BaseActivity.this instanceof RegisterInputVCodeActivity) && !(BaseActivity.this instanceof ForgetPwdActivity)
							&& !(BaseActivity.this instanceof SplashActivity)) {
						// An empty or missing title ends the branch, because the title is the
						// whole message of this dialog.
						final String title = intent.getStringExtra("EXTRA_TITLE");
						if (TextUtils.isEmpty(title)) {
							MLog.logd("ACTION_BROADCAST_REQ_REJECT title is null");
							return;
						}
						if (mRequestRejectDialog == null || (!mRequestRejectDialog.isShowing())) {
							// Rejected binding request
							if (mRequestRejectDialog != null) {
								mRequestRejectDialog.cancel();
								mRequestRejectDialog = null;
							}
							mRequestRejectDialog = new CustomDialog(BaseActivity.this);
							mRequestRejectDialog.setTitle(R.string.title_notify);
							mRequestRejectDialog.setMessage(title);
							// One acknowledge button with no action; dismissing only clears the
							// field.
							mRequestRejectDialog.setOther(getString(R.string.butn_iknow), null);
							mRequestRejectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
									mRequestRejectDialog = null;
								}
							});
							mRequestRejectDialog.show();
						}
					}
				} else if ("com.velritix.action.receiver.masterSendVideo".equals(intent.getAction())) {
					// Same foreground gate as the other prompts, plus VideoPlayerActivity3, so no
					// video prompt appears over the player itself.
					if ((runningActivities.indexOf(BaseActivity.this) >= 0) && (runningActivities.indexOf(BaseActivity.this) == (runningActivities.size() - 1))
							&& !(BaseActivity.this instanceof LoginActivity) && !(BaseActivity.this instanceof RegisterActivity)
							&& !(BaseActivity.this instanceof RegisterInputVCodeActivity) && !(BaseActivity.this instanceof ForgetPwdActivity)
							&& !(BaseActivity.this instanceof VideoPlayerActivity3) && !(BaseActivity.this instanceof SplashActivity)) {
						final String LoginTitle = intent.getStringExtra("EXTRA_TITLE");
						// May be null; it is used only in the master check below.
						final String masterId = intent.getStringExtra("EXTRA_MASTER_ID");
						if (TextUtils.isEmpty(LoginTitle)) {
							MLog.logd("ACTION_BROADCAST_MASTER_SEND_VIDEO title is null");
							return;
						}
						if (mRequestVideoDialog == null || (!mRequestVideoDialog.isShowing())) {
							if (mRequestVideoDialog != null) {
								mRequestVideoDialog.cancel();
								mRequestVideoDialog = null;
							}
							mRequestVideoDialog = new CustomDialog(BaseActivity.this);
							mRequestVideoDialog.setTitle(R.string.title_notify);
							mRequestVideoDialog.setMessage(LoginTitle);
							// Cancel has no listener, so it just closes the dialog.
							mRequestVideoDialog.setCancel(R.string.butn_cancel, null);
							mRequestVideoDialog.setConfirm(R.string.butn_accept, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The current master changes only when both ids are non-empty
									// and differ. For example, incoming "b" with current "a" sets
									// "b", while an empty current id is left as it is. The player
									// opens in every case.
									if (!TextUtils.isEmpty(masterId) && !TextUtils.isEmpty(AccountUtil.getCurrentMasterId())) {
										// 发起视频的小主人与当前小主人不一致时，切换当前小主人
										if (!TextUtils.equals(masterId, AccountUtil.getCurrentMasterId())) {
											AccountUtil.setCurrentMasterId(masterId);
										}
									}
									BaseActivity.this.startActivity(new Intent(BaseActivity.this, VideoPlayerActivity3.class));
								}
							});
							mRequestVideoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
									mRequestVideoDialog = null;
								}
							});
							mRequestVideoDialog.show();
						}
					}
				} else if("com.velritix.action.finishconfigwork".equals(intent.getAction())) {
					// Each network-configuration screen in this list finishes itself; every other
					// screen ignores the broadcast.
					if(BaseActivity.this instanceof ConfigNetworkProgressActivity ||
							BaseActivity.this instanceof SendSoundwaveConfigNetworkActivity ||
							BaseActivity.this instanceof GuideOpenMasterSoundwaveActivity ||
							BaseActivity.this instanceof ConfigNetworkActivity ||
							BaseActivity.this instanceof ChooseConfigNetworkModeActivity ||
							BaseActivity.this instanceof GuideScanQrInfoActivity) {
						finish();
					}
				} 
			} catch (Exception e) {
				// Any exception while handling an action is printed, and the receiver returns
				// normally.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends a reject for the request whose id is the message event id. On success it calls
	 * updateMsgState with 161, which sends state 5 to the server.
	 */
	private void rejectBindRequest(final MsgData msgData) {
		BindMasterReject masterReject = new BindMasterReject();
		masterReject.setReqId(msgData.getMsg().getEventId());

		OnTaskExecuteListener listener = new OnTaskExecuteListener() {
			@Override
			public void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			public void onSucceed(Object result) {
				super.onSucceed(result);
				updateMsgState(msgData, 161);
			}

			@Override
			public void onFailed(Throwable result) {
				super.onFailed(result);
				// A null result means the failure carries no API error code, so the generic
				// handle_fail toast is shown.
				ApiException apiException = Util.getApiException(result);
				if (apiException != null) {
					// Error -314 has its own deny text. Other codes show the ErrorCodeData message
					// for that code, or handle_fail when that message is empty.
					if (apiException.getErrorCode() == -314)
						Toaster.show(R.string.handle_fail_deny_aready_bind);
					else {
						if (TextUtils.isEmpty(ErrorCodeData.getErrorMsg(apiException.getErrorCode()))) {
							Toaster.show(R.string.handle_fail);
						} else {
							if(-319 == apiException.getErrorCode()) {
								Toaster.show(ErrorCodeData.getErrorMsg(-319));
							} else {
								Toaster.show(ErrorCodeData.getErrorMsg(apiException.getErrorCode()));
							}
						}
					}
				} else {
					Toaster.show(R.string.handle_fail);
				}
			}
		};

		@SuppressWarnings("unchecked")
		BindMasterRejectTask masterRejectTask = new BindMasterRejectTask(getApplicationContext(), listener);
		TaskUtils.execute(masterRejectTask, masterReject);
	}

	/**
	 * Mirror of rejectBindRequest. It sends an accept for the same request id, and on success
	 * calls updateMsgState with 160, which sends state 4.
	 */
	private void acceptBindRequest(final MsgData msgData) {
		BindMasterAccept masterAccept = new BindMasterAccept();
		masterAccept.setReqId(msgData.getMsg().getEventId());

		OnTaskExecuteListener listener = new OnTaskExecuteListener() {
			@Override
			public void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			public void onSucceed(Object result) {
				super.onSucceed(result);
				updateMsgState(msgData, 160);
			}

			@Override
			public void onFailed(Throwable result) {
				super.onFailed(result);
				ApiException apiException = Util.getApiException(result);
				if (apiException != null) {
					// Error -314 here uses the allow-side text; the rest of the handling matches
					// the reject path.
					if (apiException.getErrorCode() == -314)
						Toaster.show(R.string.handle_fail_allow_aready_bind);
					else {
						if (TextUtils.isEmpty(ErrorCodeData.getErrorMsg(apiException.getErrorCode()))) {
							Toaster.show(R.string.handle_fail);
						} else {
							if(-319 == apiException.getErrorCode()) {
								Toaster.show(ErrorCodeData.getErrorMsg(-319));
							} else {
								Toaster.show(ErrorCodeData.getErrorMsg(apiException.getErrorCode()));
							}
						}
					}
				} else {
					Toaster.show(R.string.handle_fail);
				}
			}
		};

		@SuppressWarnings("unchecked")
		BindMasterAcceptTask masterAcceptTask = new BindMasterAcceptTask(getApplicationContext(), listener);
		TaskUtils.execute(masterAcceptTask, masterAccept);
	}

	/**
	 * Maps the local code to a server state: 160 sends 4, 161 and 162 send 5, and any other value
	 * leaves the state unset on the request. The message id comes from msgData.
	 */
	private void updateMsgState(final MsgData msgData, final int msgState) {
		final UpdateMsgStateReq updateMsgStateReq = new UpdateMsgStateReq();
		if (160 == msgState) {
			// 同意绑定
			updateMsgStateReq.setState(4);
		} else if (161 == msgState) {
			// 拒绝绑定
			updateMsgStateReq.setState(5);
		} else if (162 == msgState) {
			updateMsgStateReq.setState(5);
		}
		// The id must be the message id, not the event id that the accept and reject requests use.
		updateMsgStateReq.setMid(msgData.getMsgId());

		OnTaskExecuteListener listener = new OnTaskExecuteListener() {
			@Override
			public void onSucceed(Object result) {
				super.onSucceed(result);
				Toaster.show(R.string.handle_success);
				MLog.logd("UpdateMsgStateTask onSucceed");
				// After the server update succeeds, the same MsgData object shown in the dialog is
				// marked locally: 160 gives 4, 161 gives 5 and 162 gives 6. So 162 sends 5 but
				// stores 6.
				if(160 == msgState) {
					// 同意绑定
					msgData.getMsg().setUnread(4);
				} else if(161 == msgState) {
					// 拒绝绑定
					msgData.getMsg().setUnread(5);
				} else if(162 == msgState) {
					msgData.getMsg().setUnread(6);
				}
			}

			@Override
			public void onFailed(Throwable result) {
				super.onFailed(result);
				// A failure only toasts and logs; the local message keeps its previous unread
				// value.
				Toaster.show(R.string.handle_fail);
				MLog.logd("UpdateMsgStateTask onFailed");
			}
		};
		@SuppressWarnings("unchecked")
		UpdateMsgStateTask updateMsgStateTask = new UpdateMsgStateTask(getApplicationContext(), listener);
		TaskUtils.execute(updateMsgStateTask, updateMsgStateReq);
	}
	
	/**
	 * Not tied to the lifecycle in this class; a subclass that calls this must pair it with
	 * unRegistInvatedReceiver. Calling it twice replaces the earlier receiver.
	 */
	public void registInvatedReceiver() {
		unRegistInvatedReceiver();
		invitedReceiver = new InvitedReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velritix.action.MasterInvated");
		registerReceiver(invitedReceiver, filter);
	}
	
	public void unRegistInvatedReceiver() {
		if(invitedReceiver != null) {
			unregisterReceiver(invitedReceiver);
			invitedReceiver = null;
		}
	}
	
	/**
	 * Static nested class that holds the activity passed in, not the outer instance.
	 */
	static final class InvitedReceiver extends BroadcastReceiver {
		
		private Activity activity;
		
		public InvitedReceiver(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// When the MasterInvated broadcast arrives, nothing happens while AccountUtil reports
			// zero masters. With one or more, it opens the home screen and then finishes the held
			// activity.
			if(AccountUtil.getMasterCount() > 0 ) {
				IntentUtil.showHomeActivity(activity);
				activity.finish();
			}
		}
	}

}
