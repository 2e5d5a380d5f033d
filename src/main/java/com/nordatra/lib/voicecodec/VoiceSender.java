package com.nordatra.lib.voicecodec;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Sends a text as sound, for a robot listening with its microphone (wifi set-up by sound wave).
 *
 * Tone code: the text's UTF-8 bytes, followed by a check byte (sum of the bytes mod 256), are cut
 * into 4-bit nibbles, high nibble first. Each nibble v is one tone of SYMBOL_MILLIS at
 * DATA_BASE_HZ + v * DATA_STEP_HZ (2000 Hz to 5000 Hz). A nibble whose tone would repeat the tone
 * just sent goes as the REPEAT tone (1800 Hz) instead ("ww" = 0x77 0x77 gives 7 R 7 R), so two
 * neighbouring tones always differ. The message starts with two START tones (1600 Hz) and ends
 * with two END tones (5400 Hz). Every tone fades in and out over RAMP_MILLIS. Sound: 16-bit mono
 * PCM at 44100 Hz, written to a WAV file and played on the music stream.
 */
public class VoiceSender {

    private static final String TAG = "VoiceSender";

    /**
     * Result of a send: onSucceed once the sound has been played, onError(code) when it could not
     * be (1: the WAV file could not be written, 2: playing failed).
     */
    public interface SenderCallback {
        void onSucceed();

        void onError(int error);
    }

    private static final int ERROR_FILE = 1;
    private static final int ERROR_PLAY = 2;

    static final int SAMPLE_RATE = 44100;
    static final int SYMBOL_MILLIS = 60;
    static final int RAMP_MILLIS = 5;

    static final int SYMBOL_REPEAT = 16;
    static final int SYMBOL_START = 17;
    static final int SYMBOL_END = 18;

    private static final int DATA_BASE_HZ = 2000;
    private static final int DATA_STEP_HZ = 200;
    private static final int REPEAT_HZ = 1800;
    private static final int START_HZ = 1600;
    private static final int END_HZ = 5400;

    private static final double AMPLITUDE = 0.8 * Short.MAX_VALUE;

    private final String wavFilePath;
    private final SenderCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The sound is also kept in the WAV file wavFilePath (replaced by every send).
     */
    public VoiceSender(Context context, String wavFilePath, SenderCallback callback) {
        this.wavFilePath = wavFilePath;
        this.callback = callback;
    }

