/*
 * Shows a slide-in dialog that collects a phone number and invites its owner under the control id
 * passed to the constructor. Confirm checks the number, asks for confirmation in a CustomDialog,
 * and then sendInvite runs InviteUserTask. The task's callbacks show progress and results in a
 * shared NotifyDialog and in toasts. For an unregistered number the SMS app is opened with an
 * invite text, and the dialog stays open. phoneWatcher formats the input as groups of 3, 4 and 4
 * digits and removes the spaces again when characters are deleted.
 */
package com.velritix.family.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;

import com.velritix.family.AppConfig;
import com.velritix.family.R;
import com.velritix.family.model.InviteRspData;
import com.velritix.family.model.InviteUser;
import com.velritix.family.model.data.ErrorCodeData;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.task.InviteUserTask;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.util.TaskUtils;
import com.velritix.family.util.Toaster;
import com.velritix.family.util.Util;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("NewApi")
public class InviteUserDialog extends BaseDialog {

	private View windowView;
	private View dialogLayout;
	private View phoneLayout;
	private EditText phoneInput;
	private Button confirmButton;
	private Button cancelButton;

	private DialogInterface.OnClickListener confirmListener;
	private DialogInterface.OnClickListener cancelListener;

	boolean dismissing = false;
	private String mainCtlId;
	private SucListener successListener;
	/**
	 * The constructor casts the context, so it must be an Activity or construction throws
	 * ClassCastException.
	 */
	private Activity activity;

	public InviteUserDialog(Context context, String mainCtlId) {
		super(context);
		activity = (Activity) context;
		this.mainCtlId = mainCtlId;
	}

	@Override
	public int getContentResourceId() {
		return R.layout.dialog_invite_user;
	}

