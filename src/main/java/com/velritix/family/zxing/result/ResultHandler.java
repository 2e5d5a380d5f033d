package com.velritix.family.zxing.result;

import com.google.zxing.client.result.ParsedResult;

/**
 * Holds what a scanned code says, parsed by its kind (text, URL, Wi-Fi, ...).
 */
public final class ResultHandler {

    private final ParsedResult result;

    ResultHandler(ParsedResult result) {
        this.result = result;
    }

    /**
     * The readable contents of the code, without carriage returns.
     */
    public CharSequence getDisplayContents() {
        String contents = result.getDisplayResult();
        return contents.replace("\r", "");
    }
}
