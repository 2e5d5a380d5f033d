package com.velritix.family.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.velritix.family.R;

/**
 * Base of the app's full-screen dialogs. The subclass names its layout and binds its views in
 * initViews, which runs once, on the first show. The layout fills the window, so its outer
 * "window" view takes the taps outside the card.
 */
public abstract class BaseDialog extends Dialog {

	protected Context mContext;

	/**
	 * When set, closing by back or an outside tap also calls the cancel listener.
	 */
	protected boolean mDismissIsCancel = false;

	private boolean cannotClose = false;

	public BaseDialog(Context context) {
		this(context, R.style.NewDialog);
	}

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentResourceId());

		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(layoutParams);

		initViews();
	}

	public abstract int getContentResourceId();

	public abstract void initViews();

	public boolean isDismissIsCancel() {
		return mDismissIsCancel;
	}

	public void setDismissIsCancel(boolean dismissIsCancel) {
		this.mDismissIsCancel = dismissIsCancel;
	}

	public boolean isCannotClose() {
		return cannotClose;
	}

	/**
	 * Marks the dialog as closable only by its buttons: back and outside taps are ignored.
	 */
	public void setCannotClose(boolean cannotClose) {
		this.cannotClose = cannotClose;
	}
}
