/*
 * Shows a slide-in dialog where the user types a name or taps one from a list loaded through
 * AssetUtil for the given list id, and reports the outcome through DialogInterface listeners.
 * initViews binds the views, pre-fills the initial name, builds the three-per-row name grid and
 * animates the panel down from above the screen. Tapping a grid item highlights it and copies its
 * name into the input. Confirm, cancel, back and taps outside the panel all go through
 * dismissWithResult, which slides the panel out, dismisses, and then calls the listener for that
 * result code.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velritix.family.AppConfig;
import com.velritix.family.R;
import com.velritix.family.util.AssetUtil;
import com.velritix.family.util.Util;

import java.util.List;

@SuppressLint("NewApi")
public class InputNameDialog extends BaseDialog{

	private View windowView;
	private View dialogLayout;
	private TextView titleView;
	private EditText inputText;
	private LinearLayout namesLayout;
	private TextView confirmButton;
	private TextView cancelButton;
	private String title;
	/**
	 * Kept even when titleView is not yet bound, so setupTitle can apply it once the views exist.
	 */
	private int titleResId= R.string.title_update_name;
	/**
	 * Set once the exit animation starts, so further dismiss requests during the 500 ms slide are
	 * ignored.
	 */
	boolean dismissing= false;
	private String initialName;
	private int nameListId;

	private DialogInterface.OnClickListener confirmListener;
	private DialogInterface.OnClickListener cancelListener;

	public InputNameDialog(Context context, String name, int namelistId) {
		super(context, R.style.NewDialogHaveTitle);
		this.initialName= name;
		this.nameListId = namelistId;
	}

	@Override
	public int getContentResourceId() {
		return R.layout.dialog_input_name;
	}

	@Override
	public void initViews() {
		windowView= findViewById(R.id.window);
		dialogLayout= findViewById(R.id.layout);
		inputText= (EditText)findViewById(R.id.input_text);
		namesLayout= (LinearLayout)findViewById(R.id.layout_names);
		confirmButton= (TextView)findViewById(R.id.confirm);
		cancelButton=(TextView)findViewById(R.id.cancel);

		// Wires the confirm button now that it exists, because a setConfirm call made before
		// initViews could only store the listener.
		setInputText(initialName);
		setConfirm(confirmListener);
		Util.setInputFilters(inputText,10);

		windowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result 3 triggers no listener when the animation ends, so cancelListener is
				// called here right away rather than twice.
				dismissWithResult(3);
				if (cancelListener != null) {
					cancelListener.onClick(InputNameDialog.this, DialogInterface.BUTTON_NEGATIVE);
				}
			}
		});
		// A click listener makes the panel clickable, so taps inside it are consumed and do not
		// reach windowView and close the dialog.
		dialogLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Routes through onBackPressed so Cancel and Back share result 2, which calls
				// cancelListener after the exit animation.
				onBackPressed();
			}
		});
		populateNames();

		// Starts the panel one window height above its place and slides it to 0, overshooting
		// slightly, over 500 ms.
		ObjectAnimator animator_0 = ObjectAnimator.ofFloat(dialogLayout, "translationY",
				-AppConfig.WINDOW_HEIGHT, 0f);
		animator_0.setInterpolator(new OvershootInterpolator(1f));
		animator_0.setDuration(500);
		animator_0.start();
		setupTitle();
	}
	private void setupTitle(){
		titleView = (TextView)findViewById(R.id.title);
		titleView.setTextColor(getContext().getResources().getColor(R.color.input_color));
		titleView.setVisibility(View.VISIBLE);
		setTitle(titleResId);
	}
	/**
	 * Lays the names out three per row, each row a new horizontal LinearLayout. A new row starts
	 * when the number of names already added is divisible by 3.
	 */
	private void populateNames() {
		try
		{
			List<String> names= AssetUtil.readNames(nameListId);
			LinearLayout layout= null;
			int added= 0;
			int count= names.size();
			for (int i = 0; i < count; i++) {
				String name= names.get(i);
				if(!TextUtils.isEmpty(name)) {
					View item= createNameItem(name);
					if (item != null) {
						// added is checked before it is incremented, so rows start at the 1st,
						// 4th, 7th... item; empty names and failed items never advance the count.
						if (added++ % 3 == 0) {
							layout= new LinearLayout(mContext);
							namesLayout.addView(layout);
							namesLayout.setPadding(0,0, Util.dip2pxInt(10),0);
						}
						layout.addView(item);
					}
				}

			}
			// With 7 names the rows hold 3, 3 and 1, leftCount is 1, and 2 invisible placeholders
			// pad the last row so its one item keeps a third of the width.
			int leftCount= added % 3;
			if(leftCount > 0) {
				for (int i= 0; i < 3 - leftCount; i++) {
					View item= createNameItem("");
					item.setVisibility(View.INVISIBLE);
					layout.addView(item);
				}
			}
		} catch (Exception e) {
			// Any failure, such as reading the list, leaves whatever rows were already added and
			// the dialog still opens.
			e.printStackTrace();
		}
   	}

	private View createNameItem(final String name) {
		try
		{
			View item= getLayoutInflater().inflate(R.layout.item_name, null);
			// Zero width with weight 1 makes the three items in a row split its width equally.
			final  LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					0,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 1;
			final TextView nameView= (TextView)item.findViewById(R.id.name);
			nameView.setText(name);
			item.setLayoutParams(layoutParams);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Walks rows and then items, deselecting and graying every TextView inside
					// each item, so only the tapped name ends up highlighted.
					int count0 = namesLayout.getChildCount();
					for (int i = 0; i < count0; i++) {
						if(namesLayout.getChildAt(i) instanceof  LinearLayout)
						{
							LinearLayout layout0 = (LinearLayout) namesLayout.getChildAt(i);
							int count1 = layout0.getChildCount();
							for (int n = 0; n < count1; n++) {
								LinearLayout layout1 = (LinearLayout) layout0.getChildAt(n);
								int count2 = layout1.getChildCount();
								for (int m = 0; m < count2; m++) {
									TextView item = (TextView) layout1.getChildAt(m);
									item.setSelected(false);
									item.setTextColor(getContext().getResources().getColor(R.color.gray_dialog_name));
								}
							}
						}
					}
					nameView.setSelected(true);
					nameView.setTextColor(getContext().getResources().getColor(R.color.white));
					// Copies the tapped name into the field; the empty placeholders never change
					// the input because setInputText ignores empty names.
					setInputText(name);
				}
			});
			return item;
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		// populateNames skips a null item, so a failed inflate leaves that name out of the grid.
		return null;
	}

	private void setInputText(String name) {
		if(!TextUtils.isEmpty(name))
		{
			inputText.setText(name);
			// Places the caret after the last character so typing continues at the end.
			inputText.setSelection(name.length());
		}
	}

	public String getInputName() {
		return inputText.getText().toString();
	}

	@Override
	public void onBackPressed() {
		dismissWithResult(2);
	}

	private void dismissWithResult(final int result) {
		if(!dismissing) {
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
					dismiss();
					// dismiss runs first, so the listener sees the dialog already closed; results
					// other than 1 and 2 call no listener.
					if (result == 1) {
						if (confirmListener != null) {
							confirmListener.onClick(InputNameDialog.this, DialogInterface.BUTTON_POSITIVE);
						}
					}
					else if(result==2){
						if (cancelListener!=null){
							cancelListener.onClick(InputNameDialog.this,DialogInterface.BUTTON_NEGATIVE);
						}
					}
				}
				@Override
				public void onAnimationCancel(Animator animator) {
				}
			});
		}
	}

	public void setConfirm(final OnClickListener listener) {
		// Before initViews confirmButton is null and only the listener is kept; initViews calls
		// this again to wire the button.
		this.confirmListener = listener;
		if (confirmButton != null) {
			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismissWithResult(1);
				}
			});
			confirmButton.setVisibility(View.VISIBLE);
		}
	}

	public void setTitle(String title) {
		this.title = title;
		// An empty title leaves the current title text unchanged.
		if (TextUtils.isEmpty(this.title))
			return;
			titleView.setText(this.title);
	}

	@Override
	public void setTitle(int titleId) {
		try {
			this.titleResId= titleId;
			// Zero means no resource and leaves the text unchanged; an exception, such as
			// titleView not yet being bound, is swallowed while the id stays stored.
			if (this.titleResId != 0)
				titleView.setText(titleId);
		} catch (Exception e) {

		}
	}
}
