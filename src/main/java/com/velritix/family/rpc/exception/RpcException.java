/*
 * Checked exception that can carry an integer status code next to the usual message and cause.
 */
package com.velritix.family.rpc.exception;

public class RpcException extends Exception {
	private static final long serialVersionUID = 5672654600892372211L;

	/**
	 * Stays -1 unless the int constructor or setStatusCode supplies a code; the message and cause
	 * constructors leave it at -1.
	 */
	private int statusCode = -1;
	
	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	
	public RpcException() {
		super();
	}
	
	public RpcException(int statusCode) {
		super();
		this.statusCode = statusCode;
	}
	
	public RpcException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public RpcException(String detailMessage) {
		super(detailMessage);
	}

	public RpcException(Throwable throwable) {
		super(throwable);
	}
}
