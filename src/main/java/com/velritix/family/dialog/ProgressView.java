/*
 * Shows a modal loading dialog: a looping frame animation plus a message, with the panel sliding
 * down from above once the views are built. The message is stored at construction and applied in
 * initViews. show starts the frame animation, and hide dismisses the dialog and releases the
 * animation. Back press slides the panel off the bottom and may report a negative click to the
 * cancel listener.
 */
package com.velritix.family.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritix.family.AppConfig;
import com.velritix.family.R;

@SuppressLint("NewApi")
public class ProgressView extends BaseDialog{
	
	View windowView;
	View layoutView;
	TextView messageView;
	ImageView progressImage;
	AnimationDrawable progressAnimation;
	DialogInterface.OnClickListener cancelListener;
	boolean dismissing = false;
	
	String message;
	public ProgressView(Context context, String message) {
		super(context);
		this.message = message;
	}
	
	public ProgressView(Context context, int stringRes) {
		super(context);
        this.message = context.getString(stringRes);
	}
	
	@Override
	public void show() {
		super.show();
		// progressAnimation is null until initViews assigns it and again after hide, so this check
		// guards both cases.
		if(progressAnimation != null){
			progressAnimation.start();
		}
	}
	@Override
	public void hide() {
		super.dismiss();
		if(progressAnimation != null){
			progressAnimation.stop();
			// Clearing the reference means a later show will not restart the animation unless
			// initViews assigns it again.
			progressAnimation = null;
		}
	}
	
	@Override
	public int getContentResourceId() {
		return R.layout.dialog_progress_view;
	}

	@Override
	public void initViews() {
		windowView = findViewById(R.id.window);
		layoutView = findViewById(R.id.layout);
		progressImage = (ImageView) findViewById(R.id.progressView);
		messageView = (TextView) findViewById(R.id.message);
		messageView.setText(message);
		// The image's drawable must be an AnimationDrawable or this cast throws; setOneShot(false)
		// makes it loop until stopped.
		progressAnimation = (AnimationDrawable) progressImage.getDrawable();
		progressAnimation.setOneShot(false);
		// Empty listeners consume taps on the window and panel, so touching the dialog never
		// closes it; only back press does.
		windowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {}
		});
		layoutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {}
		});
		

		ObjectAnimator animator = ObjectAnimator.ofFloat(layoutView, "translationY", - AppConfig.WINDOW_HEIGHT, 0);
		animator.setInterpolator(new OvershootInterpolator(1));
		animator.setDuration(500);
		animator.start();
	}
	
	
	@Override
	public void onBackPressed() {
		animateDismiss(3);
	}

	private void animateDismiss(final int which){
		// The flag is not cleared here, so repeated back presses during the slide start no second
		// animation or callback.
		if(!dismissing){
			dismissing = true;
			ObjectAnimator animator = ObjectAnimator.ofFloat(layoutView, "translationY", 0, AppConfig.WINDOW_HEIGHT);
			animator.setInterpolator(new AnticipateInterpolator(1));
			animator.setDuration(500);
			animator.start();
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					dismiss();
					// which 2 always reports BUTTON_NEGATIVE; any other value, such as the 3 from
					// back press, reports it only when the inherited mDismissIsCancel flag is set.
					if(which == 2){
						if(cancelListener != null){
							cancelListener.onClick(ProgressView.this, DialogInterface.BUTTON_NEGATIVE);
						}
					}else if(mDismissIsCancel){
						if(cancelListener != null){
							cancelListener.onClick(ProgressView.this, DialogInterface.BUTTON_NEGATIVE);
						}
					}
					
				}
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
		}
	}
	
	public void setCancel(DialogInterface.OnClickListener cancelListener){
		this.cancelListener = cancelListener;
	}
	public void setMessage(int stringRes){
		// Before initViews the view is null and the call is silently ignored; the stored message
		// is not changed either.
		if(messageView != null)
        messageView.setText(stringRes);
	}
	public void setMessage(String message){
		if(messageView != null)
		messageView.setText(message);
	}
}
