package unnamed;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.EnumSet;

/**
 * Reads the barcode formats to decode from a scan intent's SCAN_MODE: QR codes only for
 * QR_CODE_MODE, otherwise null, so every format is tried.
 */
public final class DecodeFormatParser {

    private DecodeFormatParser() {
    }

    public static Collection<BarcodeFormat> parseDecodeFormats(Intent intent) {
        if ("QR_CODE_MODE".equals(intent.getStringExtra("SCAN_MODE"))) {
            return EnumSet.of(BarcodeFormat.QR_CODE);
        }
        return null;
    }
}
