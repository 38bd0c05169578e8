/*
 * An immutable pair of HTTP status and result that HttpHandler hands to onSuccess.
 */
package com.nornetia.gameplus.upgradeutil.http;

public class ResponseInfo<T> {
	public final int statusCode;
	public final T result;

	public ResponseInfo(int statusCode, T result) {
		this.statusCode = statusCode;
		this.result = result;
	}
}
