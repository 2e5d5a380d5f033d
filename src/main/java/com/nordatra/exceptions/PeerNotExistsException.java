package com.nordatra.exceptions;

/**
 * The peer does not exist.
 */
public class PeerNotExistsException extends NetworkException {

    private static final long serialVersionUID = 1L;

    public PeerNotExistsException() {
        super("the peer does not exist");
    }
}
