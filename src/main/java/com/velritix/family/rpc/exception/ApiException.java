/*
 * Checked exception that can carry a numeric error code and a description next to the usual
 * message and cause. None of the constructors set these two fields, so they stay 0 and null until
 * a setter is called.
 */
package com.velritix.family.rpc.exception;

public class ApiException extends Exception {
	private static final long serialVersionUID = 4851415466864471511L;
	private int errorCode;
	private String errorDesc;

	/**
	 * Sets the code and the description in one call through the two setters below.
	 */
	public void setServerError(int errCode, String errDesc) {
		setErrorCode(errCode);
		setErrorDesc(errDesc);
	}

	public ApiException() {
		super();
	}

	public ApiException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ApiException(String detailMessage) {
		super(detailMessage);
	}

	public ApiException(Throwable throwable) {
		super(throwable);
	}

	public String getErrorDesc() {
		return errorDesc;
	}

	public void setErrorDesc(String errorDesc) {
		this.errorDesc = errorDesc;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}
