/*
 * Draws a full-size translucent overlay with holes cut over the given highlight areas, and lays
 * one inflated guide view per area on top of it. The constructor stores the area list and builds
 * the paints, and building the paints also inflates and adds the guide views. On each layout pass
 * where the size changed, onLayout rebuilds the overlay bitmap and re-applies child margins.
 * onDraw then paints that bitmap, and the children are drawn over it. Child i is paired with
 * viewPosInfos entry i, so the list must keep its order and size after construction.
 */
package com.velritix.family.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.velritix.family.R;
import com.velritix.family.util.BitmapUtil;

import java.util.List;

public class HighLightView extends FrameLayout {

    /**
     * 擦除图形的画笔
     */
    private Paint highlightPaint;
    /**
     * Has no transfer mode, so the arrow bitmaps are painted onto the overlay rather than erased
     * from it.
     */
    private Paint arrowPaint;

    /**
     * 遮罩bitmap
     */
    private Bitmap overlayBitmap;
    /**
     * 以DST_OUT模式在遮罩上擦除高光区域
     */
    private static final PorterDuffXfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

    /**
     * 边缘模糊
     */
    private boolean blurEnabled = true;
    /**
     * 遮罩颜色
     */
    private int overlayColor = 0xCC000000;
    /**
     * 是否左右箭头
     */
    private boolean leftAndRight;

    private LayoutInflater inflater;
    /**
     * 传递进来的概要信息，各view遮罩位置信息
     */
    private List<HighLight.ViewPosInfo> viewPosInfos;
    /**
     * 遮罩形状
     */
    private HighLight.ShapeCustom shape;
    /**
     * Its updateInfo() is called in each overlay redraw, before the loop reads each info.rectF.
     */
    private HighLight highLight;

    /**
     * Every field must be set before initPaints runs. It reads blurEnabled and, through
     * addInfoViews, inflater and viewPosInfos.
     */
    public HighLightView(Context context, HighLight highLightParam, int color, boolean blur,
                         List<HighLight.ViewPosInfo> infoList, HighLight.ShapeCustom shapeCustom) {
        super(context);
        highLight = highLightParam;
        inflater = LayoutInflater.from(context);
        viewPosInfos = infoList;
        overlayColor = color;
        blurEnabled = blur;
        shape = shapeCustom;

        // FrameLayout skips onDraw by default, and without this the overlay bitmap would never be
        // painted.
        setWillNotDraw(false);
        initPaints();

    }

    private void initPaints() {
        highlightPaint = new Paint();
        highlightPaint.setDither(true);
        highlightPaint.setAntiAlias(true);
        // A SOLID blur of radius 20 keeps the shape fully opaque inside and adds a soft fringe
        // outside it, so the erased holes get feathered edges.
        if (blurEnabled)
            highlightPaint.setMaskFilter(new BlurMaskFilter(20, BlurMaskFilter.Blur.SOLID));

        highlightPaint.setStyle(Paint.Style.FILL);

        arrowPaint = new Paint();
        arrowPaint.setDither(true);
        arrowPaint.setAntiAlias(true);
        highlightPaint.setStyle(Paint.Style.FILL);

        addInfoViews();
    }

    /**
     * 在指定位置添加向导图
     */
    private void addInfoViews() {
        // An info whose margins already equal the inflated layout's margins makes
        // computeLayoutParams return null, and that info keeps the inflated layout's params.
        for (HighLight.ViewPosInfo info : viewPosInfos) {
            // Inflating with this view as parent but not attached gives the view
            // FrameLayout.LayoutParams from its XML without adding it yet. The casts to
            // LayoutParams rely on that.
            View infoView = inflater.inflate(info.layoutId, this, false);
            LayoutParams params = computeLayoutParams(infoView, info);
            if (params == null)
                params = (LayoutParams) infoView.getLayoutParams();

            // The margins are written again because the null branch kept the inflated params as
            // they were.
            params.leftMargin = (int) info.marginInfo.leftMargin;
            params.topMargin = (int) info.marginInfo.topMargin;
            params.rightMargin = (int) info.marginInfo.rightMargin;
            params.bottomMargin = (int) info.marginInfo.bottomMargin;
            // Margins (0, 0, 40, 60) get gravity BOTTOM|RIGHT, which anchors the view 40px from
            // the right and 60px from the bottom. A left of 30 with a top of 0 only gets BOTTOM.
            if (params.leftMargin == 0 && params.topMargin == 0) {
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            } else if (params.topMargin == 0) {
                params.gravity = Gravity.BOTTOM;
            }
            infoView.setPadding(info.paddingInfo.paddingLeft, info.paddingInfo.paddingTop, info.paddingInfo.paddingRight, info.paddingInfo.paddingBottom);
            addView(infoView, params);
        }
    }

