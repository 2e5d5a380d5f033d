/*
 * Checked exception with no extra fields; its constructors pass message and cause straight to
 * Exception, so callers can tell it apart only by its type.
 */
package com.velritix.family.rpc.exception;

public class NoSignalException extends Exception {
	private static final long serialVersionUID = 4854482225687754615L;

	public NoSignalException() {
		super();
	}

	public NoSignalException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public NoSignalException(String detailMessage) {
		super(detailMessage);
	}

	public NoSignalException(Throwable throwable) {
		super(throwable);
	}
}
