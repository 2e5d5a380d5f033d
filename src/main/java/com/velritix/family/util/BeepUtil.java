/*
 * Plays sounds through two static MediaPlayer slots: player for files given by path and beepPlayer
 * for raw resources. Each play call releases the slot's previous player before creating a new one,
 * so each slot holds one player at a time. Path playback is asynchronous: prepareAsync returns at
 * once and playback starts in onPrepared. Errors are printed and not rethrown.
 */
package com.velritix.family.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.text.TextUtils;

import com.velritix.family.model.data.Beep;

import java.util.List;

public class BeepUtil {

    private static MediaPlayer player;
    private static MediaPlayer beepPlayer;


    /**
     * 根据Beep对象数组和铃声名来求铃声文件Raw ID
     */
    public static int getBeepRawId(List<Beep> beeps, String ringName) {
        // Returns the raw id of the first beep whose name equals ringName. Returns 0 for a null
        // list, an empty name or no match.
        if (beeps != null && !TextUtils.isEmpty(ringName)) {
            for (Beep beep : beeps) {
                if (beep != null && ringName.equals(beep.getName())) {
                    return beep.getRawId();
                }
            }
        }
        return 0;
    }


    /**
     * 播放具体路径下的音乐
     */
    public static void play(String osdPath) {
        // Releases any earlier path player so two never play at once.
        stopPlay();
        try {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        // Playback can only start after asynchronous preparation ends, so start is
                        // called from this callback.
                        player.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            player.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        player.reset();
                        player.release();
                        player = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // setDataSource is valid only on an idle player. prepareAsync then returns
            // immediately, and any error in this sequence is caught below without playback.
            player.reset();
            player.setDataSource(osdPath);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void play(int audio) {

    }


    /**
     * 播放具体路径下的音乐(带播放完成监听)
     */
    public static void play(String osdPath, final CompletionListener listener) {
        // Works like play(String) except that the listener is notified before the player is reset
        // and released on completion.
        stopPlay();
        try {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        player.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            player.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        if (listener != null) {
                            listener.onCompletion();
                        }
                        player.reset();
                        player.release();
                        player = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            player.reset();
            player.setDataSource(osdPath);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases any previous beep player first. MediaPlayer.create prepares synchronously and
     * returns null on failure, so a bad raw id makes the next start call throw into the catch.
     */
    public static void playBeep(Context context, int rawId) {
        try {
            if (beepPlayer != null) {
                beepPlayer.release();
            }
            beepPlayer = MediaPlayer.create(context, rawId);
            beepPlayer.start();
            beepPlayer.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    beepPlayer.release(); // 播放完成后释放使用的audio
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止播放
     */
    public static void stop() {
        // Stops only the beep slot. Path playback is left to stopPlay.
        try {
            if (beepPlayer != null) {
                beepPlayer.stop();
                beepPlayer.release();
                beepPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止播放(音乐)
     */
    public static void stopPlay() {
        try {
            if (player != null) {
                // A player still preparing or paused is released too.
                if (player.isPlaying()) {
                    player.stop();
                }
                player.reset();
                player.release();
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 铃声播放完成监听器
     */
    public interface CompletionListener {
        void onCompletion();
    }
}
