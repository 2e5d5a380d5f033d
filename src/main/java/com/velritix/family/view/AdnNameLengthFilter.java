package com.velritix.family.view;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Caps input length where CJK ideographs, CJK or general punctuation and full-width forms count as
 * two and other chars as one.
 */
public class AdnNameLengthFilter implements InputFilter {
    private int mMaxLength;

    public AdnNameLengthFilter(int length) {
        mMaxLength = length;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        // Number of CJK chars in the source
        int srcCount = countCjkChars(source.toString());

        // Remaining room, CJK chars of dest counting double
        int cjkCount = countCjkChars(dest.subSequence(0, dstart).toString()
                + dest.subSequence(dend, dest.length()).toString());
        // Room left: the kept dest chars count once, and each CJK char among them adds one.
        // Example: max 10 and dest "ab中" with nothing replaced gives 10 - 1 - 3 = 6.
        int destCount = mMaxLength - cjkCount - (dest.length() - (dend - dstart));

        // Per the InputFilter contract, "" rejects the whole insertion and null accepts it
        // unchanged.
        if (destCount <= 0) {
            return "";
        } else if (destCount - srcCount >= end - start) { // it can fit
            return null;
        } else {
            // Source does not fit, take chars until the room is used up
            char[] sourceArray = source.toString().toCharArray();
            int fitLength = 0;
            // A char that would overrun the room is dropped, so a CJK char is not taken when only
            // one unit is left.
            for (int i = 0; i < sourceArray.length; i++) {
                if (isCjkChar(sourceArray[i])) {
                    destCount -= 2;
                } else {
                    destCount -= 1;
                }
                if (destCount < 0) {
                    break;
                }
                fitLength += 1;
                if (destCount <= 0) {
                    break;
                }
            }

            return source.subSequence(start, start + fitLength);
        }
    }

    private final static boolean isCjkChar(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A

                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS);
    }

    int countCjkChars(String source) {
        char[] sourceArray = source.toCharArray();
        int count = 0;
        for (int i = 0; i < sourceArray.length; i++) {
            if (isCjkChar(sourceArray[i])) {
                count += 1;
            }
        }
        return count;
    }

}
