package com.velritix.family.zxing;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.velritix.family.R;
import com.velritix.family.zxing.camera.CameraManager;

/**
 * Drawn over the camera preview: darkens everything outside the framing square, marks its
 * corners and sweeps a scan line through it.
 */
public final class ViewfinderView extends View {

    private static final long ANIMATION_DELAY = 20L;

    private final Paint paint;
    private final int maskColor;
    private final int cornerColor;
    private final Drawable scanLine;
    private final int cornerLength;
    private final int cornerWidth;
    private final int lineStep;

    private CameraManager cameraManager;
    private int lineTop = -1;
    private boolean running;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = getResources();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskColor = resources.getColor(R.color.viewfinder_mask);
        cornerColor = resources.getColor(R.color.qrcode_rour_angles_color);
        scanLine = resources.getDrawable(R.drawable.scanner_line);
        float density = resources.getDisplayMetrics().density;
        cornerLength = (int) (20 * density);
        cornerWidth = (int) (4 * density);
        lineStep = Math.max(1, (int) (3 * density));
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    /**
     * Starts the scan line.
     */
    public void create() {
        running = true;
        lineTop = -1;
        postInvalidate();
    }

    /**
     * Stops the scan line.
     */
    public void destroy() {
        running = false;
    }

    /**
     * Redraws the viewfinder, e.g. when a new decode round starts.
     */
    public void drawViewfinder() {
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        if (frame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();

        paint.setColor(maskColor);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(cornerColor);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

        // The scan line walks down the square and starts over at the top.
        if (lineTop < frame.top || lineTop >= frame.bottom - lineStep) {
            lineTop = frame.top;
        } else {
            lineTop += lineStep;
        }
        int lineHeight = Math.max(lineStep, scanLine.getIntrinsicHeight());
        scanLine.setBounds(frame.left, lineTop, frame.right, Math.min(frame.bottom, lineTop + lineHeight));
        scanLine.draw(canvas);

        if (running) {
            postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
        }
    }
}
