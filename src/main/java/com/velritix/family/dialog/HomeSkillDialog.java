package com.velritix.family.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.velritix.family.AppConfig;
import com.velritix.family.R;

/**
 * Skill tips for the home screen: what the robot can be asked (the rows are in the layout),
 * with a close button.
 */
@SuppressLint("NewApi")
public class HomeSkillDialog extends BaseDialog {

	private View layoutView;

	boolean dismissing = false;

	public HomeSkillDialog(Context context) {
		super(context);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	@Override
	public int getContentResourceId() {
		return R.layout.dialog_home_skill;
	}

	@Override
	public void initViews() {
		layoutView = findViewById(R.id.layout);

		findViewById(R.id.window).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissWithAnimation();
			}
		});
		layoutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		findViewById(R.id.butn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissWithAnimation();
			}
		});

		ObjectAnimator animator = ObjectAnimator.ofFloat(layoutView, "translationY", -AppConfig.WINDOW_HEIGHT, 0);
		animator.setInterpolator(new OvershootInterpolator(1f));
		animator.setDuration(500);
		animator.start();
	}

	@Override
	public void onBackPressed() {
		dismissWithAnimation();
	}

	private void dismissWithAnimation() {
		if (dismissing) {
			return;
		}
		dismissing = true;
		ObjectAnimator animator = ObjectAnimator.ofFloat(layoutView, "translationY", 0, AppConfig.WINDOW_HEIGHT);
		animator.setInterpolator(new AnticipateInterpolator(1f));
		animator.setDuration(500);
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
				dismissing = false;
				layoutView.setTranslationY(0);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		animator.start();
	}
}
