package com.nordatra.basic;

public abstract class Request<T> implements Comparable<Request<T>>{
    /**
     * Request method codes.
     */
    public interface Method {
        int UNKNOWN = -1;
        int FETCH_FILE_LIST            = 0;
    }

    /** The request message type. */
    protected final int mMessageType;

    /** The request content. */
    protected final T mContent;

    /**
     * Creates a new request with the given message type and content.
     *
     * @param mMessageType the request message type
     * @param mContent the request content
     */
    protected Request(int mMessageType, T mContent) {
        this.mMessageType = mMessageType;
        this.mContent = mContent;
    }

    public int getMessageType() {
        return mMessageType;
    }

    @Override
    public int compareTo(Request<T> o) {
        return 0;
    }

    /**
     * @return the body content raw bytes to post to the server.
     */
    public abstract byte[] getContent();

    /**
     * @return the length of mContent
     */
    public abstract int getContentLength();
}
