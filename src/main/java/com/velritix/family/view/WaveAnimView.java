package com.velritix.family.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.velritix.family.R;

/**
 * 声波配网引导动画：布丁从左边、手机从右边滑入，然后手机向布丁发出几轮声波，结束后通知AnimStopListener。
 */
public class WaveAnimView extends FrameLayout {

    private static final int SLIDE_DURATION = 1000;
    private static final int WAVE_DURATION = 800;
    private static final int WAVE_REPEAT = 3;
    private static final int WAVE_COUNT = 3;

    private final View phoneView;
    private final View puddingView;
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF waveRect = new RectF();

    private AnimStopListener listener;
    private boolean started;
    /**
     * Progress of the current wave round, 0..1; below 0 no wave is drawn.
     */
    private float waveFraction = -1f;

    public WaveAnimView(Context context) {
        this(context, null);
    }

    public WaveAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.item_wave, this);
        phoneView = findViewById(R.id.wave_phone);
        puddingView = findViewById(R.id.wave_pudding);

        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        wavePaint.setColor(0xFF1EA1E6);
    }

    /**
     * The animation starts with the first layout, once the sizes are known.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!started && getWidth() > 0) {
            started = true;
            puddingView.setTranslationX(-puddingView.getRight());
            phoneView.setTranslationX(getWidth() - phoneView.getLeft());
            slideIn(puddingView, new Runnable() {
                @Override
                public void run() {
                    slideIn(phoneView, new Runnable() {
                        @Override
                        public void run() {
                            playWaves();
                        }
                    });
                }
            });
        }
    }

    private void slideIn(View view, final Runnable next) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(view, "translationX", 0f);
        oa.setDuration(SLIDE_DURATION);
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                next.run();
            }
        });
        oa.start();
    }

    private void playWaves() {
        ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
        va.setDuration(WAVE_DURATION);
        va.setRepeatCount(WAVE_REPEAT - 1);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                waveFraction = animation.getAnimatedFraction();
                invalidate();
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                waveFraction = -1f;
                invalidate();
                if (listener != null) {
                    listener.animStop();
                }
            }
        });
        va.start();
    }

    /**
     * Arcs open towards the pudding from the middle of the phone's left edge; each arc shows in its
     * own part of the round and fades as it grows.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (waveFraction < 0) {
            return;
        }
        float cx = phoneView.getLeft() + phoneView.getTranslationX();
        float cy = (phoneView.getTop() + phoneView.getBottom()) / 2f;
        float span = Math.max(1f, cx - puddingView.getRight());
        for (int i = 0; i < WAVE_COUNT; i++) {
            float start = (float) i / WAVE_COUNT;
            if (waveFraction < start) {
                break;
            }
            float radius = span * (i + 1) / (WAVE_COUNT + 1);
            wavePaint.setAlpha((int) (255 * (1f - waveFraction * 0.7f)));
            waveRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
            canvas.drawArc(waveRect, 150, 60, false, wavePaint);
        }
    }

    public void setAnimStopListener(AnimStopListener listener) {
        this.listener = listener;
    }

    public interface AnimStopListener {
        void animStop();
    }
}
