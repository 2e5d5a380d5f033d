package com.nordatra.exceptions;

/**
 * A failure of the video exchange link (BasicNetwork maps the native error codes to subclasses).
 */
public class NetworkException extends Exception {

    private static final long serialVersionUID = 1L;

    public NetworkException(String message) {
        super(message);
    }
}
