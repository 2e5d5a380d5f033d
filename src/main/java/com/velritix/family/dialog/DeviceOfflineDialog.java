/*
 * Shows a slide-in dialog built from the dialog_device_offline layout, with the same title,
 * message and three-button model as the general message dialog but with fixed captions. BaseDialog
 * drives it through getContentResourceId and initViews. The setters store values in fields and
 * update views only once initViews has looked them up. initViews always replaces the confirm and
 * cancel captions with the butn_restart and butn_back strings, so callers supply only listeners
 * for those buttons. Every close path funnels into onDismiss with a reason code, and the matching
 * listener runs once the exit animation ends.
 */
package com.velritix.family.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.velritix.family.AppConfig;
import com.velritix.family.R;

@SuppressLint("NewApi")
public class DeviceOfflineDialog extends BaseDialog {
	/**
	 * Content container animated in and out; a tap on it is swallowed so it does not count as an
	 * outside tap.
	 */
	private View layout;
	private TextView titleView;
	private TextView messageView;
	private Button confirmButton;
	private Button cancelButton;

	private View otherButtonLayout;
	private View normalButtonLayout;
	private TextView otherButton;

	private String title;
	private String message;
	private String confirmText;
	private String cancelText;
	private String otherText;
	private DialogInterface.OnClickListener confirmListener;
	private DialogInterface.OnClickListener cancelListener;
	private DialogInterface.OnClickListener otherListener;

	/**
	 * Guards onDismiss: once true it stays true, so a second tap during the 500 ms exit animation
	 * starts no second animation and no second callback.
	 */
	boolean dismissing = false;

	public DeviceOfflineDialog(Context mContext) {
		super(mContext);
	}

	@Override
	public int getContentResourceId() {
		return R.layout.dialog_device_offline;
	}