    /**
     * 画遮罩
     */
    private void drawOverlay() {

        // A new bitmap of the measured size is made on every call. It is only reached from
        // onLayout, after measuring, so the size is known.
        overlayBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas overlayCanvas = new Canvas(overlayBitmap);

        // 填充遮罩颜色
        overlayCanvas.drawColor(overlayColor);

        // 在指定位置画遮罩
        highlightPaint.setXfermode(clearXfermode);

        highLight.updateInfo();

        Bitmap leftArrow = null;
        Bitmap rightArrow = null;
        // Arrows are decoded only when leftAndRight is set, so setLeftAndRight must be called
        // before a layout pass to affect the next redraw.
        if (leftAndRight) {
            leftArrow = BitmapUtil.decodeResource(R.drawable.arrow_video_guide_left);
            rightArrow = BitmapUtil.decodeResource(R.drawable.arrow_video_guide_right);

        }

        for (HighLight.ViewPosInfo info : viewPosInfos) {
            if (shape == HighLight.ShapeCustom.CIRCLE) {
                // The diameter is the rect width. A 100×60 rect gives radius 50, so the hole
                // reaches 20px past its top and bottom.
                overlayCanvas.drawCircle(info.rectF.centerX(), info.rectF.centerY(), info.rectF.width() / 2, highlightPaint);
            } else if (shape == HighLight.ShapeCustom.RECT) {
                // This grows info.rectF in place, and the arrows below use the enlarged rect. Rect
                // (100,200,300,260) with paddings (-10,-10,10,10) becomes (90,190,310,270).
                info.rectF.set(info.rectF.left + info.maskerPaddingIndfo.paddingLeft,
                        info.rectF.top + info.maskerPaddingIndfo.paddingTop,
                        info.rectF.right + info.maskerPaddingIndfo.paddingRight,
                        info.rectF.bottom + info.maskerPaddingIndfo.paddingBottom);
                overlayCanvas.drawRoundRect(info.rectF, 18, 18, highlightPaint);
            }


            // The left arrow's right edge sits guide_arrow_margin left of the rect, and the right
            // arrow starts that far right of it. Both are centred on the rect vertically.
            if (leftAndRight) {
                // 绘制左箭头
                overlayCanvas.drawBitmap(leftArrow,
                        info.rectF.left - leftArrow.getWidth() - getResources().getDimension(R.dimen.guide_arrow_margin),
                        info.rectF.centerY() - leftArrow.getHeight() / 2,
                        arrowPaint);
                //绘制右箭头
                overlayCanvas.drawBitmap(rightArrow,
                        info.rectF.right + getResources().getDimension(R.dimen.guide_arrow_margin),
                        info.rectF.centerY() - rightArrow.getHeight() / 2,
                        arrowPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Spec sizes are taken whatever their mode. Each child is measured against an EXACTLY spec
        // of the full size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        measureChildren(MeasureSpec.makeMeasureSpec(width,
                MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height,
                MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The parent's layout runs first so children are positioned. The overlay and margins are
        // only redone when this view's bounds changed.
        super.onLayout(changed, left, top, right, bottom);

        // 本view大小改变时重新设置位置
        if (changed) {
            // 画遮罩
            drawOverlay();
            // 调整内部view位置
            updateChildLayouts();

        }
    }

    private void updateChildLayouts() {
        // Child index and list index must match, which holds because addInfoViews adds one child
        // per info in list order.
        for (int index = 0; index < getChildCount(); index++) {
            View view = getChildAt(index);
            LayoutParams params = computeLayoutParams(view, viewPosInfos.get(index));
            if (params == null)
                continue;

            view.setLayoutParams(params);
        }
    }

    /**
     * Returns null when all four margins already equal the info's margins after truncation (12.7
     * compares as 12). Otherwise it edits the view's own params object and returns it. Unlike
     * addInfoViews, it sets gravity only for the zero-left, zero-top case.
     */
    private FrameLayout.LayoutParams computeLayoutParams(View view, HighLight.ViewPosInfo viewPosInfo) {
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        if (params.leftMargin == (int) viewPosInfo.marginInfo.leftMargin
                && params.topMargin == (int) viewPosInfo.marginInfo.topMargin
                && params.rightMargin == (int) viewPosInfo.marginInfo.rightMargin
                && params.bottomMargin == (int) viewPosInfo.marginInfo.bottomMargin) {
            return null;
        }

        params.leftMargin = (int) viewPosInfo.marginInfo.leftMargin;
        params.topMargin = (int) viewPosInfo.marginInfo.topMargin;
        params.rightMargin = (int) viewPosInfo.marginInfo.rightMargin;
        params.bottomMargin = (int) viewPosInfo.marginInfo.bottomMargin;
        if (params.leftMargin == 0 && params.topMargin == 0) {
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        }
        return params;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn at the origin with no paint. The children are drawn after onDraw, so they appear
        // above the overlay.
        canvas.drawBitmap(overlayBitmap, 0, 0, null);
        super.onDraw(canvas);
    }

    public void setLeftAndRight(boolean leftAndRight) {
        this.leftAndRight = leftAndRight;
    }
}
