/*
 * Shows a dialog that slides down from above and, each time it is shown, sends the current master
 * an acceptDevice command so that a sensor being registered can be added. A successful command
 * leaves the dialog open. The close button, the back key and a failed command all slide it out
 * through dismissWithAnimation, which dismisses it and may notify the cancel listener. The
 * dismissing flag makes repeated close requests run only once.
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
import com.velritix.family.model.Device;
import com.velritix.family.model.data.ErrorCodeData;
import com.velritix.family.model.data.JuanHttpMasterCmd;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.task.SendMasterCmdTask;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.TaskUtils;
import com.velritix.family.util.Toaster;

/**
 * 
 * 添加传感器的对话框
 */
@SuppressLint("NewApi")
public class AddSensorDialog extends BaseDialog {

	/**
	 * Once set, later close requests are ignored, so the slide-out and the cancel callback run at
	 * most once.
	 */
	boolean dismissing = false;

	View windowView;
	View layoutView;

	DialogInterface.OnClickListener cancelListener;
	Context context;

	public AddSensorDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public int getContentResourceId() {
		return R.layout.dialog_add_sensor;
	}

	@Override
	public void show() {
		super.show();
		// The accept command is sent on every call to show, right after the dialog appears.
		sendAcceptDeviceRequest();
	}

	@Override
	public void initViews() {
		windowView = findViewById(R.id.window);
		layoutView = findViewById(R.id.layout);

		// Empty click handlers make the backdrop and the panel clickable, so a tap on them does
		// nothing.
		windowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		layoutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// The panel starts one window height above its place and overshoots slightly into position
		// over 500 ms.
		ObjectAnimator layoutAnimator = ObjectAnimator.ofFloat(layoutView,
				"translationY", new float[] { -AppConfig.WINDOW_HEIGHT, 0 });
		layoutAnimator.setInterpolator(new OvershootInterpolator(1f));
		layoutAnimator.setDuration(500);
		layoutAnimator.start();

		/**
		 * 关闭对话框按钮
		 */
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Code 3 notifies the cancel listener only when mDismissIsCancel is set.
				dismissWithAnimation(3);	
			}
		});
	}

	/**
	 * 
	 * (请求接受注册中的传感器)
	 *         
	 *         
	 */
	private void sendAcceptDeviceRequest()
	{
		Device device = new Device();
		// The command is addressed to the currently selected master.
		device.setMainctl(AccountUtil.getCurrentMasterId());

		final JuanHttpMasterCmd juanHttpMasterCmd = new JuanHttpMasterCmd();
		juanHttpMasterCmd.setAction("DeviceManage/acceptDevice");
		juanHttpMasterCmd.setData(device);
		
		TaskUtils.execute(
				new SendMasterCmdTask(context, new OnTaskExecuteListener() {

								@Override
								public void onPreExecute() {
									super.onPreExecute();
								}
						
								@Override
								public void onSucceed(Object result)
								{
									// Success keeps the dialog open, so the user closes it by
									// hand.
									super.onSucceed(result);
								}
						
								@Override
								public void onFailed(Throwable e)
								{
									super.onFailed(e);
						
									// Any failure closes the dialog first, then shows a toast
									// explaining why.
									dismissWithAnimation(3);
						
									if (e instanceof ApiException)
									{
										ApiException apiException = (ApiException) e;
						
										// Codes -2 and -321 show the message ErrorCodeData maps
										// them to. Other API errors and non-API failures show the
										// generic add-failed text.
										if (-2 == apiException.getErrorCode())
										{
											String errorMsg = ErrorCodeData.getErrorMsg(-2);
											Toaster.show(errorMsg);
										}
										else if (-321 == apiException.getErrorCode())
										{
											String errorMsg = ErrorCodeData.getErrorMsg(-321);
											Toaster.show(errorMsg);
										}
										else
										{
											Toaster.show(R.string.add_device_failed);
										}
									}
									else
									{
										Toaster.show(R.string.add_device_failed);
									}
								}
					}),
				new JuanHttpMasterCmd[] { juanHttpMasterCmd });
	}
	/**
	 * 由于在按回退键需要用到动画， 所以覆盖了 同名方法。
	 */
	@Override
	public void onBackPressed() {
		dismissWithAnimation(3);
	}

	/**
	 * 基于动画的dismiss方法，which 为 2 时回调取消监听器
	 */
	private void dismissWithAnimation(final int which) {
		if (dismissing) {
			return;
		}

		this.dismissing = true;

		// Slides the panel down by one window height, pulling back slightly first, before the
		// dialog is dismissed.
		ObjectAnimator layoutAnimator = ObjectAnimator.ofFloat(layoutView,
				"translationY", new float[] { 0, AppConfig.WINDOW_HEIGHT });
		layoutAnimator.setInterpolator(new AnticipateInterpolator(1f));
		layoutAnimator.setDuration(500);
		layoutAnimator.start();

		layoutAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

				// The dialog is dismissed only when the slide-out ends, so the panel stays visible
				// while it moves.
				AddSensorDialog.this.dismiss();

				// Code 2 always notifies the cancel listener. Any other code notifies it only when
				// mDismissIsCancel is true. This class only passes 3.
				if (which == 2) {
					if (cancelListener != null) {
						cancelListener.onClick(AddSensorDialog.this,
								DialogInterface.BUTTON_NEGATIVE);
					}

				} else if (mDismissIsCancel && cancelListener != null) {
					cancelListener.onClick(AddSensorDialog.this,
							DialogInterface.BUTTON_NEGATIVE);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
	}

	/**
	 * 设置取消监听器。
	 * 
	 * @param listener
	 */
	public void setCancel(DialogInterface.OnClickListener listener) {
		this.cancelListener = listener;
	}

	@Override
	public boolean isDismissIsCancel() {
		return mDismissIsCancel;
	}

	@Override
	public void setDismissIsCancel(boolean dismissIsCancel) {
		this.mDismissIsCancel = dismissIsCancel;
	}

}
