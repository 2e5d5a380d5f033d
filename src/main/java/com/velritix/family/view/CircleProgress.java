/*
 * Custom view that shows a scanning progress ring: a fixed-size bitmap with a stroked arc on top
 * whose sweep grows with progress from 0 to 100. setProgress clamps the value, picks one of two
 * frame bitmaps by whether the value is even or odd, and converts it to an angle. draw then paints
 * the current bitmap and the arc with the same paint. The measured size always equals the first
 * frame's size, and the arc is inset within it.
 */
package com.velritix.family.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velritix.family.R;
import com.velritix.family.util.BitmapUtil;

/**
 * 圆形进度条
 *
 */
public class CircleProgress extends View
{

    // 进度最小值
    public static final int PROGRESS_MIN = 0;
    // 进度最大值
    public static final int PROGRESS_MAX = 100;

    // 圆弧边框范围
    private RectF arcBounds;

    // 对RectF圆弧边框所做的缩放值
    private final float inset = 15;

    // 矩形边框宽度
    private float strokeWidth = 20.0f;

    // 起始角度
    private float startAngle = 270.0f;

    // 位图绘制偏移量
    private final int offsetX = 0;
    private final int offsetY = 0;

    // bitmap宽度
    private int bitmapWidth;
    // bitmap高度
    private int bitmapHeight;

    // 背景
    private final Bitmap bgBitmap;
    // 第一帧扫描播放背景
    private final Bitmap frame1Bitmap;
    // 第二帧扫描播放背景
    private final Bitmap frame2Bitmap;

    // 当前背景
    private Bitmap currentBitmap;

    // 扫描角度
    private float sweepAngle;

    // 画笔
    private final Paint paint;
    // 当前进度
    private int progress;

    /**
     * 构造器
     */
    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // All three bitmaps are decoded once per view instance and kept for its lifetime.
        bgBitmap = BitmapUtil.decodeResource(R.drawable.bg_wave_scan);
        frame1Bitmap = BitmapUtil.decodeResource(R.drawable.img_wave_scan_01);
        frame2Bitmap = BitmapUtil.decodeResource(R.drawable.img_wave_scan_02);

        this.currentBitmap = bgBitmap;
        // 实例化画笔
        paint = new Paint();
        // 设置画笔颜色
        paint.setColor(getResources().getColor(R.color.material_mask_color));
        // 设置边框宽度
        paint.setStrokeWidth(strokeWidth);
        // 设置在交接处是个圆弧的角。
        paint.setStrokeJoin(Paint.Join.ROUND);
        // 设置笔触为圆形
        paint.setStrokeCap(Paint.Cap.ROUND);
        // 设置画笔风格为仅空心
        paint.setStyle(Paint.Style.STROKE);
        // 使用抖动效果
        paint.setDither(true);
        // 设置路径效果
        paint.setPathEffect(new CornerPathEffect(10));
        // 抗锯齿
        paint.setAntiAlias(true);

        // The view size and the arc bounds both come from the first frame. With inset 15, a
        // 200x200 frame gives an arc rectangle of (15,15)-(185,185). The 20-pixel stroke is
        // centered on that edge, so it reaches from 5 to 195 and stays inside the bitmap.
        bitmapWidth = frame1Bitmap.getWidth();
        bitmapHeight = frame1Bitmap.getHeight();

        // 圆弧范围
        arcBounds = new RectF(this.inset, this.inset, bitmapWidth - this.inset, bitmapHeight - this.inset);
    }

    @Override
    public void draw(Canvas canvas)
    {
        // The superclass draws the background first, so the bitmap and the arc land on top. The
        // arc runs clockwise from startAngle by sweepAngle with useCenter false, so only the ring
        // outline shows. The bitmap draw uses the same paint, so the paint's alpha also applies to
        // the bitmap.
        super.draw(canvas);

        // 绘制当前位图
        canvas.drawBitmap(currentBitmap, offsetX, offsetY,paint);

        // 绘制进度圆弧
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
    }

    /**
     *  测量视图大小
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // 使用位图尺寸作为视图大小
        setMeasuredDimension(bitmapWidth, bitmapHeight);
    }

    /**
     * 设置图像当前值
     * @param progress 当前值
     */
    public void setProgress(int progress) {
        // Out-of-range values are clamped, so 150 becomes 100 and -5 becomes 0.
        if (progress > PROGRESS_MAX) {
            this.progress = PROGRESS_MAX;
        } else if (progress < PROGRESS_MIN) {
            this.progress = PROGRESS_MIN;
        } else {
            this.progress = progress;
        }

        // Even progress shows the first frame and odd progress the second, so each step of one
        // flips the scan image. The frame switch requests no redraw of its own and relies on the
        // postInvalidate in setSweepAngle.
        if (this.progress % 2 == 0) {
            setCurrentBitmap(0);
        } else {
            setCurrentBitmap(1);
        }

        setSweepAngle(this.progress);
    }


    /**
     * 将进度转换为扫描角度
     */
    private void setSweepAngle(float progress) {
        // 360 degrees spread over 100 steps: progress 25 gives a 90-degree arc, and 100 gives a
        // full circle.
        this.sweepAngle = 3.6f * progress;

        // 请求重绘，可在非UI线程调用
        postInvalidate();
    }

    /**
     * 显示图像帧
     * @param currentFrame 图像帧
     */
    public void setCurrentBitmap(int currentFrame) {
        // Values other than 0 or 1 leave the current bitmap unchanged. No redraw is requested
        // here.
        if (currentFrame == 0) {
            this.currentBitmap = frame1Bitmap;
        } else if (currentFrame == 1) {
            this.currentBitmap = frame2Bitmap;
        }
    }

    /**
     * 显示默认背景
     */
    public void setBackgroundForDefault() {
        // Shows the plain background until the next setProgress. The arc keeps its last sweep.
        this.currentBitmap = bgBitmap;
        postInvalidate();
    }

    /**
     * 设置起始角度
     * @param startAngle 起始角度
     */
    public void setStartAngle(float startAngle)
    {
        // Android measures angles clockwise from three o'clock, so the default of 270 starts the
        // arc at twelve o'clock.
        this.startAngle = startAngle;
        postInvalidate();
    }
}
