/*
 * A QR scanning screen. On resume it finds its views, creates a CameraManager and plays a camera
 * animation. Once the preview surface exists, it opens the camera and creates a
 * CaptureActivityHandler to drive decoding. A decoded Result comes back through handleDecode,
 * which marks the result points on the barcode bitmap and finishes with the trimmed display text
 * under EXTRA_RESULT. uiHandler sequences the UI: the animation starts, the viewfinder shows after
 * 800 ms, or a failure layout shows 1800 ms after the camera fails to open. onPause stops the
 * decode handler, closes the camera, drops the surface callback and destroys the viewfinder, in
 * that order.
 */
package com.velritix.family.zxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.velritix.family.AppConfig;
import com.velritix.family.BaseActivity;
import com.velritix.family.GlobalApplication;
import com.velritix.family.R;
import com.velritix.family.zxing.camera.CameraManager;
import com.velritix.family.zxing.result.ResultHandler;
import com.velritix.family.zxing.result.ResultHandlerFactory;

import java.io.IOException;
import java.util.Collection;
import java.util.regex.Pattern;

import unnamed.DecodeFormatParser;
import unnamed.ScanHelper;

public final class CaptureActivity extends BaseActivity implements
        SurfaceHolder.Callback {
    public static final String TAG = "CaptureActivity";
    private ImageView cameraImage;
    public LinearLayout errorReasonLayout;
    private TextView promptText;
    private AnimationDrawable cameraAnimation;
    private CaptureActivityHandler captureHandler;
    private ViewfinderView viewfinderView;
    private View noNetworkView;
    /**
     * Tells onResume whether to open the camera at once or wait for surfaceCreated.
     * surfaceDestroyed clears it.
     */
    private boolean hasSurface;
    private Collection<BarcodeFormat> decodeFormats;

    /**
     * Always null here and passed as-is to CaptureActivityHandler.
     */
    private String characterSet;
    private CameraManager cameraManager;
    private ScanHelper scanHelper;
    private String resultText;
    /**
     * What codes handled by uiHandler.
     */
    private final int cameraFailWhat = -1;
    private final int startAnimationWhat = 0;
    private final int showViewfinderWhat = 1;
    public static final String ACTION_PC_LINK_FOR_QR = "ACTION_PC_LINK_FOR_QR";
    /**
     * Case-insensitive. For "mid=ab12&type=3&ver=5", group 1 is ab12, group 2 is 3 and group 4 is
     * 5. The ver and pcver parts may be absent.
     */
    private static final Pattern pcLinkPattern = Pattern.compile(
            "mid=([A-Za-z0-9]+)&type=([0-9]+)(&ver=([0-9]+))*(&pcver=([0-9]+))*",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    private final String dygamePrefix = "DYGAME:";

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            // Regaining focus restarts the preview after 500 ms. This does nothing while
            // captureHandler is null.
            restartPreviewAfterDelay(500);
        }
    }

    /**
     * Created without a looper, so it binds to the thread that builds the activity, the main
     * thread.
     */
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case cameraFailWhat:
                    if (cameraAnimation != null && cameraAnimation.isRunning()) {
                        cameraAnimation.stop();
                    }
                    openCameraLayout.setVisibility(View.VISIBLE);
                    errorReasonLayout.setVisibility(View.VISIBLE);
                    cameraImage.setBackgroundResource(R.drawable.sendfile_camera_fail);
                    promptText.setText(R.string.sendfile_open_camera_fail);
                    break;
                case startAnimationWhat:
                    // If the current background is not an AnimationDrawable, the cast throws, and
                    // the fallback sets sendfile_camera_anmi and casts again.
                    try {
                        cameraAnimation = (AnimationDrawable) cameraImage.getBackground();
                    }
                    catch (Exception ex) {
                        cameraImage.setBackgroundResource(R.drawable.sendfile_camera_anmi);
                        cameraAnimation = (AnimationDrawable) cameraImage.getBackground();
                    }
                    cameraAnimation.start();
                    break;
                case showViewfinderWhat:
                    if (cameraAnimation != null && cameraAnimation.isRunning()) {
                        cameraAnimation.stop();
                    }
                    // Falls through into default, which only breaks.
                    viewfinderView.setVisibility(View.VISIBLE);
                    openCameraLayout.setVisibility(View.GONE);
                default:
                    break;
            }
        }

        ;
    };

    ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return captureHandler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Keeps the screen awake while scanning.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_capture);
        setupBackButton();
        hasSurface = false;
        scanHelper = new ScanHelper(this);
        // With readAgain false, the preference defaults are written only the first time.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    }

    private void setupBackButton() {
        ImageView ivBack = (ImageView) findViewById(R.id.butn_left);
        ivBack.setImageResource(R.drawable.sel_butn_back);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyFinishConfig();
                finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText(R.string.title_scan_master);
    }

    /**
     * Reads display metrics through the application context, so it needs no activity instance.
     */
    public static ScreenInfo getScreenInfo() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) GlobalApplication.mApp.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        ScreenInfo screenInfo = new ScreenInfo();
        screenInfo.density = dm.density;
        screenInfo.screenHeight = dm.heightPixels;
        screenInfo.screenWidth = dm.widthPixels;
        return screenInfo;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Views are looked up again on every resume.
        promptText = (TextView) findViewById(R.id.tvPrompt);
        cameraImage = (ImageView) findViewById(R.id.ivCamera);
        openCameraLayout = (LinearLayout) findViewById(R.id.openCameraLayout);
        errorReasonLayout = (LinearLayout) findViewById(R.id.error_reason_layout);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        cameraManager = new CameraManager(GlobalApplication.mApp);
        noNetworkView = findViewById(R.id.textview_no_network);
        viewfinderView.setCameraManager(cameraManager);
        // Timing example: the animation starts at once and the viewfinder replaces it at 800 ms.
        // If opening the camera fails, the failure layout reappears about 1800 ms after the
        // failure, on top of that.
        uiHandler.sendEmptyMessage(startAnimationWhat);
        drawViewfinder();
        // Cleared so that openCamera builds a new decode handler for this resume.
        captureHandler = null;
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // A surface that survived the pause lets the camera open now. Otherwise surfaceCreated
        // opens it later.
        if (hasSurface) {
            openCamera(surfaceHolder);
        }
        else {
            surfaceHolder.addCallback(this);
            // The push-buffer type is what older Android versions need for camera preview
            // surfaces.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        viewfinderView.create();
        scanHelper.onResume();
        // When the camera was already opened in the branch above, its handler received the formats
        // left from the previous resume. On a first start, surfaceCreated runs later and sees the
        // QR formats set here.
        decodeFormats = null;
        characterSet = null;
        Intent scanIntent = new Intent();
        // A local intent asking for QR mode, so the parser restricts decoding to QR codes.
        scanIntent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        decodeFormats = DecodeFormatParser.parseDecodeFormats(scanIntent);
        uiHandler.sendEmptyMessageDelayed(showViewfinderWhat, 800);

    }

    @Override
    protected void onPause() {
        // The decode handler stops before the camera driver closes. Any Throwable is swallowed so
        // super.onPause always runs.
        try {
            if (captureHandler != null) {
                captureHandler.quitSynchronously();
                captureHandler = null;
            }
            cameraManager.closeDriver();
            // The callback is removed only when no surface exists, because it is registered only
            // in that case.
            if (!hasSurface) {
                SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
                SurfaceHolder surfaceHolder = surfaceView.getHolder();
                surfaceHolder.removeCallback(this);
            }
            viewfinderView.destroy();
        }
        catch (Throwable ex) {

        }
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Listed keys return true and are consumed. Other keys go to the superclass.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                notifyFinishConfig();
                finish();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Volume down turns the torch off and volume up turns it on. Both are consumed, so
                // the volume does not change.
                cameraManager.setTorch(false);
                break;
            case KeyEvent.KEYCODE_FOCUS:
            // Focus and camera keys are consumed with no action.
            case KeyEvent.KEYCODE_CAMERA:

                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                cameraManager.setTorch(true);
                break;
            default: {
                ret = super.onKeyDown(keyCode, event);
            }
            break;
        }
        return ret;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard stops a second surfaceCreated from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    /**
     * Runs on a successful decode. It draws on the bitmap when one is given, then returns the text
     * and closes the screen.
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(this,
                rawResult);
        scanHelper.onDecode();
        if (barcode != null) {
            drawResultPoints(barcode, rawResult);
        }
        processResult(rawResult, resultHandler, barcode);
    }

    private void drawResultPoints(Bitmap barcode, Result rawResult) {
        ResultPoint[] points = rawResult.getResultPoints();
        // Results with no points leave the bitmap unchanged.
        if (points != null && points.length > 0) {
            Canvas canvas = new Canvas(barcode);
            Paint paint = new Paint();
            paint.setColor(getResources().getColor(R.color.result_image_border));
            paint.setStrokeWidth(3.0f);
            paint.setStyle(Paint.Style.STROKE);
            // A 2-pixel inset frame: a 200x100 bitmap gets Rect(2, 2, 198, 98).
            Rect border = new Rect(2, 2, barcode.getWidth() - 2, barcode.getHeight() - 2);
            canvas.drawRect(border, paint);
            paint.setColor(getResources().getColor(R.color.result_points));
            // Two points are joined with a line. Four points of a UPC-A or EAN-13 code give two
            // lines, 0-1 and 2-3. Any other count is drawn as separate 10-pixel dots.
            if (points.length == 2) {
                paint.setStrokeWidth(4.0f);
                drawPointLine(canvas, paint, points[0], points[1]);
            }
            else if (points.length == 4 && (rawResult.getBarcodeFormat() == BarcodeFormat.UPC_A || rawResult
                    .getBarcodeFormat() == BarcodeFormat.EAN_13)) {
                drawPointLine(canvas, paint, points[0], points[1]);
                drawPointLine(canvas, paint, points[2], points[3]);
            }
            else {
                paint.setStrokeWidth(10.0f);
                ResultPoint[] arrayOfResultPoint = points;
                int len = arrayOfResultPoint.length;
                for (int i = 0; i < len; ++i) {
                    ResultPoint point = arrayOfResultPoint[i];
                    canvas.drawPoint(point.getX(), point.getY(),
                            paint);
                }
            }
        }
    }

    private static void drawPointLine(Canvas canvas, Paint paint, ResultPoint oPoint, ResultPoint ePoint) {
        canvas.drawLine(oPoint.getX(), oPoint.getY(), ePoint.getX(), ePoint.getY(), paint);
    }

    private void processResult(Result rawResult, ResultHandler resultHandler, Bitmap barcode) {
        // The handler's display contents are trimmed before being returned.
        resultText = resultHandler.getDisplayContents().toString().trim();
        returnResult(resultText);
    }

    /**
     * Hands the text back to the starting activity as RESULT_OK, then closes.
     */
    private void returnResult(String resultText) {
        Intent oData = new Intent();
        oData.putExtra("EXTRA_RESULT", resultText);
        setResult(Activity.RESULT_OK, oData);
        finish();
    }

    private void openCamera(SurfaceHolder holder) {
        if (holder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // Opens only a closed camera. The decode handler is created only once the driver opened
        // without error.
        if (!cameraManager.isOpen()) {
            try {
                cameraManager.openDriver(holder);
                if (captureHandler == null) {
                    captureHandler = new CaptureActivityHandler(this, decodeFormats, characterSet, cameraManager);
                }

            }
            catch (IOException | RuntimeException e) {
                // IOException or any RuntimeException from opening leads to the delayed failure
                // layout.
                showCameraError();
            }

        }
    }

    private void showCameraError() {
        uiHandler.sendEmptyMessageDelayed(cameraFailWhat, 1800);
    }

    public void restartPreviewAfterDelay(long delayMS) {
        if (captureHandler != null) {
            // The restart_preview message is handled by CaptureActivityHandler after the delay.
            captureHandler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
    }

    public LinearLayout openCameraLayout;

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }

    private void notifyFinishConfig() {
        String masterId = AppConfig.adbMasterId;
        // The finish broadcast is sent only when adbMasterId is null or empty.
        if (TextUtils.isEmpty(masterId)) {
            Intent intent = new Intent();
            intent.setAction("com.velritix.action.receiver.finishConfig");
            sendBroadcast(intent);
        }
    }

    public static class ScreenInfo {
        /**
         * -1 marks a value not yet read from the display.
         */
        public int screenWidth = -1;
        public int screenHeight = -1;
        public float density = -1;

    }
}
