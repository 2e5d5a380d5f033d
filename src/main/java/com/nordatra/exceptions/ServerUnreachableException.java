package com.nordatra.exceptions;

/**
 * The exchange server is unreachable.
 */
public class ServerUnreachableException extends NetworkException {

    private static final long serialVersionUID = 1L;

    public ServerUnreachableException() {
        super("the exchange server is unreachable");
    }
}
