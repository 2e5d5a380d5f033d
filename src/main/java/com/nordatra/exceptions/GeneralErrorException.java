package com.nordatra.exceptions;

/**
 * General network error.
 */
public class GeneralErrorException extends NetworkException {

    private static final long serialVersionUID = 1L;

    public GeneralErrorException() {
        super("general network error");
    }
}
