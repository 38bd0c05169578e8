/*
 * Carries an HTTP status with a failure, so callbacks can tell status errors from I/O errors.
 */
package com.nornetia.gameplus.upgradeutil.exception;

public class HttpException extends Exception {
	/**
	 * Stays 0 when the exception is built from a cause, because only the status constructor sets
	 * it.
	 */
	private int exceptionCode;

	/** @param exceptionCode the HTTP status that failed the request */
	public HttpException(int exceptionCode, String msg) {
		super(msg);
		this.exceptionCode = exceptionCode;
	}

	/** A request that failed before any status came back; its code is 0. */
	public HttpException(Throwable cause) {
		super(cause);
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
