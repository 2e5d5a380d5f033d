package com.velritix.family.zxing.result;

import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.velritix.family.zxing.CaptureActivity;

/**
 * Makes the ResultHandler for a decoded code.
 */
public final class ResultHandlerFactory {

    private ResultHandlerFactory() {
    }

    public static ResultHandler makeResultHandler(CaptureActivity activity, Result rawResult) {
        return new ResultHandler(ResultParser.parseResult(rawResult));
    }
}