    /**
     * Encodes and plays the text on a background thread; the callback is called on the main thread.
     */
    public void sendText(final String text) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] pcm = toBytes(synthesize(encode(text)));
                try {
                    writeWav(pcm, wavFilePath);
                } catch (IOException e) {
                    Log.e(TAG, "can't write " + wavFilePath, e);
                    deliver(ERROR_FILE);
                    return;
                }
                try {
                    play(pcm);
                } catch (Exception e) {
                    Log.e(TAG, "can't play the sound wave", e);
                    deliver(ERROR_PLAY);
                    return;
                }
                deliver(0);
            }
        }, TAG).start();
    }

    /**
     * The symbols of a text: START START, the nibbles of its UTF-8 bytes and of the check byte
     * (a nibble equal to the previous symbol becomes SYMBOL_REPEAT), END END.
     */
    static int[] encode(String text) {
        byte[] bytes = text.getBytes(Charset.forName("UTF-8"));
        int[] nibbles = new int[(bytes.length + 1) * 2];
        int check = 0;
        for (int i = 0; i < bytes.length; i++) {
            nibbles[i * 2] = (bytes[i] >> 4) & 0x0f;
            nibbles[i * 2 + 1] = bytes[i] & 0x0f;
            check += bytes[i] & 0xff;
        }
        nibbles[bytes.length * 2] = (check >> 4) & 0x0f;
        nibbles[bytes.length * 2 + 1] = check & 0x0f;

        int[] symbols = new int[nibbles.length + 4];
        symbols[0] = SYMBOL_START;
        symbols[1] = SYMBOL_START;
        int previous = SYMBOL_START;
        for (int i = 0; i < nibbles.length; i++) {
            int symbol = nibbles[i] == previous ? SYMBOL_REPEAT : nibbles[i];
            symbols[i + 2] = symbol;
            previous = symbol;
        }
        symbols[symbols.length - 2] = SYMBOL_END;
        symbols[symbols.length - 1] = SYMBOL_END;
        return symbols;
    }

    /**
     * Tone frequency of a symbol, in Hz.
     */
    static int frequency(int symbol) {
        switch (symbol) {
            case SYMBOL_REPEAT:
                return REPEAT_HZ;
            case SYMBOL_START:
                return START_HZ;
            case SYMBOL_END:
                return END_HZ;
            default:
                return DATA_BASE_HZ + symbol * DATA_STEP_HZ;
        }
    }

    /**
     * 16-bit PCM samples of the symbols, SYMBOL_MILLIS each.
     */
    static short[] synthesize(int[] symbols) {
        int perSymbol = SAMPLE_RATE * SYMBOL_MILLIS / 1000;
        int ramp = SAMPLE_RATE * RAMP_MILLIS / 1000;
        short[] pcm = new short[symbols.length * perSymbol];
        for (int s = 0; s < symbols.length; s++) {
            double step = 2 * Math.PI * frequency(symbols[s]) / SAMPLE_RATE;
            for (int i = 0; i < perSymbol; i++) {
                double gain = Math.min(1.0, Math.min(i, perSymbol - 1 - i) / (double) ramp);
                pcm[s * perSymbol + i] = (short) Math.round(AMPLITUDE * gain * Math.sin(step * i));
            }
        }
        return pcm;
    }

    /**
     * The samples as little-endian bytes, as WAV files and AudioTrack take them.
     */
    private static byte[] toBytes(short[] pcm) {
        byte[] bytes = new byte[pcm.length * 2];
        for (int i = 0; i < pcm.length; i++) {
            bytes[i * 2] = (byte) pcm[i];
            bytes[i * 2 + 1] = (byte) (pcm[i] >> 8);
        }
        return bytes;
    }

    private static void writeWav(byte[] pcm, String path) throws IOException {
        int dataLength = pcm.length;
        OutputStream out = new BufferedOutputStream(new FileOutputStream(path));
        try {
            out.write(new byte[]{'R', 'I', 'F', 'F'});
            writeInt(out, 36 + dataLength);
            out.write(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
            writeInt(out, 16);
            writeShort(out, 1);
            writeShort(out, 1);
            writeInt(out, SAMPLE_RATE);
            writeInt(out, SAMPLE_RATE * 2);
            writeShort(out, 2);
            writeShort(out, 16);
            out.write(new byte[]{'d', 'a', 't', 'a'});
            writeInt(out, dataLength);
            out.write(pcm);
        } finally {
            out.close();
        }
    }

    private static void writeInt(OutputStream out, int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
        out.write((value >> 16) & 0xff);
        out.write((value >> 24) & 0xff);
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    /**
     * Plays the samples on the music stream and returns once they have been played.
     */
    @SuppressWarnings("deprecation")
    private void play(byte[] pcm) throws InterruptedException {
        int minBuffer = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        int bufferBytes = Math.max(minBuffer, SAMPLE_RATE / 5 * 2);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferBytes, AudioTrack.MODE_STREAM);
        try {
            if (track.getState() != AudioTrack.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioTrack not initialized");
            }
            int frames = pcm.length / 2;
            long deadline = System.currentTimeMillis() + frames * 1000L / SAMPLE_RATE + 1000;
            track.play();
            int offset = 0;
            while (offset < pcm.length) {
                int written = track.write(pcm, offset, Math.min(bufferBytes, pcm.length - offset));
                if (written <= 0) {
                    throw new IllegalStateException("AudioTrack.write: " + written);
                }
                offset += written;
            }
            // let the last buffer play out
            while (track.getPlaybackHeadPosition() < frames && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            track.stop();
        } finally {
            track.release();
        }
    }

    private void deliver(final int error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (error == 0) {
                    callback.onSucceed();
                } else {
                    callback.onError(error);
                }
            }
        });
    }
}
