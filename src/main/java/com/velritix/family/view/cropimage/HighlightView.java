package com.velritix.family.view.cropimage;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * 剪裁框：保存图片坐标中的剪裁区域，画出框外的暗色遮罩、边框和拖动点，并按手指移动或拉伸（不小于最小尺寸，不超出图片）。
 */
public class HighlightView {

    static final int GROW_NONE = 1;
    static final int GROW_LEFT_EDGE = 1 << 1;
    static final int GROW_RIGHT_EDGE = 1 << 2;
    static final int GROW_TOP_EDGE = 1 << 3;
    static final int GROW_BOTTOM_EDGE = 1 << 4;
    static final int MOVE = 1 << 5;

    private final ImageView view;
    /**
     * The crop area and the whole image, both in image pixels.
     */
    private final RectF cropRect;
    private final RectF imageRect;
    private final boolean maintainAspect;
    private final float aspect;
    private final float minSize;
    private final float density;

    private final Paint outsidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path outsidePath = new Path();

    HighlightView(ImageView view, Rect imageRect, RectF cropRect, boolean maintainAspect, float minSize) {
        this.view = view;
        this.imageRect = new RectF(imageRect);
        this.cropRect = new RectF(cropRect);
        this.maintainAspect = maintainAspect;
        this.aspect = cropRect.width() / cropRect.height();
        // An image smaller than the minimum can't be cropped smaller than itself.
        this.minSize = Math.min(minSize, Math.min(imageRect.width(), imageRect.height()));
        this.density = view.getResources().getDisplayMetrics().density;

        outsidePaint.setColor(0x99000000);
        outsidePath.setFillType(Path.FillType.EVEN_ODD);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2 * density);
        outlinePaint.setColor(0xFFFFFFFF);
        handlePaint.setColor(0xFFFFFFFF);
    }

    /**
     * The crop area in image pixels.
     */
    public Rect getCropRect() {
        return new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
    }

    /**
     * The crop area in view coordinates, through the view's current image matrix.
     */
    private RectF drawRect() {
        RectF r = new RectF(cropRect);
        view.getImageMatrix().mapRect(r);
        return r;
    }

    void draw(Canvas canvas) {
        RectF r = drawRect();
        outsidePath.reset();
        outsidePath.addRect(0, 0, view.getWidth(), view.getHeight(), Path.Direction.CW);
        outsidePath.addRect(r, Path.Direction.CW);
        canvas.drawPath(outsidePath, outsidePaint);
        canvas.drawRect(r, outlinePaint);
        float radius = 5 * density;
        canvas.drawCircle(r.left, r.centerY(), radius, handlePaint);
        canvas.drawCircle(r.right, r.centerY(), radius, handlePaint);
        canvas.drawCircle(r.centerX(), r.top, radius, handlePaint);
        canvas.drawCircle(r.centerX(), r.bottom, radius, handlePaint);
    }

    /**
     * Which edges a touch at (x, y) grabs, MOVE inside the frame, GROW_NONE outside.
     */
    int getHit(float x, float y) {
        RectF r = drawRect();
        float hysteresis = 20 * density;
        int edge = GROW_NONE;
        boolean vertical = y >= r.top - hysteresis && y < r.bottom + hysteresis;
        boolean horizontal = x >= r.left - hysteresis && x < r.right + hysteresis;
        if (Math.abs(r.left - x) < hysteresis && vertical) {
            edge |= GROW_LEFT_EDGE;
        }
        if (Math.abs(r.right - x) < hysteresis && vertical) {
            edge |= GROW_RIGHT_EDGE;
        }
        if (Math.abs(r.top - y) < hysteresis && horizontal) {
            edge |= GROW_TOP_EDGE;
        }
        if (Math.abs(r.bottom - y) < hysteresis && horizontal) {
            edge |= GROW_BOTTOM_EDGE;
        }
        if (edge == GROW_NONE && r.contains(x, y)) {
            edge = MOVE;
        }
        return edge;
    }

    /**
     * Applies a finger movement (view pixels) to the edges or the whole frame.
     */
    void handleMotion(int edge, float dx, float dy) {
        RectF r = drawRect();
        if (r.width() <= 0 || r.height() <= 0) {
            return;
        }
        // view pixels to image pixels
        dx *= cropRect.width() / r.width();
        dy *= cropRect.height() / r.height();
        if (edge == MOVE) {
            moveBy(dx, dy);
        } else {
            if ((edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0) {
                dx = 0;
            }
            if ((edge & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) == 0) {
                dy = 0;
            }
            float xDelta = dx * ((edge & GROW_LEFT_EDGE) != 0 ? -1 : 1);
            float yDelta = dy * ((edge & GROW_TOP_EDGE) != 0 ? -1 : 1);
            growBy(xDelta, yDelta);
        }
        view.invalidate();
    }

    private void moveBy(float dx, float dy) {
        cropRect.offset(dx, dy);
        cropRect.offset(Math.max(0, imageRect.left - cropRect.left), Math.max(0, imageRect.top - cropRect.top));
        cropRect.offset(Math.min(0, imageRect.right - cropRect.right), Math.min(0, imageRect.bottom - cropRect.bottom));
    }

    /**
     * Grows (or shrinks) the frame about its centre: dx on each side horizontally, dy vertically.
     */
    private void growBy(float dx, float dy) {
        if (maintainAspect) {
            if (dx != 0) {
                dy = dx / aspect;
            } else if (dy != 0) {
                dx = dy * aspect;
            }
        }
        RectF r = new RectF(cropRect);
        // no larger than the image
        if (dx > 0 && r.width() + 2 * dx > imageRect.width()) {
            dx = (imageRect.width() - r.width()) / 2f;
            if (maintainAspect) {
                dy = dx / aspect;
            }
        }
        if (dy > 0 && r.height() + 2 * dy > imageRect.height()) {
            dy = (imageRect.height() - r.height()) / 2f;
            if (maintainAspect) {
                dx = dy * aspect;
            }
        }
        r.inset(-dx, -dy);
        // no smaller than the minimum on either side (with the aspect kept, the shorter side is the minimum)
        float minWidth = maintainAspect ? minSize * Math.max(1f, aspect) : minSize;
        float minHeight = maintainAspect ? minWidth / aspect : minSize;
        if (r.width() < minWidth) {
            r.inset(-(minWidth - r.width()) / 2f, 0);
        }
        if (r.height() < minHeight) {
            r.inset(0, -(minHeight - r.height()) / 2f);
        }
        // back inside the image
        if (r.left < imageRect.left) {
            r.offset(imageRect.left - r.left, 0);
        } else if (r.right > imageRect.right) {
            r.offset(-(r.right - imageRect.right), 0);
        }
        if (r.top < imageRect.top) {
            r.offset(0, imageRect.top - r.top);
        } else if (r.bottom > imageRect.bottom) {
            r.offset(0, -(r.bottom - imageRect.bottom));
        }
        cropRect.set(r);
    }
}
