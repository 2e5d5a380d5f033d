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

/**
 * Picks a time section (start and end) with an hour wheel (0–23) and a minute wheel in ten-minute
 * steps for each end. The card rises from the bottom; taps outside it, the back key and the cancel
 * view close it.
 */
@SuppressLint("NewApi")
public class TimePickerDialog extends BaseDialog {

	private View layoutView;
	private AbstractWheel startHourWheel;
	private AbstractWheel startMinuteWheel;
	private AbstractWheel endHourWheel;
	private AbstractWheel endMinuteWheel;
	private View confirmTimeView;

	private DialogInterface.OnClickListener confirmListener;

	/**
	 * Wheel positions applied in initViews: hours, and minutes as ten-minute steps.
	 */
	private int startHour;
	private int startMinuteIndex;
	private int endHour;
	private int endMinuteIndex;

	private boolean dismissing = false;

	public TimePickerDialog(Context context) {
		super(context);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	@Override
	public int getContentResourceId() {
		return R.layout.dialog_time_picker;
	}

	@Override
	public void initViews() {
		layoutView = findViewById(R.id.layout);
		startHourWheel = (AbstractWheel) findViewById(R.id.start_time);
		startMinuteWheel = (AbstractWheel) findViewById(R.id.start_min);
		endHourWheel = (AbstractWheel) findViewById(R.id.end_time);
		endMinuteWheel = (AbstractWheel) findViewById(R.id.end_min);
		confirmTimeView = findViewById(R.id.confirm_time);
		setConfirm(confirmListener);

		setupWheel(startHourWheel, TimeWheelAdapter.TYPE_HOUR_TIME, startHour);
		setupWheel(startMinuteWheel, TimeWheelAdapter.TYPE_MIN_TIME, startMinuteIndex);
		setupWheel(endHourWheel, TimeWheelAdapter.TYPE_HOUR_TIME, endHour);
		setupWheel(endMinuteWheel, TimeWheelAdapter.TYPE_MIN_TIME, endMinuteIndex);

		findViewById(R.id.window).setOnClickListener(new View.OnClickListener() {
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

		ObjectAnimator animator = ObjectAnimator.ofFloat(layoutView, "translationY", AppConfig.WINDOW_HEIGHT, 0);
		animator.setInterpolator(new OvershootInterpolator(1));
		animator.setDuration(500);
		animator.start();
	}

	private void setupWheel(AbstractWheel wheel, int itemType, int currentItem) {
		final TimeWheelAdapter adapter = new TimeWheelAdapter(mContext, wheel, itemType);
		wheel.setCyclic(true);
		wheel.setViewAdapter(adapter);
		wheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(AbstractWheel wheel) {
				adapter.markScrolling();
			}

			@Override
			public void onScrollingFinished(AbstractWheel wheel) {
				adapter.markScrollIdle();
			}
		});
		wheel.setCurrentItem(currentItem);
	}

	/**
	 * Takes a section in the form getSectionTimeArea gives. Minutes are truncated to ten-minute
	 * steps; an empty or unreadable value leaves the wheels at 00:00.
	 */
	public void setDefault(String section) {
		try {
			if (TextUtils.isEmpty(section)) {
				return;
			}
			String start = DateUtil.getStartTime(section);
			String end = DateUtil.getDefEndTime(section);
			startHour = DateUtil.getStartHour(start);
			startMinuteIndex = DateUtil.getStartMin(start) / 10;
			endHour = DateUtil.getStartHour(end);
			endMinuteIndex = DateUtil.getStartMin(end) / 10;
		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {
		animateDismiss(3);
	}

	/**
	 * 1 calls the confirm listener after the slide-out; any other code only closes.
	 */
	private void animateDismiss(final int which) {
		if (!dismissing) {
			dismissing = true;
			ObjectAnimator animator = ObjectAnimator.ofFloat(layoutView, "translationY", 0, AppConfig.WINDOW_HEIGHT);
			animator.setInterpolator(new AnticipateInterpolator(1));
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
					// The wheels keep their positions after dismiss, so getSectionTimeArea works
					// inside the callback.
					dismiss();
					if (which == 1 && confirmListener != null) {
						confirmListener.onClick(TimePickerDialog.this, DialogInterface.BUTTON_POSITIVE);
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			animator.start();
		}
	}

	/**
	 * May be called before or after initViews. Before, it only stores the listener.
	 */
	public void setConfirm(DialogInterface.OnClickListener confirmListener) {
		this.confirmListener = confirmListener;
		if (confirmTimeView != null) {
			confirmTimeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					animateDismiss(1);
				}
			});
		}
	}

	/**
	 * The chosen section, start and end as HH:mm, in the form DateUtil.getSecTime gives. Requires
	 * initViews to have run.
	 */
	public String getSectionTimeArea() {
		String start = Util.processTimeNumer(startHourWheel.getCurrentItem()) + ":"
				+ Util.processMinNumer(startMinuteWheel.getCurrentItem() * 10);
		String end = Util.processTimeNumer(endHourWheel.getCurrentItem()) + ":"
				+ Util.processMinNumer(endMinuteWheel.getCurrentItem() * 10);
		return DateUtil.getSecTime(start, end);
	}

	class TimeWheelAdapter extends AbstractWheelTextAdapter {

		public static final int TYPE_HOUR_TIME = 1;
		public static final int TYPE_MIN_TIME = 2;

		private int itemType;
		private boolean scrolling = false;
		private AbstractWheel wheel;

		protected TimeWheelAdapter(Context context, AbstractWheel wheel, int itemType) {
			super(context, R.layout.item_time_picker, NO_RESOURCE);
			this.wheel = wheel;
			this.itemType = itemType;
		}

		public void markScrollIdle() {
			scrolling = false;
			notifyDataChangedEvent();
		}

		public void markScrolling() {
			scrolling = true;
			notifyDataChangedEvent();
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View convertView = super.getItem(index, cachedView, parent);
			int timeNumer = itemType == TYPE_MIN_TIME ? index * 10 : index;
			TextView timeView = (TextView) convertView.findViewById(R.id.text);
			ImageView timeImg = (ImageView) convertView.findViewById(R.id.icon);
			timeView.setText(Util.processTimeNumer(timeNumer));
			// The item under the selector, with its wheel at rest, is drawn blue at 18sp; an hour
			// there also shows the day (7–18) or night icon.
			if (!scrolling && index == wheel.getCurrentItem()) {
				timeView.setTextColor(mContext.getResources().getColor(R.color.blue));
				timeView.setTextSize(18);
				if (itemType == TYPE_HOUR_TIME) {
					timeImg.setImageResource(timeNumer <= 18 && timeNumer >= 7
							? R.drawable.icon_dialog_day : R.drawable.icon_dialog_night);
					timeImg.setVisibility(View.VISIBLE);
				} else {
					timeImg.setVisibility(View.INVISIBLE);
				}
			} else {
				timeView.setTextColor(mContext.getResources().getColor(R.color.input_hint_color));
				timeView.setTextSize(14);
				timeImg.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		@Override
		public int getItemsCount() {
			return itemType == TYPE_HOUR_TIME ? 24 : 6;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return "";
		}
	}
}
