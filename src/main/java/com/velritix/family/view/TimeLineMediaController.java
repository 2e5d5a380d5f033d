/*
 * Draws a scrollable time ruler whose fixed centre marker shows currentPointMillis, with tinted
 * rectangles for the recorded ranges in fillList and a thin progress strip along the top padding.
 * Pixels map to time through millisPerPixel, measured from baseTimeMillis, whose screen x is kept
 * in centerPoint. Dragging or setPostion shifts centerPoint and currentPointMillis together. A
 * popup created on the first layout shows the centre time above the view. On release inside the
 * recorded span it asks the player to seek, and moving past the last range end reports
 * onEndOfMedia.
 */
package com.velritix.family.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.velritix.family.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

public class TimeLineMediaController extends View {

	private static Logger LOGGER = Logger.getLogger(TimeLineMediaController.class.getSimpleName());

	public static class TimeInfo {
		public long startTimeStamp;
		public long endTimeStamp;

		public TimeInfo(long startTimeStamp, long endTimeStamp) {
			this.startTimeStamp = startTimeStamp;
			this.endTimeStamp = endTimeStamp;
		}
	}

	private long hourMillis = 3600000;
	private Paint textPaint;
	private Paint tickPaint;
	private Paint topBarPaint;
	private Paint progressPaint;
	private Paint segmentPaint;
	private Bitmap currentTimeBitmap;
	private Rect currentTimeRect;
	private RectF timelineBounds;
	private int width;
	private int height;
	private PointF centerPoint;

	private final long createTimeMillis = System.currentTimeMillis();
	/**
	 * Creation time rounded down to the whole hour, so 14:37:12 becomes 14:00:00. All pixel
	 * offsets and tick labels are measured from it.
	 */
	private final long baseTimeMillis = System.currentTimeMillis() / hourMillis * hourMillis;
	private long currentPointMillis = baseTimeMillis;

