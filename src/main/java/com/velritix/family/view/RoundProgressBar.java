/*
 * Circular overlay that covers the view with a filled pie sector, which shrinks as sweepAngle
 * grows. Every constructor sets up one anti-aliased fill paint. setSweepAngle stores a value from
 * 0 to 360 and requests a redraw.
 */
package com.velritix.family.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velritix.family.R;

/**
 * 功能描述: 圆形进度
 */
public class RoundProgressBar extends View {
    private Paint paint;
    private int sweepAngle;

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public RoundProgressBar(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        paint=new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.trans_black_30));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width=getWidth();
        int height=getHeight();
        // The sector starts at the top (270 degrees) and runs counter-clockwise by 360 minus
        // sweepAngle. So 0 covers the whole oval, 90 leaves the top-right quarter clear, and 360
        // draws nothing.
        canvas.drawArc(new RectF(0,0,width,height),270,-(360-sweepAngle),true,paint);
    }

    public void setSweepAngle(int sweepAngle) {
        if(sweepAngle>360||sweepAngle<0){
            return;
        }
        this.sweepAngle = sweepAngle;
        // Values outside 0 to 360 are ignored above. postInvalidate allows calls from a non-UI
        // thread.
        postInvalidate();
    }
}
