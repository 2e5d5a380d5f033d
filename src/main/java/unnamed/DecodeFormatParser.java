package unnamed;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Reads the barcode formats to decode from a scan intent: SCAN_FORMATS (comma-separated format
 * names) if given, else SCAN_MODE. Null when neither is given, so every format is tried.
 */
public final class DecodeFormatParser {

    private static final Pattern COMMA = Pattern.compile(",");

    private static final Set<BarcodeFormat> PRODUCT_FORMATS = EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
            BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED);
    private static final Set<BarcodeFormat> INDUSTRIAL_FORMATS = EnumSet.of(BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR);

    private DecodeFormatParser() {
    }

    public static Collection<BarcodeFormat> parseDecodeFormats(Intent intent) {
        String formats = intent.getStringExtra("SCAN_FORMATS");
        if (formats != null) {
            Set<BarcodeFormat> result = EnumSet.noneOf(BarcodeFormat.class);
            for (String name : COMMA.split(formats)) {
                result.add(BarcodeFormat.valueOf(name.trim()));
            }
            return result;
        }
        String mode = intent.getStringExtra("SCAN_MODE");
        if ("QR_CODE_MODE".equals(mode)) {
            return EnumSet.of(BarcodeFormat.QR_CODE);
        } else if ("PRODUCT_MODE".equals(mode)) {
            return EnumSet.copyOf(PRODUCT_FORMATS);
        } else if ("ONE_D_MODE".equals(mode)) {
            Set<BarcodeFormat> result = EnumSet.copyOf(PRODUCT_FORMATS);
            result.addAll(INDUSTRIAL_FORMATS);
            return result;
        } else if ("DATA_MATRIX_MODE".equals(mode)) {
            return EnumSet.of(BarcodeFormat.DATA_MATRIX);
        } else if ("AZTEC_MODE".equals(mode)) {
            return EnumSet.of(BarcodeFormat.AZTEC);
        } else if ("PDF417_MODE".equals(mode)) {
            return EnumSet.of(BarcodeFormat.PDF_417);
        }
        return null;
    }
}
