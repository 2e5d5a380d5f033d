/*
 * Offers a choice between picking an avatar from the gallery or the camera, through overrides of
 * BaseDialog's layout and view hooks. initViews wires every button, the backdrop and the card
 * itself to onDismiss, and slides the card up from below. onDismiss slides the card down,
 * dismisses, and then tells the matching listener which choice was made, passing 101 or 102 as the
 * which argument.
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
public class UploadAvatarDialog extends BaseDialog {
	
	View overlayView;
	View dialogLayout;
	
	private View cameraButton, galleryButton, cancelButton;
	
	DialogInterface.OnClickListener galleryListener;
	DialogInterface.OnClickListener cameraListener;
	
	/**
	 * Passed as the which argument to the listeners, apart from the DialogInterface button
	 * constants.
	 */
	public static final int DIALOG_CLICK_FROM_GALLERY = 101;
	public static final int DIALOG_CLICK_FROM_CAMERA = 102;
	
	/**
	 * Set by the first onDismiss and never cleared, so later taps during or after the slide-out
	 * are ignored.
	 */
	boolean dismissing = false;
	
	public UploadAvatarDialog(Context context) {
		super(context);
		this.mContext = context;
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}
	
	@Override
	public int getContentResourceId() {
		return R.layout.dialog_upload_avatar;
	}

	@Override
	public void initViews() {
		overlayView = (View)findViewById(R.id.window);
		dialogLayout = (View)findViewById(R.id.layout);
		galleryButton = findViewById(R.id.butn_from_gallery);
		cameraButton = findViewById(R.id.butn_from_camera);
		cancelButton = findViewById(R.id.cancel);
		
		overlayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Code 3 matches neither listener, so it only closes the dialog.
				onDismiss(3);
			}
		});
		
		// Taps on the card background also dismiss.
		dialogLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onDismiss(3);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onDismiss(3);
			}
		});
		galleryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onDismiss(DIALOG_CLICK_FROM_GALLERY);
			}
		});
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onDismiss(DIALOG_CLICK_FROM_CAMERA);
			}
		});
		
		// Slides the card up from one window height below to its place, overshooting slightly.
		ObjectAnimator anim = ObjectAnimator.ofFloat(dialogLayout, "translationY", AppConfig.WINDOW_HEIGHT, 0);
		anim.setInterpolator(new OvershootInterpolator(1.0f));
		anim.setDuration(500);
		anim.start();
	}
	
	@Override
	public void onBackPressed() {
		onDismiss(3);
	}
	
	// values other than the gallery and camera codes just dismiss the dialog
	public void onDismiss(int which){
		if(dismissing){
			return;
		}
		dismissing = true;
		// Drops the card one window height, pulling back briefly before it falls.
		ObjectAnimator anim = ObjectAnimator.ofFloat(dialogLayout, "translationY", 0, AppConfig.WINDOW_HEIGHT);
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
				// The dialog is closed before the listener runs, so the listener acts on an
				// already dismissed dialog.
				UploadAvatarDialog.this.dismiss();
				if(which == DIALOG_CLICK_FROM_GALLERY){
					if(galleryListener != null){
						galleryListener.onClick(UploadAvatarDialog.this, DIALOG_CLICK_FROM_GALLERY);
					}
				}else if(which == DIALOG_CLICK_FROM_CAMERA){
					if(cameraListener != null){
						cameraListener.onClick(UploadAvatarDialog.this, DIALOG_CLICK_FROM_CAMERA);
					}
				}
				
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		});
	}

	public DialogInterface.OnClickListener getFromGalleryListener() {
		return galleryListener;
	}

	/**
	 * Listeners are read only when the slide-out ends, so one set at any point before then is
	 * still called.
	 */
	public void setFromGalleryListener(DialogInterface.OnClickListener galleryListener) {
		this.galleryListener = galleryListener;
	}

	public DialogInterface.OnClickListener getFromCameraListener() {
		return cameraListener;
	}

	public void setFromCameraListener(DialogInterface.OnClickListener cameraListener) {
		this.cameraListener = cameraListener;
	}

}
