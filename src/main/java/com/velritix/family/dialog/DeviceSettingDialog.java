/*
 * Presents a sheet of device actions, rename and delete, that slides up from below and slides back
 * down on any choice. The owner flag, fixed at construction, hides both actions for non-owners, so
 * only cancel remains. Each click calls onDismiss with a code. After the exit animation, the
 * rename or delete listener is called with that same code as its which argument, while code 3
 * calls nothing.
 */
package com.velritix.family.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.velritix.family.AppConfig;
import com.velritix.family.R;

@SuppressLint("NewApi")
public class DeviceSettingDialog extends BaseDialog {
	/**
	 * Reason codes passed to onDismiss and forwarded as the which value; they are distinct from
	 * the 3 used for a plain close.
	 */
	public static final int DIALOG_CLICK_CHANGE_NAME = 101;
	public static final int DIALOG_CLICK_DEL_DEVICE = 102;
	
	View windowView;
	View layout;
	DialogInterface.OnClickListener changeNameListener;
	DialogInterface.OnClickListener deleteDeviceListener;
	private View changeNameButton;
	private View deleteDeviceButton;
	private View cancelButton;
	boolean dismissing = false;
	private boolean isOwner;
	
	public DeviceSettingDialog(Context mContext, boolean isOwner) {
		super(mContext);
		this.mContext = mContext;
		this.isOwner = isOwner;
		// Lets back and outside taps cancel.
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	@Override
	public int getContentResourceId() {
		return R.layout.dialog_device_setting_view;
	}

	@Override
	public void initViews() {
		windowView = findViewById(R.id.window);
		layout = findViewById(R.id.layout);
		changeNameButton = findViewById(R.id.change_device_name);
		deleteDeviceButton = findViewById(R.id.delete_device);
		
		if(!isOwner){
			changeNameButton.setVisibility(View.GONE);
			deleteDeviceButton.setVisibility(View.GONE);
		}
		
		cancelButton = findViewById(R.id.cancel);
		
		windowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDismiss(3);
			}
		});
		
		// Unlike the message dialogs, a tap on the content also closes this dialog, with no
		// callback.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDismiss(3);
			}
		});
		
		changeNameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDismiss(DIALOG_CLICK_CHANGE_NAME);
			}
		});
		
		deleteDeviceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDismiss(DIALOG_CLICK_DEL_DEVICE);
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDismiss(3);
			}
		});
		
		// Enters from one window height below, the reverse of the message dialogs, and leaves the
		// same way.
		ObjectAnimator anim = ObjectAnimator.ofFloat(layout, "translationY",
				AppConfig.WINDOW_HEIGHT, 0);
		anim.setInterpolator(new OvershootInterpolator(1.0f));
		anim.setDuration(500);
		anim.start();
	}
	
	@Override
	public void onBackPressed() {
		// Back always closes here; no isCannotClose check is made.
		onDismiss(3);
	}
	
	/**
	 * Once dismissing is set it is never cleared, so only the first choice counts; tapping rename
	 * and then delete within 500 ms, for example, reports only 101.
	 */
	public void onDismiss(final int reason) {
		if (dismissing)
			return;
		dismissing = true;
		ObjectAnimator anim = ObjectAnimator.ofFloat(layout, "translationY", 0,
				AppConfig.WINDOW_HEIGHT);
		anim.setInterpolator(new AnticipateInterpolator(1.0f));
		anim.setDuration(500);
		anim.start();
		anim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				dismiss();
				
				if (reason == DIALOG_CLICK_CHANGE_NAME) {
					if (changeNameListener != null) {
						changeNameListener.onClick(DeviceSettingDialog.this,
								DIALOG_CLICK_CHANGE_NAME);
					}
				}
				
				else if (reason == DIALOG_CLICK_DEL_DEVICE) {
					if (deleteDeviceListener != null) {
						deleteDeviceListener.onClick(DeviceSettingDialog.this,
								DIALOG_CLICK_DEL_DEVICE);
					}
				}
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
	}
	
	/**
	 * Only stores the reference, so it may be called before or after show, up until the exit
	 * animation ends.
	 */
	public void setChangeName(DialogInterface.OnClickListener listener){
		changeNameListener = listener;
	}
	
	public void setDeleteDevice(DialogInterface.OnClickListener listener){
		deleteDeviceListener = listener;
	}
}
