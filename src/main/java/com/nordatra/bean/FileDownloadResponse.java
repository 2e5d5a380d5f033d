package com.nordatra.bean;

/**
 * One chunk of a file sent by the robot (packet type 0x04): raw holds rawLength bytes, downloaded
 * and total count the bytes of the whole file, eof marks the last packet.
 */
public class FileDownloadResponse {

    private byte[] raw;
    private int rawLength;
    private long downloaded;
    private long total;
    private boolean eof;

    public byte[] getRaw() {
        return raw;
    }

    public int getRawLength() {
        return rawLength;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public long getTotal() {
        return total;
    }

    public boolean isEof() {
        return eof;
    }
}