	private DateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm", Locale.CHINESE);
	private DateFormat fullTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
	private DateFormat compactTimeFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINESE);

	private float timeTextWidth = 0f;
	private float lastRawX = -1f;

	// one tick (16dp) stands for six minutes
	private double millisPerPixel = 360000f / dpToPx(16);
	/**
	 * Set whenever a new fill list arrives, so the next onDraw jumps the ruler to the end of the
	 * last range.
	 */
	private boolean pendingInitialSeek = true;
	private long startTimeStamp = 0;
	private long endTimeStamp = 0;

	private boolean popupCreated = false;
	/**
	 * A percentage from 0 to 100, scaled to the view width in drawProgress.
	 */
	private int progress;

	private TimestampPopup timePopup;

	/**
	 * True while a move gesture is in progress; setPostion ignores playback updates during it.
	 */
	private boolean dragging = false;

	private float downRawX;
	private float downRawY;

	/**
	 * Expected in chronological order, since the overall start and end are read from its first and
	 * last entries.
	 */
	private List<TimeInfo> fillList;

	private MediaPlayerControl player;

	public TimeLineMediaController(Context context) {
		super(context);
		init();
	}

	public TimeLineMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TimeLineMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {

		setWillNotDraw(false);
		// The top padding is the strip where the white top bar and the green progress are painted.
		int padding = (int) dpToPx(3);
		setPadding(0, padding, 0, 0);
		textPaint = new Paint();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setTextSize(dpToPx(10));
		textPaint.setDither(true);
		textPaint.setARGB(0xff, 0x66, 0x66, 0x66);

		tickPaint = new Paint();
		tickPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		tickPaint.setStyle(Paint.Style.STROKE);
		tickPaint.setStrokeWidth(1f);
		tickPaint.setDither(true);
		tickPaint.setARGB(0xff, 0x99, 0x99, 0x99);

		segmentPaint = new Paint();
		segmentPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		segmentPaint.setStyle(Paint.Style.FILL);
		segmentPaint.setDither(true);
		segmentPaint.setARGB(0x7f, 0x38, 0xac, 0xff);

		topBarPaint = new Paint();
		topBarPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		topBarPaint.setStrokeWidth(1);
		topBarPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		topBarPaint.setDither(true);
		topBarPaint.setShadowLayer(0, 0, getPaddingTop(), 0xff000000);
		topBarPaint.setColor(0xffffffff);

		progressPaint = new Paint();
		progressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setStrokeWidth(1);
		progressPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		progressPaint.setDither(true);
		progressPaint.setShadowLayer(0, 0, getPaddingTop(), 0xff000000);
		progressPaint.setColor(0xff00ff00);

		currentTimeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.current_time);
		currentTimeRect = new Rect();
		timelineBounds = new RectF();
		centerPoint = new PointF();

		// Measured once from an "HH:mm" string, and every label is assumed to have this width when
		// it is centred on its tick.
		timeTextWidth = textPaint.measureText(formatHourMinute(baseTimeMillis));

	}

	public void addFillList(List<TimeInfo> fillList) {
		this.fillList = fillList;
		// A null or empty list leaves the previous start and end timestamps in place.
		if (this.fillList != null && this.fillList.size() > 0) {
			this.startTimeStamp = fillList.get(0).startTimeStamp;
			this.endTimeStamp = fillList.get(fillList.size() - 1).endTimeStamp;
		}
		pendingInitialSeek = true;
		invalidate();
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		this.player = player;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// The popup exists only after the first layout, so before that a visibility change affects
		// only the view.
		switch (visibility) {
		case View.VISIBLE:
			if (timePopup != null) {
				showPopup();
			}
			break;

		case View.INVISIBLE:
			if (timePopup != null)
				timePopup.dismiss();
			break;

		case View.GONE:
			if (timePopup != null)
				timePopup.dismiss();
			break;
		}
	}

	public void show() {
		bringToFront();
		requestLayout();
		invalidate();
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.width = w;
		this.height = h;
		// The marker is 10dp wide, centred horizontally and full height; it marks where
		// currentPointMillis sits.
		currentTimeRect.set((int) (width / 2 - dpToPx(5)), 0, (int) (width / 2 + dpToPx(5)), getHeight());
		// Places baseTimeMillis so that currentPointMillis lands at the centre. With a width of
		// 720 and the current point 1125000 ms after base at 11250 ms/px, the offset is 100 px, so
		// centerPoint.x = 360 - 100 = 260.
		centerPoint.set((float) (width / 2 - (currentPointMillis - baseTimeMillis) / millisPerPixel), height / 2);
		timelineBounds.set(0, getPaddingTop(), w, h - getPaddingBottom());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Layers are painted back to front, so the segments and the centre marker end up over the
		// ticks and the translucent background.
		super.onDraw(canvas);
		drawTopBar(canvas);
		drawProgress(canvas);
		drawBackground(canvas);
		drawTicksLeft(canvas);
		drawTicksRight(canvas);

		for (int i = 0; this.fillList != null && i < this.fillList.size(); i++) {
			drawSegment(canvas, fillList.get(i).startTimeStamp, fillList.get(i).endTimeStamp);
		}

		drawCurrentTimeMarker(canvas);
		// Runs after painting, so the jump to the last range end is redrawn through invalidate on
		// the next frame. While endTimeStamp is still 0, updatePosition ignores it.
		if (pendingInitialSeek) {
			pendingInitialSeek = false;
			updatePosition(endTimeStamp);
		}
	}

	private void drawSegment(Canvas canvas, long startTimeStamp, long endTimeStamp) {
		// Pixel offsets from baseTimeMillis, made absolute by adding centerPoint.x. With the
		// centre at 260, a range starting 1125000 ms before base begins at x = 160.
		int left = (int) ((startTimeStamp - baseTimeMillis) / millisPerPixel);
		int right = (int) ((endTimeStamp - baseTimeMillis) / millisPerPixel);
		Rect rect = new Rect();
		rect.set(left + (int) centerPoint.x, getPaddingTop(), (int) (right + centerPoint.x), getHeight());
		canvas.drawRect(rect, segmentPaint);
	}

	private void drawProgress(Canvas canvas) {

		// Progress 50 on a 720 px wide view fills x 0 to 360 of the top padding strip.
		Rect progressRect = new Rect(0, 0, (int) ((progress / 100.0) * width), getPaddingTop());
		canvas.drawRect(progressRect, progressPaint);
	}

	private void drawTopBar(Canvas canvas) {
		canvas.drawRect(new Rect(0, 0, width, getPaddingTop()), topBarPaint);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	/**
	 * Bounds are inclusive at both ends. fillList must be non-null before this is called.
	 */
	private boolean isPositionAvailable(long posMillis) {
		boolean ret = false;
		for (int i = 0; i < this.fillList.size(); i++) {
			if (posMillis >= fillList.get(i).startTimeStamp && posMillis <= fillList.get(i).endTimeStamp) {
				ret = true;
				LOGGER.info("checkPositionAvaiable: " + posMillis + " " + ret);
				return ret;
			}
		}
		LOGGER.info("checkPositionAvaiable: " + posMillis + " " + ret);
		return ret;
	}

	/**
	 * Finds the range that holds currentPointMillis and returns the start of the range after it.
	 * Returns -1 when the point is in the last range or in none.
	 */
	private long getNextAvaiablePosition() {
		long ret = -1;
		for (int i = 0; i < this.fillList.size(); i++) {
			if (currentPointMillis >= fillList.get(i).startTimeStamp && currentPointMillis <= fillList.get(i).endTimeStamp) {
				if (i + 1 < this.fillList.size()) {
					LOGGER.info("getNextAvaiablePosition: " + fillList.get(i + 1).startTimeStamp + " current: " + currentPointMillis);
					ret = fillList.get(i + 1).startTimeStamp;
				} else {
					LOGGER.info("getNextAvaiablePosition: " + -1);
					ret = -1;
				}
				return ret;
			}
		}

		LOGGER.info("getNextAvaiablePosition: " + -1);
		return -1;
	}

	/**
	 * posMillis is an offset added to the current point, not an absolute time. Past the end of the
	 * last range it shows a toast and reports end of media instead of moving.
	 */
	public void setPostion(long posMillis) {
		if (currentPointMillis + posMillis > endTimeStamp) {
			Toast.makeText(getContext(), "切换至直播", Toast.LENGTH_SHORT).show();
			if (listener != null) {
				listener.onEndOfMedia();
			}
		} else if (!dragging) {

			LOGGER.info("position: " + posMillis);

			long potentialPosition = currentPointMillis + posMillis;
			// In a gap between ranges the point jumps to the start of the range after the current
			// one. A -1 from that lookup makes updatePosition do nothing.
			if (!isPositionAvailable(potentialPosition)) {
				potentialPosition = getNextAvaiablePosition();
			}

			updatePosition(potentialPosition);
		}
	}

	private void updatePosition(long potentialPosition) {
		// Values that are not positive, such as the -1 "no next range" result or an unset end time
		// of 0, leave everything unchanged.
		if (potentialPosition > 0) {
			// The centre shifts by the negative distance so that later times move left. For
			// example, 112500 ms ahead at 11250 ms/px shifts centerPoint 10 px left.
			float distanceInPixel = (float) ((potentialPosition - currentPointMillis) / millisPerPixel);
			LOGGER.info("distanceInPixel: " + distanceInPixel);
			moveCenter(-distanceInPixel);
			invalidate();
			currentPointMillis = potentialPosition;
			// Needs timePopup, which exists only after onLayout has run.
			refreshTimeText();
		}
	}

	/**
	 * Extends Vitamio's media controller interface with seekTo2, which takes a yyyyMMddHHmm time
	 * string.
	 */
	public interface MediaPlayerControl extends io.vov.vitamio.widget.MediaController.MediaPlayerControl {

		public void seekTo2(String timestamp);

		public void seekTo(int millis);

	}

	/**
	 * Returns the next range start formatted as yyyyMMddHHmm. When there is none, the -1 result is
	 * passed to the formatter unchanged.
	 */
	public String getNextTimeStamp() {
		return compactTimeFormat.format(getNextAvaiablePosition());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			// -1 marks that the next move must start measuring from the down position.
			lastRawX = -1f;

			// Within the recorded span the player gets both seeks in turn: first the absolute time
			// string, then the offset in ms from the first range start.
			if (currentPointMillis >= startTimeStamp && currentPointMillis <= endTimeStamp) {
				LOGGER.info("seekToMillis: " + (currentPointMillis - startTimeStamp));
				if (player != null) {
					player.seekTo2(compactTimeFormat.format(currentPointMillis));
				}
			}

			// Released past the last range end, it shows a toast and hands over to the
			// end-of-media listener.
			if (currentPointMillis > endTimeStamp) {
				Toast.makeText(getContext(), "切换至直播", Toast.LENGTH_SHORT).show();
				if (listener != null) {
					listener.onEndOfMedia();
				}
			}

			if (currentPointMillis >= startTimeStamp && currentPointMillis <= endTimeStamp) {
				LOGGER.info("seekToMillis: " + (currentPointMillis - startTimeStamp));
				if (player != null) {
					player.seekTo((int) (currentPointMillis - startTimeStamp));
				}
			}

			break;
		case MotionEvent.ACTION_MOVE:
			dragging = true;
			// The first move of a gesture measures from the ACTION_DOWN position.
			if (lastRawX == -1f) {
				lastRawX = downRawX;
			}

			float rawX = event.getRawX();
			// Truncated to whole pixels. Dragging right gives a positive value and moves the time
			// backwards.
			int distanceX = (int) (rawX - lastRawX);

			lastRawX = rawX;

			// Stops at the first range start: the toast appears and nothing moves. lastRawX has
			// already taken the new position, so this step's distance is dropped.
			if (currentPointMillis - (distanceX * millisPerPixel) <= startTimeStamp) {
				Toast.makeText(getContext(), "已到最初时间点", Toast.LENGTH_SHORT).show();
				break;
			}

			// Dragging 10 px right at 11250 ms/px moves the point 112500 ms earlier.
			currentPointMillis = (long) (currentPointMillis - (distanceX * millisPerPixel));
			refreshTimeText();
			moveCenter(distanceX);
			invalidate();

			break;
		case MotionEvent.ACTION_DOWN:
			downRawX = event.getRawX();
			downRawY = event.getRawY();
			break;
		}

		// Always consumes the event, so the view receives the whole gesture.
		return true;
	}

	private void refreshTimeText() {
		LOGGER.info("mCurrentPointTimeMillis: " + currentPointMillis + "(" + fullTimeFormat.format(currentPointMillis) + ")");
		timePopup.setTimeText(fullTimeFormat.format(currentPointMillis));
	}

	private void moveCenter(float dis) {
		if (centerPoint != null) {
			centerPoint.offset(dis, 0f);
			LOGGER.info("MidPointF: " + centerPoint.toString());
		}
	}

	private void drawTicksLeft(Canvas canvas) {
		// Every fifth tick, which is every 30 minutes from the whole hour, gets a 12dp line and an
		// HH:mm label; the rest are 6dp. Starting at 14:00 and going left, the labels read 14:00,
		// 13:30, 13:00.
		int labelInterval = 5;
		float margin = dpToPx(16);
		float tickHeight = dpToPx(6);

		// Starts at the screen x of baseTimeMillis and steps 16dp (six minutes) left until it
		// reaches the left edge. The tick at centerPoint.x is also drawn by drawTicksRight.
		float startX = centerPoint.x;
		float startY = centerPoint.y;
		float stopX = centerPoint.x;
		float stopY = centerPoint.y;

		long referenceTime = baseTimeMillis;
		referenceTime = referenceTime / hourMillis * hourMillis;
		int i = 0;
		while (true) {

			if ((i % labelInterval) == 0) {
				canvas.drawLine(startX, startY - dpToPx(12) / 2f, stopX, stopY + dpToPx(12) / 2f, tickPaint);
				String timeString = formatHourMinute(referenceTime);
				// The label is centred horizontally on its tick and sits 2dp above the bottom
				// padding.
				canvas.drawText(timeString, startX - timeTextWidth / 2f, getHeight() - dpToPx(2) - getPaddingBottom(), textPaint);
			} else {
				canvas.drawLine(startX, startY - tickHeight / 2f, stopX, stopY + tickHeight / 2f, tickPaint);
			}

			referenceTime -= 360000;
			startX -= margin;
			if (startX <= 0) {
				break;
			}
			i++;

			stopX = startX;
		}
	}

	/**
	 * Mirror of drawTicksLeft, stepping right and forward in time until it reaches the right edge.
	 */
	private void drawTicksRight(Canvas canvas) {
		int labelInterval = 5;
		float margin = dpToPx(16);
		float tickHeight = dpToPx(6);

		float startX = centerPoint.x;
		float startY = centerPoint.y;
		float stopX = centerPoint.x;
		float stopY = centerPoint.y;

		long referenceTime = baseTimeMillis;
		referenceTime = referenceTime / hourMillis * hourMillis;
		int i = 0;

		while (true) {

			if ((i % labelInterval) == 0) {
				canvas.drawLine(startX, startY - dpToPx(12) / 2f, stopX, stopY + dpToPx(12) / 2f, tickPaint);
				String timeString = formatHourMinute(referenceTime);
				canvas.drawText(timeString, startX - timeTextWidth / 2f, getHeight() - dpToPx(2) - getPaddingBottom(), textPaint);
			} else {
				canvas.drawLine(startX, startY - tickHeight / 2f, stopX, stopY + tickHeight / 2f, tickPaint);
			}

			startX += margin;
			referenceTime += 360000;
			if (startX >= width) {
				break;
			}
			i++;

			stopX = startX;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The popup is created and shown once per attachment. onDetachedFromWindow clears the
		// flag, so a re-attached view builds a new one.
		if (!popupCreated) {
			popupCreated = true;
			timePopup = new TimestampPopup(getContext());
			showPopup();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (timePopup != null) {
			timePopup.dismiss();
			timePopup = null;
		}
		popupCreated = false;
	}

	private void showPopup() {
		int[] location = new int[2];
		getLocationInWindow(location);

		// The x offset centres the popup on the view. The negative y offset, the view height plus
		// the popup height, lifts it from below the view to just above it.
		timePopup.showAsDropDown(this, (getWidth() / 2 - timePopup.getContentWidth() / 2), -(getHeight() + timePopup.getContentHeight()));
		refreshTimeText();
	}

	private void drawBackground(Canvas canvas) {
		// Translucent white over the whole canvas.
		canvas.drawARGB(0xcc, 0xff, 0xff, 0xff);
	}

	private void drawCurrentTimeMarker(Canvas canvas) {
		// textPaint supplies only the drawing flags for the bitmap here.
		canvas.drawBitmap(currentTimeBitmap, null, currentTimeRect, textPaint);
	}

	private float dpToPx(int dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	private String formatHourMinute(long millis) {
		return hourMinuteFormat.format(millis);
	}

	private OnEndOfMediaListener listener;

	static class TimestampPopup extends PopupWindow {
		private View contentView;

		public TimestampPopup(Context context) {
			super(context);
			contentView = View.inflate(context, R.layout.view_media_controller_timestamp, null);
			timeText = (TextView) contentView.findViewById(R.id.time);
			setContentView(contentView);
			setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// Not touchable, so the popup does not catch touches on the area it covers.
			setTouchable(false);
			setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));

		}

		public int getContentWidth() {
			// A measure spec of 0 means UNSPECIFIED, so this yields the content's natural wrap
			// size.
			contentView.measure(0, 0);
			return contentView.getMeasuredWidth();
		}

		public int getContentHeight() {
			contentView.measure(0, 0);
			return contentView.getMeasuredHeight();
		}

		private TextView timeText;

		public void setTimeText(String time) {
			if (timeText != null) {
				timeText.setText(time);
			}
		}

	}

	public interface OnEndOfMediaListener {
		void onEndOfMedia();
	}

	public void setOnEndOfMediaListener(OnEndOfMediaListener listener) {
		this.listener = listener;
	}
}
