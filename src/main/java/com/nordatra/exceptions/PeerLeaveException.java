package com.nordatra.exceptions;

/**
 * The peer has left the room.
 */
public class PeerLeaveException extends NetworkException {

    private static final long serialVersionUID = 1L;

    public PeerLeaveException() {
        super("the peer has left the room");
    }
}