	@Override
	public void initViews() {
		windowView = findViewById(R.id.window);
		dialogLayout = findViewById(R.id.layout);
		phoneLayout = findViewById(R.id.layout_phone);
		phoneInput = (EditText) findViewById(R.id.phone);
		phoneInput.addTextChangedListener(phoneWatcher);
		phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				// Swaps the frame background so the phone field looks highlighted while it has
				// focus.
				if (b)
					phoneLayout.setBackgroundResource(R.drawable.input_login_selected);
				else {
					phoneLayout.setBackgroundResource(R.drawable.input_login_unselected);
				}
			}
		});
		confirmButton = (Button) findViewById(R.id.confirm);
		cancelButton = (Button) findViewById(R.id.cancel);

		windowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result 3 calls no listener after the animation, so cancelListener is called here
				// directly.
				dismissWithResult(3);
				if (cancelListener != null) {
					cancelListener.onClick(InviteUserDialog.this , DialogInterface.BUTTON_NEGATIVE);
				}
			}
		});
		// Makes the panel clickable so taps inside it are consumed and do not reach windowView and
		// close the dialog.
		dialogLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String phone = phoneInput.getText().toString();
				if (TextUtils.isEmpty(phone)) {
					Toaster.show(R.string.empty_phone);
					return;
				}
				// The value Util.getPhone derives from the typed text must be exactly 11
				// characters long; the raw text may still contain the formatting spaces.
				if (11 != Util.getPhone(phone).length()) {
					Toaster.show(R.string.phone_len_error);
					return;
				}
				CustomDialog dialog = new CustomDialog(mContext);
				dialog.setTitle(R.string.title_notify);
				dialog.setMessage(mContext.getString(R.string.invite_mem_sure, phone));
				dialog.setCancel(R.string.butn_cancel, null);
				dialog.setConfirm(R.string.butn_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// The invite is sent only if the user confirms the second dialog;
						// cancelling it leaves this dialog open for editing.
						sendInvite(phone);
					}
				});
				dialog.show();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissWithResult(3);
			}
		});

		ObjectAnimator animator_0 = ObjectAnimator.ofFloat(dialogLayout, "translationY",
				-AppConfig.WINDOW_HEIGHT, 0f);
		animator_0.setInterpolator(new OvershootInterpolator(1f));
		animator_0.setDuration(500);
		animator_0.start();
	}

	/**
	 * Tracks the length before each edit so onTextChanged can tell whether text was added or
	 * removed.
	 */
	private TextWatcher phoneWatcher = new TextWatcher() {
		private int beforeLength;
		private int currentLength;

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			beforeLength = charSequence.length();
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			String phoneStr = phoneInput.getText().toString();
			if (!TextUtils.isEmpty(phoneStr)) {
				currentLength = phoneStr.length();
				if (currentLength > beforeLength) {
					// When input grows to exactly 11 characters, spaces go in at 3 and 8:
					// "13812345678" becomes "138 1234 5678" (13 characters) with the caret at its
					// end. setText calls this watcher again, but that call sees 13 characters, not
					// 11, so it does not reformat.
					if(11 ==  phoneStr.length())
					{
						String phone = phoneStr.trim();
						if (!TextUtils.isEmpty(phone) && 11==phone.length()) {
							StringBuffer buffer = new StringBuffer(phone);
							buffer.insert(3, " ").insert(8, " ");
							phoneInput.setText(buffer.toString());
							phoneInput.setSelection(13);
						}
					}
				}
				// When input shrinks and still has spaces, the text is replaced with
				// Util.getPhone's result. A deletion starting after index 8 moves the caret back 2
				// and one after index 3 moves it back 1, one per space removed before it. The
				// nested call that setText causes finds no space and changes nothing.
				if (currentLength< beforeLength) {
					String phone = Util.getPhone(phoneStr);
					if (phoneStr.contains(" ")) {
						phoneInput.setText(phone);
						int endSelect = phoneInput.getText().length();
						if (start > 3) {
							if(start > 3 && start <= 8) {
								start = start - 1;
							}
							else if (start > 8) {
								start = start - 2;
							}
							else {
								start = endSelect;
							}
						}
						phoneInput.setSelection(start < 0 ? 0 : start);
					}
				}
			}
		}

		@Override
		public void afterTextChanged(Editable editable) {
		}
	};

	public void setPhoneNum(String phone) {
		// Goes through phoneWatcher, so 11 digits set into an empty field come out formatted;
		// phoneInput exists only after initViews.
		phoneInput.setText(phone);
	}

	private void sendInvite(final String phoneStr) {
		InviteUser user = new InviteUser();
		user.setMainctl(mainCtlId);
		// The task receives the value Util.getPhone derives from the typed text, not the spaced
		// text shown in the field.
		user.setPhone(Util.getPhone(phoneStr));

		MobclickAgent.onEvent(mContext, "member_add_send");
		TaskUtils.execute(new InviteUserTask(activity, new OnTaskExecuteListener() {
			@Override
			public void onPreExecute() {
				super.onPreExecute();
				showNotify(mContext.getString(R.string.inviting_user), R.anim.loading, false);
			}

			@Override
			public void onSucceed(Object data) {
				super.onSucceed(data);
				InviteRspData rspData = (InviteRspData) data;
				if (rspData == null) {
					// Null data is handled like a failure, so the user sees the failed notice and
					// a toast.
					onFailed(new ApiException("data is null"));
					return;
				}
				// An unregistered number cannot be invited directly, so the progress notice is
				// closed and the SMS app opens with the invite text while this dialog stays open.
				if (rspData.getRegist() != null && !rspData.getRegist().isRegisted()) {
					if (notifyDialog != null) {
						notifyDialog.dismiss();
					}
					Toaster.show(R.string.invite_send_sms_tip);
					Util.openSms(Util.getPhone(phoneStr), R.string.invite_content, activity);
				} else {
					// The progress notice is still showing, so showNotify only swaps its icon to
					// success.
					showNotify(mContext.getString(R.string.invite_user_succeed), R.anim.success, false);
					if(successListener!=null){
						successListener.success();
					}
					Toaster.show(R.string.invite_user_succeed);
					dismissWithResult(3);
				}
			}

			@Override
			public void onFailed(Throwable error) {
				super.onFailed(error);
				showNotify(mContext.getString(R.string.invite_user_failed), R.anim.fail, false);
				// A known error code shows its own message; any other failure shows the generic
				// text.
				ApiException exception = Util.getApiException(error);
				if (exception == null) {
					Toaster.show(R.string.invite_user_failed);
					return;
				}
				String errorMsg = ErrorCodeData.getErrorMsg(exception.getErrorCode());
				if (!TextUtils.isEmpty(errorMsg)) {
					Toaster.show(errorMsg);
				} else {
					Toaster.show(R.string.invite_user_failed);
				}
			}
		}), new InviteUser[]{user});
	}

	private NotifyDialog notifyDialog;

	private void showNotify(String msg, final int icon, boolean cancelable) {
		// An existing notice is reused: only its icon and cancelable flag change, and msg is
		// ignored.
		if (notifyDialog != null && notifyDialog.isShowing()) {
			notifyDialog.setNotifyShowView(icon, cancelable);
			return;
		}
		notifyDialog = new NotifyDialog(mContext, msg, null, icon, null, null, cancelable);
		notifyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Clearing the field on dismiss makes the next showNotify create a fresh dialog.
				notifyDialog = null;
			}
		});
		notifyDialog.show();
	}


	@Override
	public void onBackPressed() {
		dismissWithResult(3);
	}

	private void dismissWithResult(final int result) {
		if(!dismissing) {
			// Guards against repeated taps during the 500 ms exit, which would start a second
			// animation.
			dismissing= true;
			ObjectAnimator animator_0 = ObjectAnimator.ofFloat(dialogLayout, "translationY",
					0f,AppConfig.WINDOW_HEIGHT);
			animator_0.setInterpolator(new AnticipateInterpolator(1f));
			animator_0.setDuration(500);
			animator_0.start();
			animator_0.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {
				}

				@Override
				public void onAnimationRepeat(Animator animator) {
				}

				@Override
				public void onAnimationEnd(Animator animator) {
					// Every call in this class passes 3, which skips both listener branches after
					// dismiss.
					dismiss();
					if (result == 1) {
						if (confirmListener != null) {
							confirmListener.onClick(InviteUserDialog.this, DialogInterface.BUTTON_POSITIVE);
						}
					}
					else if(result==2){
						if (cancelListener!=null){
							cancelListener.onClick(InviteUserDialog.this,DialogInterface.BUTTON_NEGATIVE);
						}
					}
				}
				@Override
				public void onAnimationCancel(Animator animator) {
				}
			});
		}
	}

	public void setSucListener(SucListener successListener) {
		this.successListener = successListener;
	}

	/**
	 * Called after an invite to a registered user succeeds, before the dialog slides out.
	 */
	public interface SucListener{
		public void success();
	}
}
