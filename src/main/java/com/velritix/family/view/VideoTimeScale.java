/*
 * Draws a dashed horizontal line across the middle of the view and a current-time marker bitmap.
 * The line path follows the view size, while the marker's position comes from the screen size,
 * fixed at construction.
 */
package com.velritix.family.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.velritix.family.R;

public class VideoTimeScale extends View {

	private Paint linePaint;
	private Path linePath;
	private Bitmap currentTimeBitmap;
	private int screenWidth;
	private int screenHeight;
	private Rect lineRect;
	private Rect markerRect;
	private int markerWidth;

	public VideoTimeScale(Context context) {
		super(context);
		init();
	}

	public VideoTimeScale(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VideoTimeScale(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setWillNotDraw(false);
		// Display metrics give the whole screen, not this view, so the marker ignores the view's
		// own size.
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		lineRect = new Rect(0, 100, screenWidth, 0);
		linePath = new Path();
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(0xff000000);
		linePaint.setDither(true);
		linePaint.setStyle(Paint.Style.STROKE);
		// Dashes are 10 px long with 40 px gaps.
		linePaint.setPathEffect(new DashPathEffect(new float[] { 10, 40 }, 0));
		currentTimeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.current_time);
		markerWidth = currentTimeBitmap.getWidth();
		// Left edge at the screen centre, top 100 px down, sized to the bitmap.
		markerRect = new Rect(screenWidth / 2, 100, screenWidth / 2 + markerWidth, 100 + currentTimeBitmap.getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The path is rebuilt on each size change. A control point on the line makes the curve a
		// straight horizontal line at mid-height.
		linePath.reset();
		linePath.moveTo(0, h / 2);
		linePath.quadTo(w / 2, h / 2, w, h / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(linePath, linePaint);
		// Drawn after the line, so the marker covers it.
		canvas.drawBitmap(currentTimeBitmap, null, markerRect, linePaint);
	}

}
