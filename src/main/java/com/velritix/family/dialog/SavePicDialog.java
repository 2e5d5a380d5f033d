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

/**
 * Bottom sheet with a "save picture" button and a cancel button. The listener of the tapped
 * button runs after the slide-out and dismiss.
 */
@SuppressLint("NewApi")
public class SavePicDialog extends BaseDialog {

	private View dialogLayout;

	private DialogInterface.OnClickListener savePicListener;
	private DialogInterface.OnClickListener cancelListener;

	boolean dismissing = false;

	public SavePicDialog(Context context) {
		super(context);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	@Override
	public int getContentResourceId() {
		return R.layout.dialog_save_pic_view;
	}

	@Override
	public void initViews() {
		dialogLayout = findViewById(R.id.layout);

		findViewById(R.id.window).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDismiss(3);
			}
		});
		dialogLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		findViewById(R.id.save_pic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDismiss(1);
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDismiss(2);
			}
		});

		// Starts one window height below, so the sheet slides up into view.
		ObjectAnimator anim = ObjectAnimator.ofFloat(dialogLayout, "translationY", AppConfig.WINDOW_HEIGHT, 0);
		anim.setInterpolator(new OvershootInterpolator(1.0f));
		anim.setDuration(500);
		anim.start();
	}

	@Override
	public void onBackPressed() {
		onDismiss(3);
	}

	/**
	 * 1 saves, 2 cancels; other codes call the cancel listener only when mDismissIsCancel is set.
	 */
	private void onDismiss(final int which) {
		if (dismissing) {
			return;
		}
		dismissing = true;
		ObjectAnimator anim = ObjectAnimator.ofFloat(dialogLayout, "translationY", 0, AppConfig.WINDOW_HEIGHT);
		anim.setInterpolator(new AnticipateInterpolator(1.0f));
		anim.setDuration(500);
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
				if (which == 1) {
					if (savePicListener != null) {
						savePicListener.onClick(SavePicDialog.this, DialogInterface.BUTTON_POSITIVE);
					}
				} else if (which == 2 || mDismissIsCancel) {
					if (cancelListener != null) {
						cancelListener.onClick(SavePicDialog.this, DialogInterface.BUTTON_NEGATIVE);
					}
				}
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		anim.start();
	}

	public void setSavePic(DialogInterface.OnClickListener listener) {
		this.savePicListener = listener;
	}

	public void setCancel(DialogInterface.OnClickListener listener) {
		this.cancelListener = listener;
	}
}
