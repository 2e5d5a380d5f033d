package com.velritix.family.voice;

import android.media.MediaRecorder;
import android.os.Environment;

import com.velritix.family.AppConfig;
import com.velritix.family.util.MLog;

import java.io.File;

/**
 * Records voice notes from the microphone as AMR files in AppConfig.PATH_RECORDE_VOICE on the SD
 * card, one recording at a time.
 */
public class AudioManager {

    private static final String TAG = "AudioManager";

    /**
     * Told when a recording has started, or could not be started.
     */
    public interface AudioStageListener {
        void wellPrepared();

        void error();
    }

    private static AudioManager instance;

    private MediaRecorder recorder;
    private String currentFilePath;
    private boolean prepared;
    private AudioStageListener listener;

    private AudioManager() {
    }

    public static synchronized AudioManager getInstance() {
        if (instance == null) {
            instance = new AudioManager();
        }
        return instance;
    }

    public void setOnAudioStageListener(AudioStageListener listener) {
        this.listener = listener;
    }

    /**
     * Starts recording into a new file.
     */
    public void prepareAudio() {
        try {
            prepared = false;
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + AppConfig.PATH_RECORDE_VOICE);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, System.currentTimeMillis() + ".amr");
            currentFilePath = file.getAbsolutePath();

            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(currentFilePath);
            recorder.prepare();
            recorder.start();
            prepared = true;
            if (listener != null) {
                listener.wellPrepared();
            }
        } catch (Exception e) {
            MLog.loge(TAG, "prepareAudio", e);
            release();
            if (listener != null) {
                listener.error();
            }
        }
    }

    /**
     * Loudness since the last call, from 1 (quiet) to maxLevel.
     */
    public int getVoiceLevel(int maxLevel) {
        if (prepared && recorder != null) {
            try {
                int level = maxLevel * recorder.getMaxAmplitude() / 32768 + 1;
                return Math.min(level, maxLevel);
            } catch (Exception e) {
                MLog.loge(TAG, "getVoiceLevel", e);
            }
        }
        return 1;
    }

    /**
     * Stops recording; the file stays (see getCurrentFilePath).
     */
    public void release() {
        prepared = false;
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
                // stop fails when nothing was recorded yet
                MLog.loge(TAG, "stop", e);
            }
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Stops recording and deletes the file.
     */
    public void cancel() {
        release();
        if (currentFilePath != null) {
            deleteRecordeVoiceFile(currentFilePath);
            currentFilePath = null;
        }
    }

    public String getCurrentFilePath() {
        return currentFilePath;
    }

    public void deleteRecordeVoiceFile(String path) {
        File file = new File(path);
        if (file.exists() && !file.delete()) {
            MLog.loge(TAG, "can't delete " + path);
        }
    }
}
