package com.velritix.family.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velritix.family.util.MLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页机器人的帧动画：按顺序播放一组图片文件（来自FrameAnimationUtil的帧列表）。
 * Frames are decoded one ahead on a worker thread and shown on the main thread, so at most two
 * frames are in memory. A one-shot run calls OnFrameStopListener after its last frame; a looping
 * run starts over. A frame that can't be read stops the run and calls OnExceptionListener.
 */
public class FrameImageView extends ImageView {

    private static final String TAG = "FrameImageView";

    /**
     * Time each frame stays on screen.
     */
    private static final int FRAME_DURATION = 80;

    public interface OnExceptionListener {
        void haveException();
    }

    public interface OnFrameStopListener {
        void onFrameStop();
    }

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private HandlerThread decodeThread;
    private Handler decodeHandler;

    private List<String> frameFiles = new ArrayList<String>();
    /**
     * True when the frame paths name files in the app's assets, false when they are files on disk.
     */
    private boolean useLoc;
    private volatile boolean oneShot;
    /**
     * Counts runs; start, stop and destroy change it, so work left over from an earlier run is
     * dropped.
     */
    private volatile int runId;

    private Bitmap currentBitmap;
    private OnExceptionListener exceptionListener;
    private OnFrameStopListener frameStopListener;

    public FrameImageView(Context context) {
        this(context, null);
    }

    public FrameImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResourceFile(List<String> files, boolean useLoc) {
        this.frameFiles = files == null ? new ArrayList<String>() : new ArrayList<String>(files);
        this.useLoc = useLoc;
    }

    public void setOneShot(boolean oneShot) {
        this.oneShot = oneShot;
    }

    public void setOnFrameStopListener(OnFrameStopListener listener) {
        this.frameStopListener = listener;
    }

    public void setOnExceptionListener(OnExceptionListener listener) {
        this.exceptionListener = listener;
    }

    /**
     * Plays the frames set last, from the first one.
     */
    public void start() {
        stop();
        if (frameFiles.isEmpty()) {
            return;
        }
        if (decodeThread == null) {
            decodeThread = new HandlerThread(TAG);
            decodeThread.start();
            decodeHandler = new Handler(decodeThread.getLooper());
        }
        final int id = runId;
        final List<String> files = frameFiles;
        final Handler handler = decodeHandler;
        handler.post(new Runnable() {
            @Override
            public void run() {
                decodeFrame(handler, id, files, 0, SystemClock.uptimeMillis());
            }
        });
    }

    /**
     * Stops the running frames; the frame on screen stays.
     */
    public void stop() {
        runId++;
        if (decodeHandler != null) {
            decodeHandler.removeCallbacksAndMessages(null);
        }
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Stops the whole animation, frames and their worker thread; start() sets both up again.
     */
    public void stopHole() {
        stop();
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
            decodeHandler = null;
        }
    }

    /**
     * Ends the animation for good and frees its bitmaps and listeners.
     */
    public void destroy() {
        stopHole();
        exceptionListener = null;
        frameStopListener = null;
        setImageDrawable(null);
        if (currentBitmap != null) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
    }

    /**
     * The frame on screen, or null when none is shown.
     */
    public Bitmap getOneBitmap() {
        if (currentBitmap == null || currentBitmap.isRecycled()) {
            return null;
        }
        return currentBitmap;
    }

    /**
     * Worker thread: decodes frame index and has it shown at showAt; the next frame is decoded
     * from that moment on.
     */
    private void decodeFrame(final Handler handler, final int id, final List<String> files, final int index,
                             final long showAt) {
        if (id != runId) {
            return;
        }
        Bitmap bitmap = null;
        try {
            bitmap = readFrame(files.get(index));
        } catch (Throwable e) {
            MLog.loge(TAG, "read frame " + files.get(index) + " failed", e);
        }
        if (bitmap == null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (id == runId) {
                        stop();
                        if (exceptionListener != null) {
                            exceptionListener.haveException();
                        }
                    }
                }
            });
            return;
        }
        final Bitmap frame = bitmap;
        uiHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                showFrame(id, frame);
            }
        }, showAt);

        final long nextAt = Math.max(showAt + FRAME_DURATION, SystemClock.uptimeMillis());
        if (index + 1 < files.size()) {
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    decodeFrame(handler, id, files, index + 1, nextAt);
                }
            }, showAt);
        } else if (oneShot) {
            uiHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    if (id == runId && frameStopListener != null) {
                        frameStopListener.onFrameStop();
                    }
                }
            }, nextAt);
        } else {
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    decodeFrame(handler, id, files, 0, nextAt);
                }
            }, showAt);
        }
    }

    private void showFrame(int id, Bitmap frame) {
        if (id != runId) {
            frame.recycle();
            return;
        }
        Bitmap old = currentBitmap;
        currentBitmap = frame;
        setImageBitmap(frame);
        if (old != null && old != frame) {
            old.recycle();
        }
    }

    /**
     * An absolute path is always a file, since asset paths are relative.
     */
    private Bitmap readFrame(String path) throws Exception {
        if (useLoc && !path.startsWith("/")) {
            InputStream in = getContext().getAssets().open(path);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        }
        return BitmapFactory.decodeFile(path);
    }
}
