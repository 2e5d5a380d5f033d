/*
 * A TextView that hands size changes, touches and drawing to a MaterialBackgroundDetector so a
 * pressed circle is painted over the text, and lets that detector decide when clicks fire. Every
 * constructor builds the detector from styled attributes. Clicks and long clicks are routed to the
 * detector, which reports back through the Callback methods that run TextView's own click
 * handling.
 */
package com.velritix.family.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.velritix.family.R;

/**
 * 材质风格的按钮，支持水波纹点击效果，
 */
public class MaterialTextView extends TextView implements MaterialBackgroundDetector.Callback {


    public MaterialTextView(Context context) {
        super(context);
        this.applyAttributes(null, 0);
    }

    public MaterialTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.applyAttributes(attrs, 0);
    }

    public MaterialTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.applyAttributes(attrs, defStyleAttr);
    }

    private MaterialBackgroundDetector backgroundDetector;

    /**
     * Reads the circle colour and alpha from the MaterialView styleable, falling back to opaque
     * red and 70 when they are unset; every constructor must call it, because every other method
     * dereferences backgroundDetector.
     */
    private void applyAttributes(AttributeSet attrs, int defStyle) {
        // 初始化点击背景的实现
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.MaterialView, defStyle, 0);
        int pressedCircleColor = ta.getColor(3,
                0xFFFF0000);
        int pressedCircleAlpha = ta.getInt(4, 70);
        ta.recycle();

        this.backgroundDetector = new MaterialBackgroundDetector(
                getContext(), this, this, pressedCircleColor, pressedCircleAlpha
        );
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.backgroundDetector.onSizeChanged(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first so the detector learns whether TextView itself handled the event.
        boolean wasConsumed = super.onTouchEvent(event);
        return this.backgroundDetector.onTouchEvent(event, wasConsumed);
    }

    public void cancelAnimator() {
        this.backgroundDetector.cancelAnimator();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skipped in the layout editor preview, where isInEditMode is true.
        if (!isInEditMode()) {
            this.backgroundDetector.draw(canvas);
        }
    }

    @Override
    public boolean performClick() {
        return this.backgroundDetector.handlePerformClick(); // call super later
    }

    @Override
    public boolean performLongClick() {
        return this.backgroundDetector.handlePerformLongClick(); // call super later
    }

    // implements MaterialBackgroundDetector.Callback interface
    @Override
    public void performClickAfterAnimation() {
        // Goes to TextView directly, because calling this.performClick here would route back into
        // the detector.
        super.performClick();
    }

    @Override
    public void performLongClickAfterAnimation() {
        super.performLongClick();
    }
}
