/*
 * Wraps a GradientDrawable and keeps its stroke width and color, because setStroke needs both at
 * once; each setter reapplies the stroke with the other stored value. Both start at 0, so setting
 * only a color gives a stroke of width 0.
 */
package com.velritix.family.view;

import android.graphics.drawable.GradientDrawable;

public class StrokeGradientDrawable {
    private GradientDrawable gradientDrawable;
    private int strokeWidth;
    private int strokeColor;

    public StrokeGradientDrawable(GradientDrawable gradientDrawable) {
        this.gradientDrawable = gradientDrawable;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        gradientDrawable.setStroke(strokeWidth, getStrokeColor());
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        gradientDrawable.setStroke(getStrokeWidth(), strokeColor);
    }

    public GradientDrawable getGradientDrawable() {
        return gradientDrawable;
    }
}
