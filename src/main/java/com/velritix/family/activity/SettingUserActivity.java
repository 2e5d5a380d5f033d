/*
 * Shows and edits the logged-in user's account settings: name, avatar, phone and password entry
 * points, logout, and an app-update indicator. An avatar change is a chain: a picker opens the
 * gallery or camera, onActivityResult rewrites the picked image into a new file and opens a crop
 * screen, the crop result is uploaded with UploadAvatarTask, and the returned server image path is
 * submitted with UpdateAvatarTask before the local account copies change. Receivers registered in
 * onCreate and removed in onDestroy refresh the views after phone or avatar changes and after a
 * manual update check.
 */
package com.velritix.family.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritix.family.BaseActivity;
import com.velritix.family.R;
import com.velritix.family.dialog.InputNameDialog;
import com.velritix.family.dialog.ProgressView;
import com.velritix.family.dialog.UploadAvatarDialog;
import com.velritix.family.model.UpdateAvatar;
import com.velritix.family.model.UpdateReq;
import com.velritix.family.model.UpdateUserName;
import com.velritix.family.model.UploadRsp;
import com.velritix.family.model.data.LoginData;
import com.velritix.family.model.data.MasterDetail;
import com.velritix.family.model.data.User;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.service.CheckUpdateService;
import com.velritix.family.task.CheckUpdateTask;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.task.UpdateAvatarTask;
import com.velritix.family.task.UpdateUserNameTask;
import com.velritix.family.task.UploadAvatarTask;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.BitmapUtil;
import com.velritix.family.util.DialogUtil;
import com.velritix.family.util.FileUtil;
import com.velritix.family.util.ImageLoaderUtils;
import com.velritix.family.util.IntentUtil;
import com.velritix.family.util.MLog;
import com.velritix.family.util.SerialUtil;
import com.velritix.family.util.SharedPreferencesUtil;
import com.velritix.family.util.TaskUtils;
import com.velritix.family.util.Toaster;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class SettingUserActivity extends BaseActivity {

	/**
	 * Registered both system-wide and with LocalBroadcastManager; non-null means both
	 * registrations are live, which unregisterReceivers relies on.
	 */
	private SettingUserActivity.AccountUpdateReceiver accountReceiver;

	View layoutAvatar, layoutUserName, layoutUpdatePhone, layoutUpdatePwd, layoutLogout;

	ImageView avatarView;
	TextView userNameView, phoneView;

	// 从照相机拍照时缓存用图片
	private File photoFile;
	
	/**
	 * Visible only while SharedPreferencesUtil.getNeedUpdate() is true; refreshed in initView,
	 * after checkForUpdate and after a manual check broadcast.
	 */
	private View updateDot;
	
	/**
	 * Created on the first tap of the update row and reused; checkUpdateReceiver dismisses it when
	 * the manual check reports back.
	 */
	private ProgressView progressView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target path saved in onSaveInstanceState, so the camera result
		// branch can still find the photo if the activity was recreated while the camera app was
		// in front.
		if (savedInstanceState != null && savedInstanceState.getString("photo_file") != null) {
			photoFile = new File(savedInstanceState.getString("photo_file"));
		}
		// Any exception during setup is printed and reported through MobclickAgent instead of
		// propagating, and the steps after the failing one do not run.
		try {

			// 设置Activity显示界面
			setContentView(R.layout.act_setting_user);

			// 初始化标题
			initTitleBar();

			initView();
			
			// Must follow initView, because the task callback sets updateDot's visibility.
			checkForUpdate();
			registerReceivers();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * Binds each row to its action and fills name, phone and avatar from the serialized LoginData;
	 * if none is stored, the views keep their layout defaults.
	 */
	public void initView() {
		layoutAvatar = findViewById(R.id.layout_avatar);
		layoutUserName = findViewById(R.id.layout_user_name);
		layoutUpdatePhone = findViewById(R.id.layout_update_phone);
		layoutUpdatePwd = findViewById(R.id.layout_update_pwd);
		layoutLogout = findViewById(R.id.layout_logout);
		avatarView = (ImageView) findViewById(R.id.avatar);
		userNameView = (TextView) findViewById(R.id.user_name);
		phoneView = (TextView) findViewById(R.id.phone);
		updateDot = findViewById(R.id.update_dot);

		layoutAvatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showAvatarPicker();
			}
		});

		layoutUserName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showEditNameDialog();
			}
		});

		layoutUpdatePhone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				IntentUtil.showUpdatePhoneActivity(SettingUserActivity.this);
			}
		});

		layoutUpdatePwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				IntentUtil.showUpdatePwdActivity(SettingUserActivity.this);
			}
		});

		layoutLogout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				confirmLogout();
			}
		});
		
		LoginData loginInfo = SerialUtil.readLoginData();
		if (loginInfo != null) {
			userNameView.setText(loginInfo.getName());
			phoneView.setText(loginInfo.getPhone());
			ImageLoaderUtils.displayAvatar(loginInfo.getAvatar(), avatarView);
		}
		updateDot.setVisibility(SharedPreferencesUtil.getNeedUpdate() ? View.VISIBLE : View.GONE);
		
		// Starts a manual check through CheckUpdateService; the progress view stays up until
		// checkUpdateReceiver gets the done broadcast.
		View v = findViewById(R.id.layout_update);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (progressView == null) {
					progressView = new ProgressView(SettingUserActivity.this, R.string.check_updating);
				}
				progressView.show();
				CheckUpdateService.startManuCheckUpdate(SettingUserActivity.this);
			}
		});
	}

	// 选择头像
	private void showAvatarPicker() {
		final UploadAvatarDialog uploadAvatar = new UploadAvatarDialog(this);

		// 从图库获取头像
		uploadAvatar.setFromGalleryListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 选择系统图库
				IntentUtil.startToMediaActivity(SettingUserActivity.this);
			}
		});

		// 从照相机拍照获取头像
		uploadAvatar.setFromCameraListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface i, int which) {
				// A fresh target file is made for each capture and kept in the field, because the
				// camera branch of onActivityResult reads the path from here rather than from the
				// result intent.
				photoFile = FileUtil.getNewPhotoFile();
				IntentUtil.startToCameraActivity(SettingUserActivity.this, photoFile);
			}
		});

		uploadAvatar.show();
	}

	// 修改真实姓名
	private void showEditNameDialog() {
		// The name now displayed is the baseline: a trimmed input equal to it sends no request.
		final String currentName = userNameView.getText().toString();
		final InputNameDialog dialog = new InputNameDialog(this, currentName, 1);
		dialog.setConfirm(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog2, int which) {
				String name = dialog.getInputName();
				// Null, empty or all-whitespace input only shows a toast; otherwise, for example,
				// "  Ann " is trimmed to "Ann" before comparing and sending.
				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
					Toaster.show(R.string.name_can_not_null);
				} else {
					name = name.trim();
					if (!name.equals(currentName)) {
						updateUserName(name);
					}
				}
			}
		});

		dialog.show();
	}

	/**
	 * The label and local copies change only in onSucceed, so a failed request leaves the old name
	 * shown.
	 */
	protected void updateUserName(final String name) {
		try {
			if (!TextUtils.isEmpty(name)) {
				UpdateUserName upload = new UpdateUserName();
				upload.setName(name);
				TaskUtils.execute(new UpdateUserNameTask(this, new OnTaskExecuteListener() {
					// One progress view per request: shown before execution and hidden on either
					// outcome.
					ProgressView progress = new ProgressView(SettingUserActivity.this, R.string.updating_name);

					@Override
					public void onPreExecute() {
						super.onPreExecute();
						progress.show();
					}

					@Override
					public void onSucceed(Object result) {
						super.onSucceed(result);
						progress.hide();
						saveLocalName(name);
					}

					@Override
					public void onFailed(Throwable e) {
						super.onFailed(e);
						progress.hide();
						// An ApiException with error code -302 gets its own message string; any
						// other failure, including non-API exceptions, gets the generic
						// update_failed text.
						if (e instanceof ApiException && (-302 == ((ApiException) e).getErrorCode())) {
							Toaster.show(R.string.update_failed_for_short_two_char);
						} else {
							Toaster.show(R.string.update_failed);
						}
					}
				}), upload);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == 201 && data != null) {
				// 从系统图库获得数据库后，从数据库获得文件路径并压缩保存到指定位置
				Uri uri = data.getData();
				if (uri != null) {
					try {
						String imgPath = null;
						if (!TextUtils.isEmpty(uri.getAuthority())) {
							Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
							// A null cursor ends handling with no toast.
							if (null == cursor) {
								return;
							}
							try {
								cursor.moveToFirst();
								imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
							} finally {
								cursor.close();
							}
						} else {
							imgPath = uri.getPath();
						}
						
						if(!TextUtils.isEmpty(imgPath) && !FileUtil.allowablePhoto(FileUtil.getFileType(imgPath))) {
							return;
						}
						
						// The picked file is only read: its rotation is measured, it is decoded at
						// 480, rotated by that degree, and recompressed into a new file from
						// getPhotoFilename, which is what the crop screen receives.
						File photoFile = new File(imgPath);
						File photo = FileUtil.getPhotoFilename();
						int degree = BitmapUtil.getBitmapRotation(photoFile);
						Bitmap bitmap = BitmapUtil.decodeFile(photoFile, 480);
						bitmap = BitmapUtil.rotate(bitmap, degree);
						BitmapUtil.compressQuanlity(bitmap, photo);
						// Only the written file is passed on, so the bitmap is recycled at once.
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}

						MLog.logd("gallery photo is " + imgPath);

						IntentUtil.showCropImageActivity(this, photo.toString());
					} catch (Exception e) {
						e.printStackTrace();
						Toaster.show(R.string.upload_avatar_failed);
					}
				}
			} else if (requestCode == 200) {
				// The capture path comes from the photoFile field, set when the camera was
				// launched or restored in onCreate.
				MLog.logd("camera photo is " + photoFile.getAbsolutePath());
				File photoFile = new File(this.photoFile.getAbsolutePath());
				// A file of length 0 holds no capture and is deleted rather than cropped; a
				// non-empty one goes through the same rotate, decode and recompress steps as the
				// gallery branch.
				if (photoFile != null && photoFile.length() > 0) {
					File photo = FileUtil.getPhotoFilename();

					int degree = BitmapUtil.getBitmapRotation(photoFile);

					Bitmap bitmap = BitmapUtil.decodeFile(photoFile, 480);
					bitmap = BitmapUtil.rotate(bitmap, degree);
					BitmapUtil.compressQuanlity(bitmap, photo);
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					IntentUtil.showCropImageActivity(this, photo.toString());
				} else if (photoFile != null) {
					photoFile.delete();
				}
			} else if (requestCode == 202) {
				// The crop screen returns its output path in EXTRA_IMAGE; uploadAvatar does
				// nothing for an empty path.
				String path = data.getStringExtra("EXTRA_IMAGE");
				uploadAvatar(path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * First of two requests: the upload response's image path is handed to updateAvatar with this
	 * same progress view, which stays on screen across both tasks.
	 */
	private void uploadAvatar(final String path) {
		if (!TextUtils.isEmpty(path)) {
			TaskUtils.execute(new UploadAvatarTask(this, new OnTaskExecuteListener() {
				ProgressView progress = new ProgressView(SettingUserActivity.this, R.string.uploading_avatar);

				@Override
				public void onPreExecute() {
					super.onPreExecute();
					progress.show();
				}

				@Override
				public void onSucceed(Object result) {
					super.onSucceed(result);
					try {
						UploadRsp rsp = (UploadRsp) result;
						// A missing response, data object or image path counts as failure through
						// onFailed(null), which hides the progress and shows the toast.
						if (rsp != null && rsp.getData() != null && !TextUtils.isEmpty(rsp.getData().getImg())) {
							updateAvatar(progress, rsp.getData().getImg(), path);
						} else {
							onFailed(null);
						}
					} catch (Exception e) {
						e.printStackTrace();
						onFailed(null);
					}
				}

				@Override
				public void onFailed(Throwable e) {
					super.onFailed(e);
					progress.hide();
					Toaster.show(R.string.upload_avatar_failed);
				}
			}), path);
		}
	}

	/**
	 * Stores the local file path as the login avatar, then broadcasts UserAvatarUpdated, which
	 * AccountUpdateReceiver turns into a reload of avatarView; nothing is sent if no login data
	 * exists.
	 */
	private void saveLoginAvatar(String avatar) {
		try {
			LoginData login = AccountUtil.getLoginData();
			if(login != null) {
				login.setAvatar(avatar);
				AccountUtil.setLoginData(login);
				
				sendBroadcast(new Intent("com.velritix.action.UserAvatarUpdated"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * imgPath is the server path sent in the request, while avatarPath, the local cropped file, is
	 * what gets stored locally. A null progress is replaced by a view of its own.
	 */
	private void updateAvatar(final ProgressView progress, final String imgPath, final String avatarPath) {
		if (!TextUtils.isEmpty(imgPath)) {
			UpdateAvatar upload = new UpdateAvatar();
			upload.setImgPath(imgPath);
			TaskUtils.execute(new UpdateAvatarTask(this, new OnTaskExecuteListener() {
				ProgressView currentDialog = progress;

				@Override
				public void onPreExecute() {
					super.onPreExecute();
					if (progress == null) {
						currentDialog = new ProgressView(SettingUserActivity.this, R.string.updating_avatar);
					}
					currentDialog.show();
				}

				@Override
				public void onSucceed(Object result) {
					super.onSucceed(result);
					currentDialog.hide();
					MasterDetail masterDetail = AccountUtil.getCurrentMaster();
					if (masterDetail != null) {
						ArrayList<User> users = masterDetail.getUsers();
						if (users != null && !users.isEmpty()) {
							User loginUser = AccountUtil.getCurrentUser();
							if (loginUser != null) {
								// Each user whose id matches the current user gets the new avatar,
								// and MasterDetail is saved again. The success toast and login
								// update happen only when a master with a non-empty user list and
								// a current user exist.
								for (User user : users) {
									if (TextUtils.equals(user.getUserId(), loginUser.getUserId())) {
										user.setAvatar(avatarPath);
										masterDetail.setUsers(users);
										AccountUtil.setMasterDetail(masterDetail);
									}
								}
								Toaster.show(R.string.update_avatar_succeed);
								
								saveLoginAvatar(avatarPath);
							}
						}
					}
				}

				@Override
				public void onFailed(Throwable e) {
					super.onFailed(e);
					currentDialog.hide();
					Toaster.show(R.string.update_avatar_failed);
				}
			}), upload);
		}
	}

	// 注销登录
	private void confirmLogout() {
		DialogUtil.showLogoutDialog(this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				IntentUtil.logout(SettingUserActivity.this, false);
			}
		});
	}

	/**
	 * Back arrow finishes the activity; the title shows the user-settings string.
	 */
	private void initTitleBar() {
		ImageView backButn = (ImageView) findViewById(R.id.butn_left);
		backButn.setImageResource(R.drawable.sel_butn_back);
		backButn.setVisibility(View.VISIBLE);
		backButn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(R.string.title_user_setting);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (photoFile != null) {
			outState.putString("photo_file", photoFile.getAbsolutePath());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceivers();
	}

	private void registerReceivers() {
		// Unregistering first means a repeated call does not leave a receiver registered twice.
		unregisterReceivers();

		// One receiver serves two channels: the avatar action arrives through the system-wide
		// registration, matching the sendBroadcast in saveLoginAvatar, and the phone action
		// through LocalBroadcastManager.
		accountReceiver = new AccountUpdateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velritix.action.UserAvatarUpdated");
		registerReceiver(accountReceiver, filter);
		// The new phone comes only from UpdatePhoneActivity, inside the app.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(accountReceiver, new IntentFilter("com.velritix.action.UserPhoneUpdated"));
		
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(checkUpdateReceiver, new IntentFilter("com.velritix.action.receiver.manu_checkupdate_done"));
	}

	private void unregisterReceivers() {
		// Both registrations are removed together, matching registerReceivers, while
		// checkUpdateReceiver is unregistered unconditionally.
		if (accountReceiver != null) {
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(accountReceiver);
			unregisterReceiver(accountReceiver);
			accountReceiver = null;
		}
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(checkUpdateReceiver);
	}

	/**
	 * Updates only the label and LoginData; unlike saveLocalName, the user list in MasterDetail is
	 * left as it is.
	 */
	private void saveLocalPhone(String phone) {
		phoneView.setText(phone);

		LoginData loginInfo = SerialUtil.readLoginData();
		if (loginInfo != null) {
			loginInfo.setPhone(phone);
			AccountUtil.setLoginData(loginInfo);
		}
	}

	/**
	 * Writes the name to the label, to every user in MasterDetail whose id matches the current
	 * user, and to LoginData.
	 */
	private void saveLocalName(String name) {
		userNameView.setText(name);

		LoginData loginInfo = SerialUtil.readLoginData();
		MasterDetail masterDetail = AccountUtil.getCurrentMaster();
		if (masterDetail != null) {
			ArrayList<User> users = masterDetail.getUsers();
			if (users != null && !users.isEmpty()) {
				User loginUser = AccountUtil.getCurrentUser();
				if (loginUser != null) {
					for (User user : users) {
						if (TextUtils.equals(user.getUserId(), loginUser.getUserId())) {
							user.setName(name);
							masterDetail.setUsers(users);
							AccountUtil.setMasterDetail(masterDetail);
						}
					}

				}
				
			}
		}

		if (loginInfo != null) {
			loginInfo.setName(name);
			AccountUtil.setLoginData(loginInfo);
		}
	}

	/**
	 * Inner class so it can reach this activity's views and save methods. Any exception, such as a
	 * null action or missing login data, is caught and reported.
	 */
	class AccountUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals("com.velritix.action.UserPhoneUpdated")) {
					String phone = intent.getStringExtra("EXTRA_PHONE");
					saveLocalPhone(phone);
				} else if (intent.getAction().equals("com.velritix.action.UserAvatarUpdated")) {
					LoginData login = AccountUtil.getLoginData();
					ImageLoaderUtils.displayAvatar(login.getAvatar(), avatarView);
				}
			} catch (Exception e) {
				e.printStackTrace();
				MobclickAgent.reportError(getApplicationContext(), e);
			}
		}
	}
	
	/**
	 * Runs on each onCreate and stores the answer in the need-update flag. The flag turns true
	 * only when "update" is true and url, feature and md5 are all non-empty.
	 */
	private void checkForUpdate() {
        TaskUtils.execute(new CheckUpdateTask(this, new OnTaskExecuteListener() {
            @Override
            public void onSucceed(Object result) {
                try {
                    JSONObject res = (JSONObject) result;
                    boolean needUpdate = res.getBoolean("update");
                    if (needUpdate) {
                        String url = res.getString("url");
                        String json = res.getString("feature");
                        String md5 = res.getString("md5");

                        MLog.logd("SettingUserActivity", "[SettingUserActivity] need update! url:" + url + " json:" + json + " md5:" + md5);

                        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(json) && !TextUtils.isEmpty(md5)) {
                            SharedPreferencesUtil.setNeedUpdate(true);
                        } else {
                            MLog.logd("SettingUserActivity", "[SettingUserActivity] server error ! key string is null!");
                            SharedPreferencesUtil.setNeedUpdate(false);
                        }
                    } else {
                        MLog.logd("SettingUserActivity", "[SettingUserActivity] no need update!");
                        SharedPreferencesUtil.setNeedUpdate(false);
                    }
                    // The dot reads the flag back from SharedPreferencesUtil rather than using
                    // needUpdate.
                    updateDot.setVisibility(SharedPreferencesUtil.getNeedUpdate() ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // A failed request leaves the flag and dot unchanged.
            @Override
            public void onFailed(Throwable e) {
                super.onFailed(e);
            }
        }), new UpdateReq());

    }
	
	/**
	 * Ends a manual check: closes the progress view, then shows the error toast if the broadcast
	 * reports an error, or the no-update toast if the stored flag is false. When an update is
	 * flagged, no toast is shown and only the dot changes.
	 */
	private BroadcastReceiver checkUpdateReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			try {
				if (progressView != null) {
					progressView.dismiss();
				}
				boolean error = intent.getBooleanExtra("extra_manue_checkupdate_error", false);
				boolean needUpdate = SharedPreferencesUtil.getNeedUpdate();
				if(error) {
					Toaster.show(R.string.check_update_error);
				} else if(!needUpdate && !error) {
					Toaster.show(R.string.check_no_need_update);
				}
				updateDot.setVisibility(needUpdate ? View.VISIBLE : View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
				MobclickAgent.reportError(getApplicationContext(), e);
			}
			
		}
	};
}
