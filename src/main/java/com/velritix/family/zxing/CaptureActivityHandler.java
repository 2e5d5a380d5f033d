package com.velritix.family.zxing;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.velritix.family.R;
import com.velritix.family.util.MLog;
import com.velritix.family.zxing.camera.CameraManager;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Runs the scan loop of CaptureActivity on the UI thread: asks the camera for one preview frame,
 * has a decode thread read it, and either hands the result to the activity or asks for the next
 * frame.
 */
public final class CaptureActivityHandler extends Handler {

    private static final String TAG = "CaptureActivityHandler";

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final CaptureActivity activity;
    private final DecodeThread decodeThread;
    private final CameraManager cameraManager;
    private State state;

    CaptureActivityHandler(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats,
            String characterSet, CameraManager cameraManager) {
        this.activity = activity;
        this.cameraManager = cameraManager;
        decodeThread = new DecodeThread(this, cameraManager, decodeFormats, characterSet);
        decodeThread.start();
        state = State.SUCCESS;

        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            state = State.SUCCESS;
            activity.handleDecode((Result) message.obj, (Bitmap) message.getData().getParcelable("barcode_bitmap"));
        } else if (message.what == R.id.decode_failed) {
            // Try the next frame.
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        }
    }

    /**
     * Stops the preview and the decode thread, and drops results still queued.
     */
    public void quitSynchronously() {
        state = State.DONE;
        cameraManager.stopPreview();
        Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
        quit.sendToTarget();
        try {
            // Waits at most half a second for the thread to end.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    /**
     * Starts a new decode round unless one is running.
     */
    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            activity.drawViewfinder();
        }
    }

    /**
     * Thread with its own looper that decodes the frames sent to its handler.
     */
    private static final class DecodeThread extends Thread {
        private final Map<DecodeHintType, Object> hints;
        private final CaptureActivityHandler resultHandler;
        private final CameraManager cameraManager;
        private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
        private Handler handler;

        DecodeThread(CaptureActivityHandler resultHandler, CameraManager cameraManager,
                Collection<BarcodeFormat> decodeFormats, String characterSet) {
            this.resultHandler = resultHandler;
            this.cameraManager = cameraManager;
            hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            if (decodeFormats == null || decodeFormats.isEmpty()) {
                decodeFormats = EnumSet.of(BarcodeFormat.QR_CODE);
            }
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
            if (characterSet != null) {
                hints.put(DecodeHintType.CHARACTER_SET, characterSet);
            }
        }

        Handler getHandler() {
            try {
                handlerInitLatch.await();
            } catch (InterruptedException e) {
            }
            return handler;
        }

        @Override
        public void run() {
            Looper.prepare();
            handler = new DecodeHandler(resultHandler, cameraManager, hints);
            handlerInitLatch.countDown();
            Looper.loop();
        }
    }

    private static final class DecodeHandler extends Handler {
        private final CaptureActivityHandler resultHandler;
        private final CameraManager cameraManager;
        private final MultiFormatReader multiFormatReader;
        private boolean running = true;

        DecodeHandler(CaptureActivityHandler resultHandler, CameraManager cameraManager,
                Map<DecodeHintType, Object> hints) {
            this.resultHandler = resultHandler;
            this.cameraManager = cameraManager;
            multiFormatReader = new MultiFormatReader();
            multiFormatReader.setHints(hints);
        }

        @Override
        public void handleMessage(Message message) {
            if (!running) {
                return;
            }
            if (message.what == R.id.decode) {
                decode((byte[]) message.obj, message.arg1, message.arg2);
            } else if (message.what == R.id.quit) {
                running = false;
                Looper.myLooper().quit();
            }
        }

        /**
         * Decodes the framing rectangle of one frame. A hit goes back with a picture of the
         * rectangle; a miss asks for the next frame.
         */
        private void decode(byte[] data, int width, int height) {
            Result rawResult = null;
            PlanarYUVLuminanceSource source = null;
            try {
                source = cameraManager.buildLuminanceSource(data, width, height);
                rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException re) {
                // nothing found in this frame
            } catch (RuntimeException e) {
                MLog.loge(TAG, "decode failed: " + e);
            } finally {
                multiFormatReader.reset();
            }

            if (rawResult != null) {
                Message message = Message.obtain(resultHandler, R.id.decode_succeeded, rawResult);
                message.getData().putParcelable("barcode_bitmap", toBitmap(source));
                message.sendToTarget();
            } else {
                Message.obtain(resultHandler, R.id.decode_failed).sendToTarget();
            }
        }

        /**
         * A mutable grey picture of the decoded rectangle, same size as the source, so result
         * points can be drawn on it.
         */
        private static Bitmap toBitmap(PlanarYUVLuminanceSource source) {
            int width = source.getWidth();
            int height = source.getHeight();
            byte[] matrix = source.getMatrix();
            int[] pixels = new int[width * height];
            for (int i = 0; i < pixels.length; i++) {
                int grey = matrix[i] & 0xff;
                pixels[i] = 0xff000000 | (grey * 0x00010101);
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        }
    }
}
