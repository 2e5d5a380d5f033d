package com.nordatra.lib.voicecodec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velritix.family.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VoiceSenderTest {

    private static final int S = VoiceSender.SYMBOL_START;
    private static final int E = VoiceSender.SYMBOL_END;
    private static final int R = VoiceSender.SYMBOL_REPEAT;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * What the robot does with the symbols: undo the repeats, join the nibbles, check the sum.
     */
    private static String decode(int[] symbols) throws Exception {
        assertEquals(S, symbols[0]);
        assertEquals(S, symbols[1]);
        assertEquals(E, symbols[symbols.length - 1]);
        assertEquals(E, symbols[symbols.length - 2]);
        int[] nibbles = new int[symbols.length - 4];
        for (int i = 0; i < nibbles.length; i++) {
            int symbol = symbols[i + 2];
            nibbles[i] = symbol == R ? nibbles[i - 1] : symbol;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int sum = 0;
        for (int i = 0; i < nibbles.length - 2; i += 2) {
            int b = nibbles[i] << 4 | nibbles[i + 1];
            bytes.write(b);
            sum += b;
        }
        assertEquals(sum & 0xff, nibbles[nibbles.length - 2] << 4 | nibbles[nibbles.length - 1]);
        return bytes.toString("UTF-8");
    }

    @Test
    public void textBecomesNibblesBetweenMarkers() {
        // "v1": 0x76 0x31, check byte 0xa7
        assertArrayEquals(new int[]{S, S, 7, 6, 3, 1, 10, 7, E, E}, VoiceSender.encode("v1"));
        // "ww": 0x77 0x77, check 0xee; a nibble equal to the previous tone is sent as REPEAT
        assertArrayEquals(new int[]{S, S, 7, R, 7, R, 14, R, E, E}, VoiceSender.encode("ww"));
    }

    @Test
    public void configStringSurvivesTheCode() throws Exception {
        String config = "v1#家里的Wi-Fi#pa\\\\ss\\#word#0123456789abcdef##";
        int[] symbols = VoiceSender.encode(config);
        for (int i = 2; i < symbols.length - 2; i++) {
            assertNotEquals("neighbouring tones at " + i, symbols[i - 1], symbols[i]);
        }
        assertEquals(config, decode(symbols));
    }

    @Test
    public void everySymbolHasItsOwnTone() {
        Set<Integer> frequencies = new HashSet<Integer>();
        for (int symbol = 0; symbol <= VoiceSender.SYMBOL_END; symbol++) {
            frequencies.add(VoiceSender.frequency(symbol));
        }
        assertEquals(VoiceSender.SYMBOL_END + 1, frequencies.size());

        // each tone lasts SYMBOL_MILLIS and crosses zero twice per period
        int[] symbols = {S, 5, E};
        short[] pcm = VoiceSender.synthesize(symbols);
        int perSymbol = VoiceSender.SAMPLE_RATE * VoiceSender.SYMBOL_MILLIS / 1000;
        assertEquals(3 * perSymbol, pcm.length);
        for (int s = 0; s < symbols.length; s++) {
            int crossings = 0;
            for (int i = s * perSymbol + 1; i < (s + 1) * perSymbol; i++) {
                if ((pcm[i - 1] < 0) != (pcm[i] < 0)) {
                    crossings++;
                }
            }
            double expected = 2.0 * VoiceSender.frequency(symbols[s]) * VoiceSender.SYMBOL_MILLIS / 1000;
            assertEquals(expected, crossings, expected * 0.05);
        }
    }

    @Test
    public void sendTextWritesTheWaveAndReportsSuccess() throws Exception {
        File wav = folder.newFile("tmpWavFileName.wav");
        final int[] result = {-1};
        new VoiceSender(RuntimeEnvironment.getApplication(), wav.getAbsolutePath(), new VoiceSender.SenderCallback() {
            @Override
            public void onSucceed() {
                result[0] = 0;
            }

            @Override
            public void onError(int error) {
                result[0] = error;
            }
        }).sendText("v1");
        long deadline = System.currentTimeMillis() + (long) (10000 * Host.SLOW);
        while (result[0] == -1 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, result[0]);

        int samples = VoiceSender.encode("v1").length * VoiceSender.SAMPLE_RATE * VoiceSender.SYMBOL_MILLIS / 1000;
        assertEquals(44 + samples * 2, wav.length());
        RandomAccessFile file = new RandomAccessFile(wav, "r");
        byte[] head = new byte[4];
        file.readFully(head);
        file.seek(8);
        byte[] wave = new byte[4];
        file.readFully(wave);
        file.close();
        assertTrue(new String(head, "US-ASCII").equals("RIFF") && new String(wave, "US-ASCII").equals("WAVE"));
    }
}
