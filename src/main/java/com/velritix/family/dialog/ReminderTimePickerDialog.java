/*
 * Lets the user pick a time of day on two cyclic wheels, one for hours and one for minutes in
 * ten-minute steps, inside a panel that slides up from the bottom. setDefault and
 * setIsShowTimeSection are read in initViews, which builds the wheels and their TimeWheelAdapter
 * instances. TimeWheelAdapter draws each row and styles the selected one. Every way out goes
 * through animateDismiss, whose which code picks the listener to call after the slide-out.
 * getSectionTime reads the wheels to produce the chosen time.
 */
package com.velritix.family.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.antistatic.spinnerwheel.AbstractWheel;
import com.antistatic.spinnerwheel.OnWheelScrollListener;
import com.antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;
import com.velritix.family.AppConfig;
import com.velritix.family.R;
import com.velritix.family.util.DateUtil;
import com.velritix.family.util.Util;

@SuppressLint("NewApi")
public class ReminderTimePickerDialog extends BaseDialog {

	/**
	 * Custom which codes passed to the matching listeners, outside the DialogInterface button
	 * constants used for codes 1 and 2.
	 */
	public static final int DIALOG_CLICK_CHANGE_MANAGER = 101;
	public static final int DIALOG_CLICK_CHANGE_NAME = 102;
	public static final int DIALOG_CLICK_DEL_MEMBER = 103;

	private View windowView;
	private View layoutView;
	private AbstractWheel hourWheel;
	private AbstractWheel minuteWheel;
	private View confirmTimeView;
	
	/**
	 * Read by the TimeWheelAdapter constructor, so it must be chosen before the adapters are
	 * created.
	 */
	private int itemLayoutId;
	private TimeWheelAdapter hourAdapter;
	private TimeWheelAdapter minuteAdapter;
	
	private DialogInterface.OnClickListener confirmListener;
	private DialogInterface.OnClickListener cancelListener;
	private DialogInterface.OnClickListener changeManagerListener;
	private DialogInterface.OnClickListener changeNameListener;
	private DialogInterface.OnClickListener deleteMemberListener;
	
	/**
	 * Wheel start positions. The minute value is an index in ten-minute steps, so 3 means 30
	 * minutes; both stay 0 unless setDefault fills them.
	 */
	private int hour ;
	private int minuteIndex;
	private String defaultTime;
	
	private boolean dismissing = false;
	
	/**
	 * Switches rows between the icon layout and the text-suffix layout. It must be set before
	 * initViews runs to take effect.
	 */
	private boolean showTimeSection = false;

	public  ReminderTimePickerDialog(Context context) {
		super(context);
		mContext = context;
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}
	public void setIsShowTimeSection(boolean isShow){
		this.showTimeSection = isShow;
	}
	@Override
	public int getContentResourceId() {
		return R.layout.dialog_reminder_time_picker;
	}

