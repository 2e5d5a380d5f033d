/*
 * Sizes a seek-bar thumb as a square whose side is twice a 15 dp radius, and keeps a fill paint
 * whose color setColor replaces, redrawing on every state change.
 */
package com.velritix.family.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.velritix.family.util.Util;

/**
 * 说明 ：拖动thumb类
 */
public class CustomThumbDrawable extends Drawable{
    private Paint paint;
    private Context context;
    private float radius;
    public CustomThumbDrawable(Context context,int color){
        this.context = context;
        // The radius is 15 dp converted by Util.dip2pxInt, stored as a float.
        radius = Util.dip2pxInt(15f);
        setColor(color);
    }
    public void setColor(int color){
        // A new Paint is created on every call, and invalidateSelf asks the host to redraw with
        // the new color.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        this.invalidateSelf();
    }
    public float getRadius(){
        return radius;
    }
    @Override
    protected final boolean onStateChange(int[] state) {
        // Any state change only requests a redraw; returning false reports that the appearance did
        // not change.
        this.invalidateSelf();
        return false;
    }

    @Override
    public final boolean isStateful() {
        return true;
    }

    @Override
    public final void draw(Canvas canvas) {
        int top = getBounds().centerY();
        int centerX = getBounds().centerX();
    }

    @Override
    public void setAlpha(int alpha) {
        // Has no effect
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Has no effect
    }

    @Override
    public int getIntrinsicHeight() {
        // Width and height are both twice the radius, truncated to int, so the thumb is always
        // square.
        return (int) ((radius * 2));
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) ((radius * 2));
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
