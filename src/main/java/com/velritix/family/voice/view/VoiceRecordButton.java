/*
 * A push-to-talk button. A long press asks the shared AudioManager to prepare recording, and its
 * wellPrepared callback starts a timer thread that adds 0.1 s to recordTime every 100 ms. The
 * timer posts to a main-thread handler, which redraws the volume background and stops recording
 * once the time passes 60 s. Lifting the finger either cancels (recorder not ready, or under 0.5
 * s) or finishes, handing the duration and file path to the finish listener. recording, audioReady
 * and recordTime are shared by the touch code, the timer thread and the handler, and resetState
 * clears all three after each gesture.
 */
package com.velritix.family.voice.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.velritix.family.R;
import com.velritix.family.util.MLog;
import com.velritix.family.util.Toaster;
import com.velritix.family.util.Util;
import com.velritix.family.voice.AudioManager;
import com.umeng.analytics.MobclickAgent;

public class VoiceRecordButton extends Button implements AudioManager.AudioStageListener{
    public static final String TAG ="VoiceRecordButton";
    private Context context;
    private AudioManager audioManager;
    private static final int  STATUS_NORMAL=1;
    private static final int  STATUS_RECORDING=2;
    private int recordState=STATUS_NORMAL;
    private static final int  MSG_AUDIO_PREPARE=0x110;
    private static final int  MSG_AUDIO_VOICE_CHANGE=0x111;
    private static final int  MSG_AUDIO_DISMISS=0x112;

    /**
     * Volatile because the timer thread reads it in its loop while the main thread writes it.
     * Clearing it makes that thread exit within about 100 ms.
     */
    private volatile boolean recording=false;
    /**
     * Seconds recorded so far. It is compared with 0.5 on release and with 60 on each tick.
     */
    private volatile float recordTime=0.0f;
    private AudioFinishRecorderListener audioFinishListener;
    private UpdateVoiceRecorderTipListener tipListener;
    /**
     * Set by wellPrepared and cleared by error and resetState. Without it, lifting the finger only
     * dismisses and never touches the recorder.
     */
    private boolean audioReady = false;

