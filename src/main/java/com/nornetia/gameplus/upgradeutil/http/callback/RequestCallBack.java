/*
 * The event contract HttpHandler posts to. Only onSuccess and onFailure must be written; the other
 * events default to doing nothing.
 */
package com.nornetia.gameplus.upgradeutil.http.callback;

import com.nornetia.gameplus.upgradeutil.exception.HttpException;
import com.nornetia.gameplus.upgradeutil.http.ResponseInfo;

/**
 * A request's events, all on the main thread: onStart, then onLoading as a download's bytes come
 * in, then onSuccess or onFailure; once the request is cancelled, only onStopped.
 */
public abstract class RequestCallBack<T> {
	public void onStart() {
	}

	/**
	 * HttpHandler always passes false for isUploading. total and current are byte counts that
	 * include any resumed bytes.
	 */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);

	public void onStopped() {
	}
}
