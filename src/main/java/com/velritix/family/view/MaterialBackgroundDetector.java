package com.velritix.family.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * 水波纹点击效果：按下处出现一圈颜色，点击时从按下处扩散到整个view，扩散结束后才执行真正的点击。
 */
public class MaterialBackgroundDetector {

    /**
     * Duration of the ripple that spreads over the whole view before the click is performed.
     */
    private static final int CLICK_DURATION = 250;

    public interface Callback {
        void performClickAfterAnimation();

        void performLongClickAfterAnimation();
    }

    private final View view;
    private final Callback callback;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int alpha;
    private final float pressedRadius;

    private int width;
    private int height;
    private float centerX;
    private float centerY;
    private float downX;
    private float downY;
    private float radius;
    private int paintAlpha;
    private boolean pressed;
    /**
     * True from a touch down until a ripple has started from that point.
     */
    private boolean touchPoint;

    private ValueAnimator animator;

    public MaterialBackgroundDetector(Context context, View view, Callback callback, int color, int alpha) {
        this.view = view;
        this.callback = callback;
        this.alpha = alpha;
        paint.setColor(color);
        pressedRadius = 24 * context.getResources().getDisplayMetrics().density;
    }

    public void onSizeChanged(int w, int h) {
        width = w;
        height = h;
    }

    /**
     * Tracks the press so the ripple starts where the finger is; the view's own result is kept.
     */
    public boolean onTouchEvent(MotionEvent event, boolean superResult) {
        if (!view.isEnabled()) {
            return superResult;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                touchPoint = true;
                if (animator == null || !animator.isRunning()) {
                    centerX = downX;
                    centerY = downY;
                    pressed = true;
                    radius = pressedRadius;
                    paintAlpha = alpha;
                    view.invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressed && (event.getX() < 0 || event.getY() < 0 || event.getX() > width || event.getY() > height)) {
                    pressed = false;
                    view.invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressed) {
                    pressed = false;
                    view.invalidate();
                }
                break;
            default:
                break;
        }
        return superResult;
    }

    public void draw(Canvas canvas) {
        boolean running = animator != null && animator.isRunning();
        if (!pressed && !running) {
            return;
        }
        paint.setAlpha(paintAlpha);
        canvas.save();
        canvas.clipRect(0, 0, width, height);
        canvas.drawCircle(centerX, centerY, radius, paint);
        canvas.restore();
    }

    public boolean handlePerformClick() {
        startRipple(false);
        return true;
    }

    public boolean handlePerformLongClick() {
        startRipple(true);
        return true;
    }

    /**
     * Stops the ripple; a click waiting for it is dropped.
     */
    public void cancelAnimator() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        pressed = false;
        view.invalidate();
    }

    private void startRipple(final boolean longClick) {
        // A ripple still running finishes at once, so its click is not lost.
        if (animator != null && animator.isRunning()) {
            animator.end();
        }
        if (!touchPoint) {
            // Clicks without a touch (keyboard, code) spread from the centre.
            centerX = width / 2f;
            centerY = height / 2f;
        } else {
            centerX = downX;
            centerY = downY;
        }
        touchPoint = false;
        pressed = false;
        final float startRadius = pressedRadius;
        final float endRadius = maxRadius();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(CLICK_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                radius = startRadius + (endRadius - startRadius) * f;
                paintAlpha = (int) (alpha * (1f - f));
                view.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.invalidate();
                if (longClick) {
                    callback.performLongClickAfterAnimation();
                } else {
                    callback.performClickAfterAnimation();
                }
            }
        });
        animator.start();
    }

    /**
     * Distance from the ripple centre to the farthest corner.
     */
    private float maxRadius() {
        float dx = Math.max(centerX, width - centerX);
        float dy = Math.max(centerY, height - centerY);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
