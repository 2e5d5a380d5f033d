package com.velritix.family.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.velritix.family.util.MLog;

import java.io.IOException;
import java.util.List;

/**
 * Owns the back camera for the QR scan: opens it on a preview surface, turns its preview to the
 * display's orientation, hands single preview frames to a decode handler and cuts the framing
 * rectangle out of them. Methods are synchronized because the decode thread and the UI thread
 * both call in.
 */
public final class CameraManager {

    private static final String TAG = "CameraManager";

    private static final int MIN_FRAME_SIZE = 240;
    private static final int MAX_FRAME_SIZE = 900;
    private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;

    private final Context context;
    private Camera camera;
    private boolean previewing;
    private boolean autoFocusing;

    /**
     * Screen size in display orientation, and the chosen preview size as the camera delivers it.
     */
    private Point screenResolution;
    private Point cameraResolution;

    /**
     * Degrees a preview frame must turn clockwise to stand upright on the display.
     */
    private int cwRotation;

    private Rect framingRect;

    private final Handler focusHandler = new Handler();
    private Handler previewHandler;
    private int previewMessage;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera theCamera) {
            Handler handler;
            int message;
            Point size;
            synchronized (CameraManager.this) {
                handler = previewHandler;
                message = previewMessage;
                size = cameraResolution;
                previewHandler = null;
            }
            if (handler != null && size != null) {
                Message msg = handler.obtainMessage(message, size.x, size.y, data);
                msg.sendToTarget();
            } else {
                MLog.logd(TAG, "Got preview frame, but no handler or resolution available");
            }
        }
    };

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera theCamera) {
            synchronized (CameraManager.this) {
                autoFocusing = false;
            }
            focusHandler.postDelayed(autoFocusTask, AUTO_FOCUS_INTERVAL_MS);
        }
    };

    private final Runnable autoFocusTask = new Runnable() {
        @Override
        public void run() {
            startAutoFocus();
        }
    };

    public CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Opens the camera if needed and shows its preview on the given surface.
     *
     * @throws IOException when no camera can be opened or the surface can't take the preview
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera theCamera = camera;
        if (theCamera == null) {
            theCamera = Camera.open();
            if (theCamera == null) {
                throw new IOException("Camera.open() failed to return object from driver");
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);
        configure(theCamera);
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            focusHandler.removeCallbacks(autoFocusTask);
            camera.release();
            camera = null;
            previewing = false;
            autoFocusing = false;
            framingRect = null;
        }
    }

    public synchronized void startPreview() {
        Camera theCamera = camera;
        if (theCamera != null && !previewing) {
            theCamera.startPreview();
            previewing = true;
            startAutoFocus();
        }
    }

    public synchronized void stopPreview() {
        focusHandler.removeCallbacks(autoFocusTask);
        autoFocusing = false;
        if (camera != null && previewing) {
            camera.stopPreview();
            previewHandler = null;
            previewing = false;
        }
    }

    /**
     * Switches the flash light on or off, where the camera has one.
     */
    public synchronized void setTorch(boolean on) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            if (modes != null && modes.contains(mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            MLog.loge(TAG, "setTorch failed: " + e);
        }
    }

    /**
     * Asks for the next preview frame only. It arrives at the handler as message what, with the
     * frame width and height in arg1/arg2 and the YUV bytes in obj.
     */
    public synchronized void requestPreviewFrame(Handler handler, int message) {
        Camera theCamera = camera;
        if (theCamera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            theCamera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * The square in screen coordinates where the code should be placed: 5/8 of the shorter screen
     * side, centred. Null before the camera is open.
     */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            if (camera == null || screenResolution == null) {
                return null;
            }
            int shorter = Math.min(screenResolution.x, screenResolution.y);
            int size = shorter * 5 / 8;
            if (size < MIN_FRAME_SIZE) {
                size = Math.min(MIN_FRAME_SIZE, shorter);
            } else if (size > MAX_FRAME_SIZE) {
                size = MAX_FRAME_SIZE;
            }
            int left = (screenResolution.x - size) / 2;
            int top = (screenResolution.y - size) / 2;
            framingRect = new Rect(left, top, left + size, top + size);
        }
        return framingRect;
    }

    /**
     * Turns a preview frame upright and crops it to the framing rectangle, scaled from screen to
     * frame size. Only the Y plane is used.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        int rotation;
        Rect rect;
        Point screen;
        synchronized (this) {
            rotation = cwRotation;
            rect = getFramingRect();
            screen = screenResolution;
        }
        byte[] upright = data;
        int uprightWidth = width;
        int uprightHeight = height;
        if (rotation != 0) {
            upright = rotateY(data, width, height, rotation);
            if (rotation == 90 || rotation == 270) {
                uprightWidth = height;
                uprightHeight = width;
            }
        }
        if (rect == null || screen == null) {
            return new PlanarYUVLuminanceSource(upright, uprightWidth, uprightHeight, 0, 0,
                    uprightWidth, uprightHeight, false);
        }
        int left = rect.left * uprightWidth / screen.x;
        int right = rect.right * uprightWidth / screen.x;
        int top = rect.top * uprightHeight / screen.y;
        int bottom = rect.bottom * uprightHeight / screen.y;
        left = Math.max(0, left);
        top = Math.max(0, top);
        right = Math.min(uprightWidth, right);
        bottom = Math.min(uprightHeight, bottom);
        return new PlanarYUVLuminanceSource(upright, uprightWidth, uprightHeight, left, top,
                right - left, bottom - top, false);
    }

    private static byte[] rotateY(byte[] data, int width, int height, int rotation) {
        byte[] out = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                byte value = data[y * width + x];
                if (rotation == 90) {
                    out[x * height + (height - 1 - y)] = value;
                } else if (rotation == 180) {
                    out[(height - 1 - y) * width + (width - 1 - x)] = value;
                } else {
                    out[(width - 1 - x) * height + y] = value;
                }
            }
        }
        return out;
    }

    private synchronized void startAutoFocus() {
        if (camera == null || !previewing || autoFocusing) {
            return;
        }
        String focusMode = camera.getParameters().getFocusMode();
        if (!Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode)
                && !Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode)) {
            return;
        }
        try {
            camera.autoFocus(autoFocusCallback);
            autoFocusing = true;
        } catch (RuntimeException e) {
            MLog.loge(TAG, "autoFocus failed: " + e);
            focusHandler.postDelayed(autoFocusTask, AUTO_FOCUS_INTERVAL_MS);
        }
    }

    /**
     * Reads the screen and camera, picks the preview size closest to the screen's, sets focus and
     * the display orientation.
     */
    private void configure(Camera theCamera) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenResolution = size;

        int displayRotation;
        switch (display.getRotation()) {
        case Surface.ROTATION_90:
            displayRotation = 90;
            break;
        case Surface.ROTATION_180:
            displayRotation = 180;
            break;
        case Surface.ROTATION_270:
            displayRotation = 270;
            break;
        default:
            displayRotation = 0;
            break;
        }
        // Back cameras are mounted turned by 90 degrees on most phones; used when the camera
        // reports no info.
        int cameraOrientation = 90;
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(0, info);
            cameraOrientation = info.orientation;
        } catch (RuntimeException e) {
            MLog.logd(TAG, "no camera info, assuming orientation 90");
        }
        cwRotation = (360 + cameraOrientation - displayRotation) % 360;

        Camera.Parameters parameters = theCamera.getParameters();
        boolean portrait = cwRotation == 90 || cwRotation == 270;
        int wantWidth = portrait ? screenResolution.y : screenResolution.x;
        int wantHeight = portrait ? screenResolution.x : screenResolution.y;
        Camera.Size best = parameters.getPreviewSize();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            long bestDiff = Long.MAX_VALUE;
            for (Camera.Size candidate : sizes) {
                long diff = Math.abs((long) candidate.width * candidate.height - (long) wantWidth * wantHeight);
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = candidate;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            cameraResolution = new Point(best.width, best.height);
        }

        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null) {
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
        try {
            theCamera.setParameters(parameters);
        } catch (RuntimeException e) {
            MLog.loge(TAG, "Camera rejected parameters: " + e);
        }
        theCamera.setDisplayOrientation(cwRotation);

        // The actual size may differ from the one asked for.
        Camera.Size actual = theCamera.getParameters().getPreviewSize();
        if (actual != null) {
            cameraResolution = new Point(actual.width, actual.height);
        }
        framingRect = null;
    }
}
