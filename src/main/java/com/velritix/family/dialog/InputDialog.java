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
import android.widget.EditText;
import android.widget.TextView;

import com.velritix.family.AppConfig;
import com.velritix.family.R;
import com.velritix.family.util.Util;

/**
 * Dialog with a title, one text field and a confirm/cancel pair. Setters may be called before
 * show: they store values, and initViews applies them once the views exist. The listeners run
 * after the slide-out, and the typed text stays readable through getInputText.
 */
@SuppressLint("NewApi")
public class InputDialog extends BaseDialog {
	private View layout;
	private TextView titleView;
	private EditText inputView;
	private Button confirmButton;
	private Button cancelButton;

	private String title;
	private String hint;
	private String input;
	private String confirmText;
	private String cancelText;
	private DialogInterface.OnClickListener confirmListener;
	private DialogInterface.OnClickListener cancelListener;

	boolean dismissing = false;

	public InputDialog(Context context) {
		super(context, R.style.NewDialogHaveTitle);
	}

	@Override
	public int getContentResourceId() {
		return R.layout.dialog_input;
	}

	@Override
	public void initViews() {
		layout = findViewById(R.id.layout);
		titleView = (TextView) findViewById(R.id.title);
		inputView = (EditText) findViewById(R.id.input);
		confirmButton = (Button) findViewById(R.id.confirm);
		cancelButton = (Button) findViewById(R.id.cancel);

		Util.setInputFilters(inputView, AppConfig.NAME_MAX_LENGTH);

		setTitle(title);
		setHint(hint);
		setInput(input);
		setConfirm(confirmText, confirmListener);
		setCancel(cancelText, cancelListener);

		// A tap outside the card closes with reason 3.
		findViewById(R.id.window).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDismiss(3);
			}
		});
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		ObjectAnimator anim = ObjectAnimator.ofFloat(layout, "translationY",
				-AppConfig.WINDOW_HEIGHT, 0);
		anim.setInterpolator(new OvershootInterpolator(1.0f));
		anim.setDuration(500);
		anim.start();
	}

	@Override
	public void onBackPressed() {
		onDismiss(3);
	}

	/**
	 * Reason codes: 1 confirm, 2 cancel; anything else calls the cancel listener only when
	 * mDismissIsCancel is set.
	 */
	private void onDismiss(final int reason) {
		if (dismissing)
			return;
		dismissing = true;
		ObjectAnimator anim = ObjectAnimator.ofFloat(layout, "translationY", 0,
				AppConfig.WINDOW_HEIGHT);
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
				layout.setTranslationY(0);
				dismissing = false;
				if (reason == 1) {
					if (confirmListener != null) {
						confirmListener.onClick(InputDialog.this, DialogInterface.BUTTON_POSITIVE);
					}
				} else if (reason == 2 || mDismissIsCancel) {
					if (cancelListener != null) {
						cancelListener.onClick(InputDialog.this, DialogInterface.BUTTON_NEGATIVE);
					}
				}
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		anim.start();
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getContext().getString(titleId));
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

	public void setHint(int hintId) {
		setHint(getContext().getString(hintId));
	}

	public void setHint(String hint) {
		this.hint = hint;
		if (inputView != null) {
			inputView.setHint(this.hint);
		}
	}

	/**
	 * Prefills the field and puts the cursor after the text.
	 */
	public void setInput(String input) {
		this.input = input;
		if (inputView != null) {
			inputView.setText(this.input);
			if (!TextUtils.isEmpty(this.input)) {
				inputView.setSelection(inputView.getText().length());
			}
		}
	}

	/**
	 * The text in the field, or the prefilled value before the views exist.
	 */
	public String getInputText() {
		if (inputView != null) {
			return inputView.getText().toString();
		}
		return input;
	}

	public void setConfirm(int text, DialogInterface.OnClickListener listener) {
		setConfirm(getContext().getString(text), listener);
	}

	public void setCancel(int text, DialogInterface.OnClickListener listener) {
		setCancel(getContext().getString(text), listener);
	}

	public void setConfirm(String text, DialogInterface.OnClickListener listener) {
		this.confirmText = text;
		this.confirmListener = listener;
		if (confirmButton != null) {
			if (TextUtils.isEmpty(this.confirmText)) {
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