	@Override
	public void initViews() {
		layout = findViewById(R.id.layout);
		titleView = ((TextView) findViewById(R.id.title));
		messageView = ((TextView) findViewById(R.id.message));
		confirmButton = ((Button) findViewById(R.id.confirm));
		cancelButton = (Button) findViewById(R.id.cancel);

		normalButtonLayout = (View) findViewById(R.id.layout_nomal_btn);
		otherButtonLayout = findViewById(R.id.layout_other_btn);

		otherButton = ((TextView) findViewById(R.id.butn_other));

		// Overwrites any caption set earlier. For example, setConfirm("OK", l) before show ends
		// with the butn_restart text, while l is kept and still called on confirm.
		cancelText = getContext().getResources().getString(
				R.string.butn_back);
		
		confirmText = getContext().getResources().getString(
				R.string.butn_restart);

		// Applies the fields to the freshly found views; since confirmText and cancelText were
		// just loaded from resources, both buttons are shown unless those strings are empty.
		setTitle(title);
		setMessage(message);
		setConfirm(confirmText, confirmListener);
		setCancel(cancelText, cancelListener);
		setOther(otherText, otherListener);

		// Outside taps close with reason 3, unless the inherited isCannotClose() keeps the dialog
		// open.
		findViewById(R.id.window).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isCannotClose()) {
					onDismiss(3);
				}
			}
		});

		// Swallow clicks on the content so they do not reach the window
		findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// Starts the content one window height above its resting place and lets the overshoot
		// interpolator carry it a little past 0 before it settles.
		ObjectAnimator anim = ObjectAnimator.ofFloat(layout, "translationY",
				-AppConfig.WINDOW_HEIGHT, 0);
		anim.setInterpolator(new OvershootInterpolator(1.0f));
		anim.setDuration(500);
		anim.start();

	}

	/**
	 * Errors from the row views, such as a null row, are caught and ignored.
	 */
	private void showNormalButtons() {
		try {
			otherButtonLayout.setVisibility(View.GONE);
			normalButtonLayout.setVisibility(View.VISIBLE);
		} catch (Exception e) {

		}
	}

	private void showOtherButtons() {
		try {
			otherButtonLayout.setVisibility(View.VISIBLE);
			normalButtonLayout.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}

	/**
	 * Back follows the same rule as an outside tap.
	 */
	@Override
	public void onBackPressed() {
		if (!isCannotClose()) {
			onDismiss(3);
		}
	}

	/**
	 * Reason codes are 1 for confirm, 2 for cancel and 4 for other. Code 3, or any other value,
	 * counts as a plain close and reaches the cancel listener only when mDismissIsCancel is set.
	 * dismiss() is called before any listener runs.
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

				if (reason == 1) {
					if (confirmListener != null) {
						confirmListener.onClick(DeviceOfflineDialog.this,
								DialogInterface.BUTTON_POSITIVE);
					}
				} else if (reason == 2) {
					if (cancelListener != null) {
						cancelListener.onClick(DeviceOfflineDialog.this,
								DialogInterface.BUTTON_NEGATIVE);
					}
				}

				else if (reason == 4) {
					if (otherListener != null) {
						// Reports BUTTON_NEGATIVE, the same which value as cancel.
						otherListener.onClick(DeviceOfflineDialog.this,
								DialogInterface.BUTTON_NEGATIVE);
					}
				}

				else {

					if (mDismissIsCancel) {
						if (cancelListener != null) {
							cancelListener.onClick(DeviceOfflineDialog.this,
									DialogInterface.BUTTON_NEGATIVE);
						}
					}
				}
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
	}

	/**
	 * Because initViews overwrites the caption, text given here appears only when this is called
	 * after show; before show, only the listener survives.
	 */
	public void setConfirm(int text, DialogInterface.OnClickListener listener) {
		setConfirm(getContext().getString(text), listener);
	}

	public void setCancel(int text, DialogInterface.OnClickListener listener) {
		setCancel(getContext().getString(text), listener);
	}
	
	/**
	 * Toggles between the two button rows. Non-empty text shows the other button's row; null or
	 * empty text clears its listener and shows the normal row.
	 */
	public void setOther(String text, DialogInterface.OnClickListener listener){
		this.otherText = text;
		this.otherListener = listener;
		if(this.otherButton != null){
			if(TextUtils.isEmpty(this.otherText)){
				this.otherListener = null;
				otherButton.setOnClickListener(null);
				showNormalButtons();
			}
			else{
				this.otherButton.setText(this.otherText);
				this.otherButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onDismiss(4);
					}
				});
				this.otherButton.setVisibility(View.VISIBLE);
				showOtherButtons();
			}
		}
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getContext().getString(titleId));
	}

	public void setMessage(int msgId) {
		setMessage(getContext().getString(msgId));
	}

	/**
	 * Empty or null text is skipped rather than hiding the title.
	 */
	@Override
	public void setTitle(CharSequence text) {
		if(!TextUtils.isEmpty(text))
			setTitle(text.toString());
	}

	public void setMessage(CharSequence text) {
		if(!TextUtils.isEmpty(text)){
			setMessage(text.toString());
		}
	}

	public void setTitle(String title) {
		this.title = title;
		if (titleView != null) {
			if (TextUtils.isEmpty(this.title)) {
				titleView.setVisibility(View.GONE);
			} else {
				titleView.setText(this.title);
				titleView.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setMessage(String message) {
		this.message = message;
		if (messageView != null) {
			if (TextUtils.isEmpty(this.message)) {
				messageView.setVisibility(View.GONE);
			} else {
				messageView.setText(this.message);
				messageView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Empty text hides the button and clears the listener; otherwise a click routes through
	 * onDismiss(1), so the listener fires only after the exit animation.
	 */
	public void setConfirm(String text, DialogInterface.OnClickListener listener) {
		this.confirmText = text;
		this.confirmListener = listener;
		if (confirmButton != null) {
			if (TextUtils.isEmpty(this.confirmText)) {
				this.confirmListener = null;
				confirmButton.setOnClickListener(null);
				confirmButton.setVisibility(View.GONE);
			} else {
				confirmButton.setText(this.confirmText);
				confirmButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onDismiss(1);
					}
				});
				confirmButton.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setCancel(String text, DialogInterface.OnClickListener listener) {
		this.cancelText = text;
		this.cancelListener = listener;
		if (cancelButton != null) {
			if (TextUtils.isEmpty(this.cancelText)) {
				this.cancelListener = null;
				cancelButton.setOnClickListener(null);
				cancelButton.setVisibility(View.GONE);
			} else {
				cancelButton.setText(this.cancelText);
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onDismiss(2);
					}
				});
				cancelButton.setVisibility(View.VISIBLE);
			}
		}
	}
}
