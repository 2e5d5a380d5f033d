/*
 * Request whose content is a raw byte array sent as is; its length is the array length.
 */
package com.nordatra.basic;

public class BytesRequest extends Request<byte[]> {

    public BytesRequest(int messageType, byte[] requestBody) {
        super(messageType,requestBody);
    }

    @Override
    public byte[] getContent() {
        return mContent;
    }

    @Override
    public int getContentLength() {
        return mContent.length;
    }
}
