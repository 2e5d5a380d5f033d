/*
 * Plays one audio file at a time through a single MediaPlayer kept in static fields, so every
 * caller shares the same player and pause flag. playSound reuses that player by resetting it.
 * pause and resume toggle it through the paused flag. release frees it so that the next playSound
 * builds a new one. If setup fails, the caller's completion listener is still called, so a caller
 * waiting for completion learns that playback ended.
 */
package com.velritix.family.voice;

import android.media.MediaPlayer;

import java.io.IOException;

public class MediaManager {
    private static boolean paused;
    private static MediaPlayer player;

    public static void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletionListener){
        if (player==null){
            player=new MediaPlayer();
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Reset puts the player back to idle so the next playSound can set a new data
                    // source. Returning false makes MediaPlayer also call the completion listener.
                    player.reset();
                    return false;
                }
            });
        }else {
            // A reused player must be reset before setDataSource, or that call throws
            // IllegalStateException.
            player.reset();
        }

        try {
            player.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
            player.setOnCompletionListener(onCompletionListener);
            player.setDataSource(filePath);
            // prepare is synchronous and blocks the calling thread until the file is ready.
            player.prepare();
            player.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            notifyFailure(onCompletionListener);
        } catch (SecurityException e) {
            e.printStackTrace();
            notifyFailure(onCompletionListener);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            notifyFailure(onCompletionListener);
        } catch (IOException e) {
            e.printStackTrace();
            notifyFailure(onCompletionListener);
        }
    }

    public static void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            paused = true;
        }
    }

    public static void resume() {
        if (player != null && paused) {
            player.start();
            paused = false;
        }
    }

    public static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private static void notifyFailure(MediaPlayer.OnCompletionListener listener) {
        if (listener != null) {
            // Passes the shared player, which may be in a half-prepared or error state.
            listener.onCompletion(player);
        }
    }
}
