/*
 * Shows the current master's users, minus the current user, as pages in a ViewPager with a row of
 * dot indicators, and lets the caller read the chosen user through getTranUser. Title, button
 * texts and listeners set before onCreate are kept in fields and pushed into the views by
 * initViews; setters called later update the views directly. The card slides in when the views are
 * built, and dismissWithAction slides it out, then dismisses and notifies a listener. show and
 * dismiss skip calls when the owning activity is finishing or the showing state already matches,
 * and swallow any Throwable.
 */
package com.velritix.family.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velritix.family.AppConfig;
import com.velritix.family.R;
import com.velritix.family.adapter.ChangeManagerPagerAdapter;
import com.velritix.family.model.data.User;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.Util;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class UnbindManagerDialog extends Dialog {

	/**
	 * Kept for inflating the dot views in createDot.
	 */
	private Context context;
	private View dialogLayout;
	private TextView titleView;
	private Button confirmButton,cancelButton;
	private ViewPager managerPager;
	private LinearLayout dotsLayout;
	private DialogInterface.OnClickListener confirmListener,cancelListener;
	/**
	 * Title and button texts are cached so that setters called before onCreate can be reapplied in
	 * initViews once the views exist.
	 */
	private String titleText,confirmText,cancelText,messageText,inputText,hintText;
	private ArrayList<User> users;
	private ChangeManagerPagerAdapter pagerAdapter;
	/**
	 * Number of dots that updateDots draws, set once in computeDotCount from the user count.
	 */
	private int dotCount;

	/**
	 * Set on the first dismissWithAction and never cleared, so later dismissal requests on this
	 * instance are ignored.
	 */
	boolean dismissing = false;

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageSelected(int arg0) {
			// Keeps the highlighted dot in step with the page the user swiped to.
			updateDots(arg0);
		}
	};

	public UnbindManagerDialog(Context context) {
		super(context, R.style.NewDialog);
		this.context = context;
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initViews needs the inflated layout, and users must be loaded before
		// setupPager and computeDotCount read them.
		setContentView(R.layout.dialog_unbind_manager);
		initViews();
		users = loadUsers();

		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		// A full-screen window lets the backdrop view fill the screen and catch taps around the
		// card.
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(layoutParams);

		setupPager();
		computeDotCount();
		updateDots(0);
	}

	private void initViews(){
		dialogLayout = findViewById(R.id.layout);
		titleView = (TextView)findViewById(R.id.title);
		confirmButton = (Button)findViewById(R.id.confirm);
		cancelButton = (Button)findViewById(R.id.cancel);	
		managerPager = (ViewPager)findViewById(R.id.change_manager);
		dotsLayout = (LinearLayout)findViewById(R.id.layout_dots);
		
		// Applies whatever text and listeners were set before the views existed; an empty title or
		// button text hides that view.
		setTitle(titleText);
		setConfirm(confirmText, confirmListener);
		setCancel(cancelText, cancelListener);
		
		findViewById(R.id.window).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Code 3 matches neither listener, so a backdrop tap only slides the dialog away.
				dismissWithAction(3);
			}
		});
		// An empty handler makes the card clickable, so taps on it are consumed instead of
		// reaching the backdrop and dismissing.
		findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
			}
		});
		
		// Slides the card down from one window height above its place to its resting position,
		// overshooting slightly.
		ObjectAnimator anim = ObjectAnimator.ofFloat(dialogLayout, "translationY", -AppConfig.WINDOW_HEIGHT, 0);
		anim.setInterpolator(new OvershootInterpolator(1.0f));
		anim.setDuration(500);
		anim.start();
	}
	
	@Override
	public void onBackPressed() {
		dismissWithAction(3);
	}

	// 1 notifies the confirm listener, 2 the cancel listener, anything else just dismisses
	private void dismissWithAction(int which){
		if(dismissing){
			return;
		}
		dismissing = true;
		// Moves the card from its place to one window height below it, pulling back briefly before
		// leaving.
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
				// The dialog is closed first, so the listener runs after the slide-out with the
				// dialog already dismissed.
				UnbindManagerDialog.this.dismiss();
				// Only the cancel button reaches here with a code (2); the confirm button calls
				// its listener directly and leaves the dialog open.
				if(which == 1){
					if(confirmListener != null){
						confirmListener.onClick(UnbindManagerDialog.this, Dialog.BUTTON_POSITIVE);
					}
				}else if(which == 2){
					if(cancelListener != null){
						cancelListener.onClick(UnbindManagerDialog.this, Dialog.BUTTON_NEGATIVE);
					}
				}
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
	}

	/**
	 * Integer overloads resolve a string resource and delegate to the String versions.
	 */
	public void setConfirm(int id,
			DialogInterface.OnClickListener mListener) {
		setConfirm(getContext().getString(id), mListener);
	}

	public void setCancel(int id,
			DialogInterface.OnClickListener mListener) {
		setCancel(getContext().getString(id), mListener);
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getContext().getString(titleId));
	}

	public void setMessage(int titleId) {
		setMessage(getContext().getString(titleId));
	}

	public void setInput(int titleId) {
		setInput(getContext().getString(titleId));
	}

	public void setHint(int titleId) {
		setHint(getContext().getString(titleId));
	}

	@Override
	public void setTitle(CharSequence text) {
		// Empty text is ignored here, so this overload can't hide the title; the String overload
		// below can.
		if (!TextUtils.isEmpty(text))
			setTitle(text.toString());
	}

	public void setMessage(CharSequence text) {
		if (!TextUtils.isEmpty(text))
			this.messageText = text.toString();
	}

	public void setInput(CharSequence text) {
		if (!TextUtils.isEmpty(text))
			this.inputText = text.toString();
	}

	public void setHint(CharSequence text) {
		if (!TextUtils.isEmpty(text))
			this.hintText = text.toString();
	}

	/**
	 * Stores the title and, once views exist, hides the title view for empty text or shows the
	 * text otherwise.
	 */
	public void setTitle(String title) {
		this.titleText = title;
		if (titleView != null) {
			if (TextUtils.isEmpty(titleText))
				titleView.setVisibility(View.GONE);
			else {
				titleView.setText(titleText);
				titleView.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setConfirm(String title,
			DialogInterface.OnClickListener mListener) {
		this.confirmText = title;
		this.confirmListener = mListener;
		if (confirmButton != null) {
			// Empty text drops the listener as well as hiding the button, so a button with no
			// label never fires.
			if (TextUtils.isEmpty(confirmText)) {
				confirmListener = null;
				confirmButton.setOnClickListener(null);
				confirmButton.setVisibility(View.GONE);
			} else {
				confirmButton.setText(confirmText);
				confirmButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirming calls the listener without dismissing; closing is left to the
						// listener.
						if (confirmListener != null){
							confirmListener.onClick(UnbindManagerDialog.this, Dialog.BUTTON_POSITIVE);
						}
					}
				});
				confirmButton.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setCancel(String title,
			DialogInterface.OnClickListener mListener) {
		this.cancelText = title;
		this.cancelListener = mListener;
		if (cancelButton != null) {
			if (TextUtils.isEmpty(cancelText)) {
				cancelListener = null;
				cancelButton.setOnClickListener(null);
				cancelButton.setVisibility(View.GONE);
			} else {
				cancelButton.setText(cancelText);
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel goes through the slide-out, so cancelListener fires only after
						// the animation ends and the dialog is dismissed.
						dismissWithAction(2);
					}
				});
				cancelButton.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Needs users loaded first; the adapter is built from that list.
	 */
	private void setupPager(){
		pagerAdapter = new ChangeManagerPagerAdapter(getContext(), users);
		managerPager.setAdapter(pagerAdapter);
		managerPager.setOnPageChangeListener(pageChangeListener);
	}
	
	public User getTranUser(){
		// Returns null until onCreate has built the adapter.
		return pagerAdapter==null?null:pagerAdapter.getTranUser();
	}
	
	private void computeDotCount(){
		// The dot count comes from Util.getCeilNum applied to the number of listed users and 2.
		dotCount = Util.getCeilNum(users.size(), 2);
	}
	
	private void updateDots(int selected){
		// Clears and rebuilds every dot on each call, marking only the one whose index equals
		// selected.
		dotsLayout.removeAllViews();
		View item = null;
		for(int i=0;i<dotCount;i++){
			if(selected == i){
				item = createDot(true);
			}else{
				item = createDot(false);
			}
			dotsLayout.addView(item);
		}
	}
	
	private View createDot(boolean selected){
		// Inflated with no parent, so the dot takes default layout params when added to
		// dotsLayout.
		View dot = LayoutInflater.from(context).inflate(R.layout.item_dot, null);
		ImageView image = (ImageView)dot.findViewById(R.id.dot);
		if(selected){
			image.setImageResource(R.drawable.dot_selected);
		}else{
			image.setImageResource(R.drawable.dot_unselected);
		}
		return dot;
	}
	
	private ArrayList<User> loadUsers(){
		User curent = AccountUtil.getCurrentUser();
		ArrayList<User> all = AccountUtil.getCurrentMaster().getUsers();
		// Copies into a new list so removing the current user leaves the master's own list
		// untouched.
		ArrayList<User> result = new ArrayList<User>();
		result.addAll(all);
		// Matching uses equals; for example master users [A, B, C] with current user B gives [A,
		// C].
		if(result.contains(curent)){
			result.remove(curent);
		}
		return result;
	}

	@Override
	public void show() {
		try {
			Context context = getContext();
			// For an activity context, showing is skipped when it is finishing or the dialog is
			// already up.
			if (context != null && (context instanceof Activity)) {
				Activity a = (Activity) context;
				if (a.isFinishing() || isShowing()) {
					return;
				}
			} else if (isShowing()) {
				return;
			}
			// Any Throwable from showing is swallowed, so a failed show leaves the dialog hidden
			// without an error.
			super.show();
		} catch (Throwable t) {
		}
	}

	@Override
	public void dismiss() {
		try {
			Context context = getContext();
			// Mirrors show: no dismissal while the activity is finishing or when the dialog isn't
			// showing, and errors are swallowed.
			if (context != null && (context instanceof Activity)) {
				Activity a = (Activity) context;
				if (a.isFinishing() || !isShowing()) {
					return;
				}
			} else if (!isShowing()) {
				return;
			}
			super.dismiss();
		} catch (Throwable t) {
		}
	}
}
