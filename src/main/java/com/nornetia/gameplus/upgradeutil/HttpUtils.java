/*
 * Wraps HttpHandler for callers. It builds an HttpRequest, fires onStart, then runs the handler on
 * a new thread and returns it so the caller can cancel.
 */
package com.nornetia.gameplus.upgradeutil;

import com.nornetia.gameplus.upgradeutil.http.HttpHandler;
import com.nornetia.gameplus.upgradeutil.http.RequestParams;
import com.nornetia.gameplus.upgradeutil.http.callback.RequestCallBack;
import com.nornetia.gameplus.upgradeutil.http.client.HttpRequest;

import java.io.File;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Sends requests and downloads files on a thread of their own; onStart runs at once on the
 * caller's thread, the other events on the main thread.
 */
public class HttpUtils {
	/**
	 * One DefaultHttpClient is shared by every handler that this HttpUtils instance starts.
	 */
	private final HttpClient client = new DefaultHttpClient();

	public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<String> callBack) {
		HttpRequest request = new HttpRequest(method, url);
		// getEntity gives null when no parameters were added, so a request with empty params
		// carries no body.
		request.setEntity(params.getEntity());
		return start(new HttpHandler<String>(client, request, null, false, callBack), callBack);
	}

	public HttpHandler<File> download(String url, String target, boolean autoResume,
			RequestCallBack<File> callBack) {
		HttpRequest request = new HttpRequest(HttpRequest.HttpMethod.GET, url);
		// Passing a target File makes HttpHandler save the answer to disk instead of returning
		// text.
		return start(new HttpHandler<File>(client, request, new File(target), autoResume, callBack), callBack);
	}

	private <T> HttpHandler<T> start(HttpHandler<T> handler, RequestCallBack<T> callBack) {
		// onStart runs before the thread exists, so it always comes before every other event.
		callBack.onStart();
		// Each request gets its own new thread; no threads are pooled.
		new Thread(handler).start();
		return handler;
	}
}
