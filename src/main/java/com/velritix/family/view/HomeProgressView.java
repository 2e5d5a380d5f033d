/*
 * Draws a round button with a progress ring around it. The ring is a pie wedge masked by a
 * gradient-tinted copy of the background image. The button shows the pressed image or the
 * background image, with the normal image over either. The size is the background bitmap's width,
 * fixed in onMeasure. setProgress animates toward a target over 300ms with a redraw each frame.
 * Touches toggle the pressed look, and an UP inside Util.isInChangeImageZone fires the click
 * listener. Errors in setup, drawing, touch handling and animation updates are caught and printed.
 */
package com.velritix.family.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velritix.family.R;
import com.velritix.family.util.Util;

public class HomeProgressView extends View {

	Bitmap backgroundBitmap;
	Bitmap normalBitmap;
	Bitmap pressedBitmap;
	Bitmap progressBitmap;
	Bitmap gradientBitmap;
	
	int viewSize;
	int buttonSize;
	/**
	 * Centres the button. A 135px view with a 105px button gives 15.
	 */
	int buttonOffset;
	
	/**
	 * getAngle reads this as a percentage of a full turn.
	 */
	int progress;
	
	int arcLeft=0;
	int arcTop=0;
	int arcRight=0;
	int arcBottom=0;

	private ClickListener clickListener;
	private Bitmap idleBackgroundBitmap;

	private boolean pressed = false;

	public HomeProgressView(Context context) {
		super(context);
		initBitmaps(context);
	}
	
	public HomeProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBitmaps(context);
	}
	
	public HomeProgressView(Context context, AttributeSet attrs, int defStyle) {
		 super(context, attrs, defStyle);
		initBitmaps(context);
 	  }

	private void initBitmaps(Context context) {
		try {
			backgroundBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.btn_shouye_bg).copy(Bitmap.Config.ARGB_8888, true);
			normalBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.btn_shouye_n).copy(Bitmap.Config.ARGB_8888, true);
			pressedBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.btn_shouye_p).copy(Bitmap.Config.ARGB_8888, true);
			idleBackgroundBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.btn_shouye_bg).copy(Bitmap.Config.ARGB_8888, true);
			gradientBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.gradient).copy(Bitmap.Config.ARGB_8888, true);
			viewSize = backgroundBitmap.getWidth();
			buttonSize = normalBitmap.getWidth();
			buttonOffset = (viewSize-buttonSize)/2;
			// Insets scale from a 135px reference. A 270px image gives ratio 2, so the insets are
			// left 8, top 4, right 12 and bottom 18.
			float sizeRetio = (viewSize/135.0f);
			arcLeft = (int) (sizeRetio*3+2);
			arcTop = (int) (sizeRetio*1+2);
			arcRight = (int) (sizeRetio*5+2);
			arcBottom = (int) (sizeRetio*8+2);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			// SRC_IN below keeps the gradient only where the background is opaque, giving a
			// gradient in the background's shape.
			progressBitmap = Bitmap.createBitmap(viewSize, viewSize, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(progressBitmap);
			canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(gradientBitmap, 0, 0,paint);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored, so the view is always square at the background's width.
		setMeasuredDimension(viewSize, viewSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);

			// The ring goes first so the button images cover its centre.
			drawProgressRing(canvas);

			Paint paint = new Paint();
			if (pressed) {
				canvas.drawBitmap(pressedBitmap, buttonOffset,buttonOffset, paint);
			} else {
				canvas.drawBitmap(idleBackgroundBitmap, buttonOffset,buttonOffset, paint);
			}
			canvas.drawBitmap(normalBitmap, buttonOffset,buttonOffset, paint);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A fresh bitmap is built each frame. The filled wedge starts at 272°, just clockwise of
	 * twelve o'clock, and SRC_IN then shows progressBitmap only inside it.
	 */
	private void drawProgressRing(Canvas canvas) {
		try {
			Paint paint = new Paint();
	        paint.setAntiAlias(true);
	        
	        Bitmap bitmap = Bitmap.createBitmap(viewSize, viewSize, Bitmap.Config.ARGB_8888);
	        Canvas canvas1 = new Canvas(bitmap);
	        RectF rectf = new RectF(arcLeft, arcTop, viewSize-arcRight, viewSize-arcBottom);
	        
	        canvas1.drawArc(rectf, 272, getAngle(), true, paint);
	        
	        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas1.drawBitmap(progressBitmap, 0, 0, paint);
			canvas.drawBitmap(bitmap,0,0,new Paint());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private int getAngle() {
		// Integer math, so progress 37 gives 13320 / 100 = 133 degrees.
		int result = progress*360/100;
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				pressed = true;
			} else if (event.getAction() == MotionEvent.ACTION_OUTSIDE
					|| event.getAction() == MotionEvent.ACTION_CANCEL
					|| event.getAction() == MotionEvent.ACTION_UP) {
				pressed = false;
				if (event.getAction() == MotionEvent.ACTION_UP
						&& Util.isInChangeImageZone(this,(int) event.getRawX(),(int) event.getRawY())) {
					if (null != clickListener) {
						clickListener.clicked();
					}
				}
			}
			// Every touch redraws, and returning true keeps the later events coming.
			this.postInvalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}
	
	public void setProgress(int number) {
		 // Animates from the current progress to the target. Each frame truncates the value, so
		 // 62.8 draws as 62.
		 ValueAnimator animator = ValueAnimator.ofFloat(progress, number);
	        animator.setDuration(300);
	        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	            @Override
	            public void onAnimationUpdate(ValueAnimator animation) {
	            	try {
	                    Float value = (Float) animation.getAnimatedValue();
						progress = (int)(value.intValue());
	                    postInvalidate();
	            	} catch (Exception e) {
	        			e.printStackTrace();
	        		}
	            }
	        });
	        animator.start();
	}

	public int getProgress() {
		return progress;
	}
	
	public void setClickedListener(ClickListener listener) {
		this.clickListener = listener;
	}
	
	public interface ClickListener {
		public void clicked();
	}
}
