/*
 * Turns a loaded image into a circular bitmap sized for its ImageView and shows it, as a Universal
 * Image Loader display step. roundCorners first draws the source into an intermediate bitmap. The
 * size of that bitmap and its source and destination rectangles depend on the view's scale type.
 * getCircleBitmap then masks the result to the largest centered circle. If memory runs out, the
 * original bitmap is shown unchanged.
 */
package com.velritix.family.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;

/**
 * 圆形图片处理
 *
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {

    public CircleBitmapDisplayer() {

    }

    @Override
    public Bitmap display(Bitmap bitmap, ImageView imageView,
                          LoadedFrom loadedFrom) {
        // The displayed and returned bitmap is the circular copy, not the input.
        Bitmap rounded = roundCorners(bitmap, imageView);
        imageView.setImageBitmap(rounded);
        return rounded;
    }

    // 将要显示的的圖片做處理
    public static Bitmap roundCorners(Bitmap bitmap, ImageView imageView) {
        int vWidth = imageView.getWidth();
        int vHeight = imageView.getHeight();
        int dWidth = bitmap.getWidth();
        int dHeight = bitmap.getHeight();
        int width = 0;
        int height = 0;
        Rect srcRect;
        Rect destRect;
        // A view that is not yet laid out reports a size of zero. Falling back to the bitmap's own
        // size keeps the ratio divisions and bitmap creation away from zero.
        if (vWidth <= 0)
            vWidth = dWidth;
        if (vHeight <= 0)
            vHeight = dHeight;
        switch (imageView.getScaleType()) {
            case CENTER_INSIDE:
                // The canvas keeps the full view size. The whole image is drawn centered and
                // scaled down, never up. Example: for view 200x100 and image 400x400, vRatio 2 >
                // dRatio 1. So offsetY = min(100,400) = 100, offsetX = 400/(400/100) = 100, and
                // dest is (50,0)-(150,100).
                width = vWidth;
                height = vHeight;
                float vRatio = (float) vWidth / vHeight;
                float dRatio = (float) dWidth / dHeight;
                int offsetX;
                int offsetY;
                if (vRatio > dRatio) {
                    offsetY = Math.min(vHeight, dHeight);
                    offsetX = (int) (dWidth / ((float) dHeight / offsetY));
                } else {
                    offsetX = Math.min(vWidth, dWidth);
                    offsetY = (int) (dHeight / ((float) dWidth / offsetX));
                }
                int startX = (vWidth - offsetX) / 2;
                int startY = (vHeight - offsetY) / 2;
                srcRect = new Rect(0, 0, dWidth, dHeight);
                destRect = new Rect(startX, startY, offsetX + startX, offsetY + startY);
                break;
            // Crops the centered part of the image that fits the view, with no scaling. Example:
            // view 100x100 and image 300x200 give src (100,50)-(200,150) and a 100x100 output.
            case CENTER:
            case MATRIX:
                width = Math.min(vWidth, dWidth);
                height = Math.min(vHeight, dHeight);
                startX = (dWidth - width) / 2;
                startY = (dHeight - height) / 2;
                srcRect = new Rect(startX, startY, startX + width, startY + height);
                destRect = new Rect(0, 0, width, height);
                break;

            // Cuts a centered region with the view's aspect ratio out of the image and keeps it at
            // image resolution, not view size. Example: for view 200x100 and image 300x300, vRatio
            // 2 > 1. So shouldHeight = 100*(300/200) = 150, startYCrop = 75, src is
            // (0,75)-(300,225), and the output is 300x150.
            case CENTER_CROP:
                vRatio = (float) vWidth / vHeight;
                dRatio = (float) dWidth / dHeight;
                int startXCrop;
                int startYCrop;
                if (vRatio > dRatio) {
                    int shouldHeight = (int) (vHeight * ((float) dWidth / vWidth));
                    startXCrop = 0;
                    startYCrop = (dHeight - shouldHeight) / 2;
                    width = dWidth;
                    height = shouldHeight;
                } else {
                    int shouldWidth = (int) (vWidth * ((float) dHeight / vHeight));
                    startXCrop = (dWidth - shouldWidth) / 2;
                    startYCrop = 0;
                    width = shouldWidth;
                    height = dHeight;
                }
                srcRect = new Rect(startXCrop, startYCrop, startXCrop + width, startYCrop + height);
                destRect = new Rect(0, 0, width, height);
                break;

            // Stretches the whole image to the view size, ignoring aspect ratio.
            case FIT_XY:
                width = vWidth;
                height = vHeight;
                srcRect = new Rect(0, 0, dWidth, dHeight);
                destRect = new Rect(0, 0, width, height);
                break;

            // Remaining scale types (the FIT_START, FIT_CENTER and FIT_END family) scale the whole
            // image to fit, keeping its aspect ratio, anchored at the top-left of a bitmap that is
            // exactly the scaled size. Example: view 200x100 and image 400x400 give width =
            // 400/(400/100) = 100, so the output is 100x100.
            default:
                width = vWidth;
                height = vHeight;
                vRatio = (float) vWidth / vHeight;
                dRatio = (float) dWidth / dHeight;
                if (vRatio > dRatio) {
                    width = (int) (dWidth / ((float) dHeight / vHeight));
                } else {
                    height = (int) (dHeight / ((float) dWidth / vWidth));
                }
                srcRect = new Rect(0, 0, dWidth, dHeight);
                destRect = new Rect(0, 0, width, height);
                break;
        }
        try {
            // FILTER_BITMAP_FLAG smooths the scaled draw. Once the circular copy exists, the
            // intermediate bitmap is recycled, since only the overlay is kept.
            Bitmap framed = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            new Canvas(framed).drawBitmap(bitmap, srcRect, destRect, new Paint(Paint.FILTER_BITMAP_FLAG));
            Bitmap overlay = getCircleBitmap(framed, width, height);
            framed.recycle();
            bitmap = overlay;
        } catch (OutOfMemoryError e) {
            L.e(e, "Can't create bitmap with rounded corners. Not enough memory.");
        }
        return bitmap;
    }

    /**
     * Draws an opaque disc, then draws the bitmap with SRC_IN so that only pixels inside the disc
     * remain and the rest stays transparent. The paint color only supplies the mask's alpha. The
     * diameter is the shorter side, so a 300x150 input gives a circle of radius 75 centered at
     * (150,75).
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap, int width, int height) {
        Bitmap output = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        final int color = 0xFF424242;
        int r = Math.min(width, height);

        paint.setAntiAlias(true);// 抗锯齿
        // Clears the canvas to fully transparent, so that area outside the circle has zero alpha
        // under SRC_IN.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(width / 2, height / 2, r / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }
}