    private Runnable recordTimerTask = new Runnable(){
        @Override
        public void run() {
            // Roughly 600 ticks of 100 ms bring recordTime past 60.0, which triggers the automatic
            // stop in the handler.
            while(recording)
            {
                try {
                    Thread.sleep(100);
                    VoiceRecordButton.this.recordTime += 0.1F;
                    VoiceRecordButton.this.uiHandler.sendEmptyMessage(MSG_AUDIO_VOICE_CHANGE);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUDIO_PREPARE:
                    // Must be set before the thread starts, or its while loop would exit at once.
                    recording = true;
                    new Thread(recordTimerTask).start();
                    break;
                case MSG_AUDIO_VOICE_CHANGE:
                    if (VoiceRecordButton.this.recording) {
                        // The value AudioManager returns for the argument 4 selects one of the
                        // btn_recorde_voice_p_ drawables.
                        updateVoiceLevel(VoiceRecordButton.this.audioManager.getVoiceLevel(4));

                        MLog.logi(TAG, "recorde voice mTime:" + recordTime);

                        // Automatic stop. resetState ends the timer thread and clears audioReady,
                        // so the later finger-up takes only the dismiss path.
                        if (VoiceRecordButton.this.recordTime > 60.0F) {
                            Toaster.show(R.string.recorder_duration_toolong);
                            VoiceRecordButton.this.audioManager.release();
                            if (audioFinishListener != null) {
                                VoiceRecordButton.this.audioFinishListener.onFinished(recordTime, audioManager.getCurrentFilePath());
                            }
                            resetState();
                        }
                    }
                    break;
                case MSG_AUDIO_DISMISS:
                    setRecordState(STATUS_NORMAL);
                    break;
            }
        }
    };

    public VoiceRecordButton(Context context) {
        this(context, null);
        this.context = context;
    }

    public VoiceRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Without a usable SD card, audioManager stays null and no long-click listener is set.
        // wellPrepared then never fires, so finger-up always returns through the !audioReady
        // branch before using audioManager.
        if (!Util.isSdCardOk()) {
            Toaster.show(R.string.recorder_failed_for_sdcard);
        } else {
            audioManager = AudioManager.getInstance();
            audioManager.setOnAudioStageListener(this);

            this.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    VoiceRecordButton.this.audioManager.prepareAudio();
                    return false;
                }
            });

        }

    }

    public void setAudioFinishRecorderListener(
            AudioFinishRecorderListener audioFinishRecorderListener) {
        this.audioFinishListener = audioFinishRecorderListener;
    }

    public void setUpdateVoiceRecorderTipListener(
            UpdateVoiceRecorderTipListener listener) {
        this.tipListener = listener;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                MobclickAgent.onEvent(context, "record_start");
                setRecordState(STATUS_RECORDING);
                break;

            case MotionEvent.ACTION_MOVE:
                if (recording) {
                    setRecordState(STATUS_RECORDING);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The recorder never reported ready, for example on a short tap. The normal state
                // comes back after 100 ms and nothing is cancelled.
                if (!audioReady) {
                    uiHandler.sendEmptyMessageDelayed(MSG_AUDIO_DISMISS, 100);
                    resetState();
                    return super.onTouchEvent(event);
                }
                // Example: releasing after 0.3 s gives 0.3 < 0.5, so the recording is cancelled
                // and the too-short tip stays visible for 1300 ms before the normal state returns.
                if (!recording || recordTime < 0.5f) {
                    audioManager.cancel();
                    if (tipListener != null) {
                        tipListener.onUpdate(getResources().getString(R.string.recorder_duration_tooshort));
                    }
                    uiHandler.sendEmptyMessageDelayed(MSG_AUDIO_DISMISS, 1300);
                } else if (recordState == STATUS_RECORDING) {
                    audioManager.release();
                    if (audioFinishListener != null) {
                        audioFinishListener.onFinished(recordTime, audioManager.getCurrentFilePath());
                    }
                }
                // Clearing recording here stops the timer thread.
                resetState();
                break;
        }
        return super.onTouchEvent(event);
    }

    private void resetState() {
        recording = false;
        audioReady = false;
        recordTime = 0.0f;
    }

    private void setRecordState(int state) {
        // Acts only on a change, so repeated MOVE events do not resend the same tip.
        if(recordState!=state){
            recordState=state;
            switch (recordState){
                case STATUS_NORMAL:
                    // Only the normal state sets a fixed background. While recording, the
                    // background comes from updateVoiceLevel.
                    this.setBackgroundResource(R.drawable.btn_recorde_voice_n);
                    if (tipListener != null){
                        tipListener.onUpdate(getResources().getString(R.string.push_to_speak));
                    }
                    break;

                case STATUS_RECORDING:
                    if (tipListener != null){
                        tipListener.onUpdate(getResources().getString(R.string.up_to_cancel));
                    }
                    break;


            }
        }

    }

    //更新声音音量大小
    public void updateVoiceLevel(int level) {
        // The drawable is looked up by name, so level 3 gives btn_recorde_voice_p_3. A missing
        // name yields 0, which clears the background.
        int id = getResources().getIdentifier("btn_recorde_voice_p_" + level, "drawable", context.getPackageName());
        this.setBackgroundResource(id);
    }

    public static interface  AudioFinishRecorderListener{
        void onFinished(float seconds,String filePath);
    }
    public static interface UpdateVoiceRecorderTipListener {
        void onUpdate(String tip);
    }
    @Override
    public void wellPrepared() {
        // The message is posted so that the recording flag and the timer start happen on the main
        // looper.
        audioReady = true;
        uiHandler.sendEmptyMessage(MSG_AUDIO_PREPARE);
    }

    @Override
    public void error() {
        // Clearing readiness sends the next finger-up down the dismiss path.
        audioReady = false;
        Toaster.show(R.string.recorder_failed_for_exception);
    }
}