	@Override
	public void initViews() {
		// The flag selects the row layout used for every item, so it has to be fixed before the
		// adapters below are created.
		if(showTimeSection){
			itemLayoutId = R.layout.item_time_picker;
		}else{
			itemLayoutId = R.layout.item_time_picker1;
		}
		
		windowView = findViewById(R.id.window);
		layoutView = findViewById(R.id.layout);
		layoutView = findViewById(R.id.layout);
		hourWheel = (AbstractWheel) findViewById(R.id.start_time);
		minuteWheel = (AbstractWheel) findViewById(R.id.start_min);
		confirmTimeView = (View) findViewById(R.id.confirm_time);
		// Re-applies any listener set before the views existed, because setConfirm can only attach
		// the click handler once confirmTimeView is found.
		this.setConfirm(confirmListener);
		
		hourAdapter = new TimeWheelAdapter(mContext,hourWheel);
		// The item type must be set before the adapter is attached, because getItemsCount returns
		// 0 for an unset type.
		hourAdapter.setItemType(TimeWheelAdapter.TYPE_HOUR_TIME);
		hourWheel.setCyclic(true);
		hourWheel.setViewAdapter(hourAdapter);
		hourWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(AbstractWheel wheel) {
				hourAdapter.markScrolling();
			}
			@Override
			public void onScrollingFinished(AbstractWheel wheel) {
				hourAdapter.markScrollIdle();
			}
		});
		// hour is used directly as the item index, since hour rows map index to hour one to one
		// (0–23).
		hourWheel.setCurrentItem(hour);
		
		
		minuteAdapter = new TimeWheelAdapter(mContext,minuteWheel);
		minuteAdapter.setItemType(TimeWheelAdapter.TYPE_MIN_TIME);
		minuteWheel.setCyclic(true);
		minuteWheel.setViewAdapter(minuteAdapter);
		minuteWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(AbstractWheel wheel) {
				minuteAdapter.markScrolling();
			}
			@Override
			public void onScrollingFinished(AbstractWheel wheel) {
				minuteAdapter.markScrollIdle();
			}
		});
		minuteWheel.setCurrentItem(minuteIndex);
				
				
		// A tap outside the panel dismisses with code 3, which reaches the cancel listener only
		// when mDismissIsCancel is set. The panel's empty listener swallows taps inside it.
		findViewById(R.id.window).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				animateDismiss(3);
			}
		});
		findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		windowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				animateDismiss(3);
			}
		});
		layoutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		findViewById(R.id.cancel_time).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				animateDismiss(3);
			}
		});

		// Unlike the other dialogs, the panel rises from one window height below its place.
		ObjectAnimator animator = ObjectAnimator.ofFloat(layoutView, "translationY", AppConfig.WINDOW_HEIGHT, 0);
		animator.setInterpolator(new OvershootInterpolator(1));
		animator.setDuration(500);
		animator.start();
		
	}
	
	public void setDefault(String defaultString){
		try{
			// Empty input leaves the previous hour and minute index in place. Any exception from
			// parsing is swallowed, so a bad string can leave the fields partly updated.
			if(TextUtils.isEmpty(defaultString)){
				return;
			}
			defaultTime = defaultString;
			hour = DateUtil.getStartHour(defaultTime);
			// Integer division snaps to the lower ten minutes; for example, 8:47 gives hour 8 and
			// index 4, shown as 40.
			minuteIndex = DateUtil.getStartMin(defaultTime)/10;
		}catch(Exception e){
			
		}
	}
	
	@Override
	public void onBackPressed() {
		animateDismiss(3);
	}

	private void animateDismiss(final int which){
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
					// The listener runs after dismiss, so it can still call getSectionTime on the
					// wheels. Codes 1 and 2 pass the standard positive and negative buttons, and
					// 101 to 103 pass themselves as the which argument.
					if(which == 1){
						if(confirmListener != null){
							confirmListener.onClick(ReminderTimePickerDialog.this, DialogInterface.BUTTON_POSITIVE);
						}
					}else if (which == 2){
						if(cancelListener != null){
							cancelListener.onClick(ReminderTimePickerDialog.this, DialogInterface.BUTTON_NEGATIVE);
						}
					
					}else if(which == ReminderTimePickerDialog.DIALOG_CLICK_CHANGE_MANAGER){
						if(changeManagerListener != null){
							changeManagerListener.onClick(ReminderTimePickerDialog.this, DIALOG_CLICK_CHANGE_MANAGER);
						}
					}else if (which == ReminderTimePickerDialog.DIALOG_CLICK_CHANGE_NAME){
						if(changeNameListener != null){
							changeNameListener.onClick(ReminderTimePickerDialog.this, DIALOG_CLICK_CHANGE_NAME);
						}
					}else if (which == ReminderTimePickerDialog.DIALOG_CLICK_DEL_MEMBER){
						if(deleteMemberListener != null){
							deleteMemberListener.onClick(ReminderTimePickerDialog.this, DIALOG_CLICK_DEL_MEMBER);
						}
					}else if(mDismissIsCancel){
						if(cancelListener != null){
							cancelListener.onClick(ReminderTimePickerDialog.this, DialogInterface.BUTTON_NEGATIVE);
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
	
	public void setChangeManager(DialogInterface.OnClickListener changeManagerListener){
		this.changeManagerListener = changeManagerListener;
	}
		
	public void setChangeName(DialogInterface.OnClickListener changeNameListener){
		this.changeNameListener = changeNameListener;
	}
	
	public void setDeleteMem(DialogInterface.OnClickListener deleteMemberListener){
		this.deleteMemberListener = deleteMemberListener;
	}
	
	 public String getSectionTime(){
	   // The minute index is scaled back to minutes before formatting; for example, items 8 and 3
	   // pass 8 and 30.
	   return Util.processTimeNumer(hourWheel.getCurrentItem())+":"+Util.processMinNumer(minuteWheel.getCurrentItem()*10 );	
     }

	/**
	 * Inner so it can read itemLayoutId, showTimeSection and mContext from the dialog; it keeps a
	 * reference to its own wheel to find the current item.
	 */
	class TimeWheelAdapter extends AbstractWheelTextAdapter{
		
		private int itemType = 0;
		private boolean scrolling = false;
		/**
		 * Selects the alternate styling branch in getItem; it stays false unless changed here.
		 */
		private  boolean highlightSelected = false;
		public static final int TYPE_HOUR_TIME = 1;
		public static final int TYPE_MIN_TIME = 2;
		private AbstractWheel wheel;
		protected TimeWheelAdapter(Context context,AbstractWheel wheel) {
			super(context, itemLayoutId, 0);
			this.wheel = wheel;
		}
		
		/**
		 * Both markers redraw the wheel, so the selected style is removed while scrolling and
		 * restored on the item where it stops.
		 */
		public void markScrollIdle(){
			scrolling = false;
			notifyDataChangedEvent();			
		}
		
		public void markScrolling(){
			scrolling = true;
			notifyDataChangedEvent();			
		}
		
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View convertView = super.getItem(index, cachedView, parent);
			// minute wheel items step by ten minutes
			int timeNumer = index;
			if(itemType == TYPE_MIN_TIME){
				// Minute rows show index times ten, so index 5 shows 50.
				timeNumer = index * 10;
			}
		    TextView timeView = (TextView) convertView.findViewById(R.id.text);  
		    ImageView timeImg = null;
		    TextView timeText = null;
		    // Only one of the two optional views exists per row layout, so each branch below looks
		    // up and touches just the view that layout has.
		    if(showTimeSection){
		    	timeImg =(ImageView)convertView.findViewById(R.id.icon);
		    }else{
		    	timeText = (TextView) convertView.findViewById(R.id.desc);
		    }
			
		    if(showTimeSection){
				timeView.setText(Util.processTimeNumer(timeNumer));
			}else {
				timeView.setText(Util.processTimeNumer(timeNumer));
				if(itemType ==TYPE_HOUR_TIME ){
					timeText.setText(R.string.format_hour);
				}else if(itemType == TYPE_MIN_TIME){
					timeText.setText(R.string.format_minute);
				}
			}

		    timeView.setText(Util.processTimeNumer(timeNumer));
		    if(highlightSelected){
		    	// The current item gets the selected style only when the wheel is idle; during a
		    	// scroll every row falls to the else branch.
		    	if(!scrolling && index == wheel.getCurrentItem() ){
		    		timeView.setTextColor(mContext.getResources().getColor(R.color.transparent));
		    		timeView.setTextSize(18);
		    		if(showTimeSection){
		    			timeImg.setVisibility(View.GONE);
		    		}else{
		    			timeText.setVisibility(View.GONE);
		    		}
		    	}else{
		    		timeView.setTextColor(mContext.getResources().getColor(R.color.transparent));
		    	}
		    }else{
		    	if(!scrolling && index == wheel.getCurrentItem() ){
		    		timeView.setTextColor(mContext.getResources().getColor(R.color.blue));
		    		timeView.setTextSize(18);
		    		if(showTimeSection){
		    			// The day icon is chosen for values 7 to 18 inclusive; for example, hour
		    			// 19 gets the night icon.
		    			if(timeNumer <= 18 && timeNumer >=7){
		    				timeImg.setImageResource(R.drawable.icon_dialog_day);
		    			}else{
		    				timeImg.setImageResource(R.drawable.icon_dialog_night);
		    			}
		    			timeImg.setVisibility(View.VISIBLE);
		    		}else{
		    			timeText.setTextColor(mContext.getResources().getColor(R.color.blue));
		    			timeText.setTextSize(18);
		    			timeText.setVisibility(View.VISIBLE);
		    		}
		    	}else{
		    		// Non-selected rows are restyled on every call because the wheel reuses row
		    		// views through cachedView, and a reused row may still carry the selected
		    		// style.
		    		timeView.setTextColor(mContext.getResources().getColor(R.color.input_hint_color));
		    		timeView.setTextSize(14);
		    		if(showTimeSection){
		    			timeImg.setVisibility(View.INVISIBLE);
		    		}else{
		    			timeText.setTextColor(mContext.getResources().getColor(R.color.input_hint_color));
		    			timeText.setTextSize(14);
		    			timeText.setVisibility(View.INVISIBLE);
		    		}
		    	}
		    }
			return convertView;
		}


		@Override
		public int getItemsCount() {
			// The hour wheel has 24 rows (0–23) and the minute wheel has 6 rows (0, 10, …, 50); an
			// unset type has none.
			if(itemType == TYPE_HOUR_TIME){
				return 24;
			}else if(itemType == TYPE_MIN_TIME){
				return 6;
			}else{
				return 0;
			}
		}
		
		@Override
		protected CharSequence getItemText(int index) {
			// The adapter draws each row's text in getItem, so the base text binding gets an empty
			// string.
			return "";
		}
		public void setItemType(int itemType) {
			this.itemType = itemType;
		}
		
	}
	
	public void setConfirm(DialogInterface.OnClickListener confirmListener){
		this.confirmListener = confirmListener;
		// Before initViews the view is null, so only the listener is stored; initViews calls this
		// method again to attach the click handler.
		if(confirmTimeView != null){
			confirmTimeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					animateDismiss(1);
				}
			});
		}
	}
}
