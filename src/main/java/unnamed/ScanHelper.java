package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;

/**
 * Scan screen helper: beeps and vibrates on a decode, and finishes the activity after five minutes
 * without one (the timer restarts on each resume and decode). Beep and vibration follow the scan
 * preferences, on by default.
 */
public final class ScanHelper {

    public static final String KEY_PLAY_BEEP = "preferences_play_beep";
    public static final String KEY_VIBRATE = "preferences_vibrate";

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;
    private static final long VIBRATE_DURATION = 200L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finisher = new Runnable() {
        @Override
        public void run() {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    };
    private final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity a, Bundle state) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityResumed(Activity a) {
        }

        @Override
        public void onActivityPaused(Activity a) {
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle state) {
        }

        @Override
        public void onActivityDestroyed(Activity a) {
            if (a == activity) {
                handler.removeCallbacks(finisher);
                a.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }
    };

    public ScanHelper(Activity activity) {
        this.activity = activity;
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycle);
        restartTimer();
    }

    public void onResume() {
        restartTimer();
    }

    public void onDecode() {
        restartTimer();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (prefs.getBoolean(KEY_PLAY_BEEP, true)) {
            beep();
        }
        if (prefs.getBoolean(KEY_VIBRATE, true)) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(VIBRATE_DURATION);
            }
        }
    }

    private void restartTimer() {
        handler.removeCallbacks(finisher);
        handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
    }

    /**
     * Plays a system beep tone.
     */
    private void beep() {
        final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME / 2);
        tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tone.release();
            }
        }, 200);
    }
}
