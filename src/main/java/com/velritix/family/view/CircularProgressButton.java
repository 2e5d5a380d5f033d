package com.velritix.family.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.velritix.family.R;

/**
 * 圆形进度按钮：进度为0时是圆角矩形按钮；进度设为1~99时收缩成圆形（变形动画结束时通知AnimEndListener），
 * 圆上画出进度弧；进度设回0时恢复为按钮。
 */
public class CircularProgressButton extends Button {

    private static final int STATE_IDLE = 0;
    private static final int STATE_PROGRESS = 1;

    private static final int MORPH_DURATION = 400;

    public interface AnimEndListener {
        void animEnd();
    }

    private StrokeGradientDrawable background;
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    private int idleColor;
    private int colorProgress;
    private int colorIndicator;
    private int colorIndicatorBackground;
    private float cornerRadius;
    private int paddingProgress;
    private int strokeWidth;
    private CharSequence idleText;
    private String progressText;

    private int state = STATE_IDLE;
    private int progress;
    /**
     * 0 is the button, 1 the finished circle.
     */
    private float morphFraction;
    private ValueAnimator morphAnimator;
    private AnimEndListener animEndListener;

    public CircularProgressButton(Context context) {
        this(context, null);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressButton, defStyle, 0);
        int blue = 0xFF0099CC;
        ColorStateList idleState = a.getColorStateList(R.styleable.CircularProgressButton_cpb_selectorIdle);
        idleColor = idleState != null ? idleState.getDefaultColor() : blue;
        colorProgress = a.getColor(R.styleable.CircularProgressButton_cpb_colorProgress, 0xFFFFFFFF);
        colorIndicator = a.getColor(R.styleable.CircularProgressButton_cpb_colorIndicator, blue);
        colorIndicatorBackground = a.getColor(R.styleable.CircularProgressButton_cpb_colorIndicatorBackground, 0xFFBBBBBB);
        cornerRadius = a.getDimension(R.styleable.CircularProgressButton_cpb_cornerRadius, 0);
        paddingProgress = a.getDimensionPixelSize(R.styleable.CircularProgressButton_cpb_paddingProgress, 0);
        idleText = a.getString(R.styleable.CircularProgressButton_cpb_textIdle);
        progressText = a.getString(R.styleable.CircularProgressButton_cpb_textProgress);
        a.recycle();

        strokeWidth = getResources().getDimensionPixelSize(R.dimen.cpb_stroke_width);
        GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.cpb_background).mutate();
        background = new StrokeGradientDrawable(drawable);
        background.setStrokeWidth(strokeWidth);

        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(colorIndicator);

        // The shape is drawn in onDraw, where its bounds follow the morph.
        setBackgroundDrawable(null);
        if (idleText != null) {
            setText(idleText);
        }
    }

    public void setAnimEndListener(AnimEndListener listener) {
        animEndListener = listener;
    }

    /**
     * 0 shows the button again at once; 1 to 99 morphs the button into the progress circle (once) and
     * draws that much of the ring.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (progress > 0 && progress < 100) {
            if (state == STATE_IDLE) {
                morphToProgress();
            } else {
                invalidate();
            }
        } else if (progress == 0 && state != STATE_IDLE) {
            resetToIdle();
        }
    }

    private void morphToProgress() {
        state = STATE_PROGRESS;
        if (idleText == null) {
            idleText = getText();
        }
        setText(progressText);
        cancelMorph();
        morphAnimator = ValueAnimator.ofFloat(0f, 1f);
        morphAnimator.setDuration(MORPH_DURATION);
        morphAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                morphFraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        morphAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                morphAnimator = null;
                morphFraction = 1f;
                invalidate();
                if (animEndListener != null) {
                    animEndListener.animEnd();
                }
            }
        });
        morphAnimator.start();
    }

    private void resetToIdle() {
        cancelMorph();
        state = STATE_IDLE;
        morphFraction = 0f;
        setText(idleText);
        invalidate();
    }

    private void cancelMorph() {
        if (morphAnimator != null) {
            ValueAnimator animator = morphAnimator;
            morphAnimator = null;
            animator.removeAllListeners();
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float f = morphFraction;
        int side = Math.min(w, h);
        int curWidth = (int) (w + (side - w) * f);
        int curHeight = (int) (h + (side - h) * f);
        int left = (w - curWidth) / 2;
        int top = (h - curHeight) / 2;
        int pad = (int) (paddingProgress * f);

        GradientDrawable shape = background.getGradientDrawable();
        shape.setBounds(left + pad, top + pad, left + curWidth - pad, top + curHeight - pad);
        shape.setColor((Integer) argbEvaluator.evaluate(f, idleColor, colorProgress));
        shape.setCornerRadius(cornerRadius + (side / 2f - cornerRadius) * f);
        background.setStrokeColor((Integer) argbEvaluator.evaluate(f, idleColor, colorIndicatorBackground));
        shape.draw(canvas);

        if (state == STATE_PROGRESS && morphAnimator == null) {
            float inset = pad + strokeWidth / 2f;
            arcRect.set(left + inset, top + inset, left + curWidth - inset, top + curHeight - inset);
            canvas.drawArc(arcRect, -90, 360f * progress / 100f, false, arcPaint);
        }
        super.onDraw(canvas);
    }
}
