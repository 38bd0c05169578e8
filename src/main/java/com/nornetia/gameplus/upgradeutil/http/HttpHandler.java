/*
 * Turns one request into RequestCallBack events posted to the main looper. A text request executes
 * once and hands over the body. A file request first gets a resume offset from the file and sends
 * a Range header. It then streams the body to disk, posting onLoading after each chunk and finally
 * onSuccess with the File. A volatile flag set by cancel stops the read loop, and deliver checks
 * the same flag to drop events.
 */
package com.nornetia.gameplus.upgradeutil.http;

import android.os.Handler;
import android.os.Looper;

import com.nornetia.gameplus.upgradeutil.exception.HttpException;
import com.nornetia.gameplus.upgradeutil.http.callback.RequestCallBack;
import com.nornetia.gameplus.upgradeutil.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Runs one request off the main thread and delivers its events to callBack on the main thread.
 * With a target file the answer is saved there, and with autoResume a download goes on from the
 * bytes the file already holds; without one it is the answer's text.
 */
public class HttpHandler<T> implements Runnable {
	private final HttpClient client;
	private final HttpRequest request;
	private final File target;
	private final boolean autoResume;
	private final RequestCallBack<T> callBack;
	/**
	 * Every callback is posted through this handler, so callbacks run on the main thread in the
	 * order they were posted.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Volatile because cancel runs on a different thread from run's loop and from the posted
	 * checks.
	 */
	private volatile boolean cancelled = false;

	public HttpHandler(HttpClient client, HttpRequest request, File target, boolean autoResume,
			RequestCallBack<T> callBack) {
		this.client = client;
		this.request = request;
		this.target = target;
		this.autoResume = autoResume;
		this.callBack = callBack;
	}

	public void cancel() {
		// A second call returns early, so onStopped is not posted again.
		if (cancelled) {
			return;
		}
		// Setting the flag before abort means deliver drops any failure that run reports
		// afterwards.
		cancelled = true;
		request.abort();
		// Posted directly instead of through deliver, because deliver would now drop it.
		mainHandler.post(new Runnable() {
			public void run() {
				callBack.onStopped();
			}
		});
	}

	@SuppressWarnings("unchecked")
	public void run() {
		try {
			// With no target, the body is read as UTF-8 text. The cast to T assumes the caller
			// asked for a String.
			if (target == null) {
				HttpResponse response = client.execute(request);
				String result = EntityUtils.toString(response.getEntity(), "UTF-8");
				// The status is passed through unchanged, so a text request calls onSuccess for
				// any status code.
				deliverSuccess(new ResponseInfo<T>(response.getStatusLine().getStatusCode(), (T) result));
				return;
			}
			// The resume offset is the target's length, but only when autoResume is on and the
			// file exists. For example, a 100-byte partial file gives current 100 and the header
			// bytes=100-.
			long current = autoResume && target.exists() ? target.length() : 0;
			// An offset of zero sends no Range header, so the whole file is requested.
			if (current > 0) {
				request.setHeader("Range", "bytes=" + current + "-");
			}
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			// Only 200 and 206 go on. For any other status the body is consumed so the connection
			// can be reused, and the request fails with that status as its code.
			if (status != HttpStatus.SC_OK && status != HttpStatus.SC_PARTIAL_CONTENT) {
				EntityUtils.consume(entity);
				throw new HttpException(status, response.getStatusLine().toString());
			}
			// A server that ignores Range sends the whole file again
			if (status == HttpStatus.SC_OK) {
				current = 0;
			}
			// The total is the offset plus what this response carries. For example, a 206 for
			// bytes=100- with 900 bytes of content gives 1000.
			final long total = current + entity.getContentLength();
			target.getParentFile().mkdirs();
			InputStream in = entity.getContent();
			// Appends only when resuming. With current 0, an existing file is truncated and
			// rewritten.
			OutputStream out = new FileOutputStream(target, current > 0);
			try {
				byte[] buffer = new byte[8192];
				int read;
				// The flag is checked before each read, so a cancel stops writing after the
				// current chunk of at most 8192 bytes.
				while (!cancelled && (read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					current += read;
					// A final copy for the posted Runnable, because current keeps changing.
					final long loaded = current;
					// One progress event per chunk, posted through deliver so that none arrive
					// after a cancel.
					deliver(new Runnable() {
						public void run() {
							callBack.onLoading(total, loaded, false);
						}
					});
				}
			} finally {
				// Closed in finally, so the file and the stream are released when a read or write
				// fails too.
				out.close();
				in.close();
			}
			// Also reached when a cancel stops the loop, but deliver then drops the event. The
			// partial file stays on disk for a later resume.
			deliverSuccess(new ResponseInfo<T>(status, (T) target));
		} catch (final HttpException e) {
			deliverFailure(e);
		} catch (IOException e) {
			// I/O failures are wrapped so that onFailure always gets an HttpException, in this
			// case with code 0.
			deliverFailure(new HttpException(e));
		}
	}

	private void deliverSuccess(final ResponseInfo<T> responseInfo) {
		deliver(new Runnable() {
			public void run() {
				callBack.onSuccess(responseInfo);
			}
		});
	}

	/**
	 * The message passed on is the status line for status failures, or the cause's text for
	 * wrapped failures.
	 */
	private void deliverFailure(final HttpException error) {
		deliver(new Runnable() {
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}

	// Nothing but onStopped reaches the callback once the request is cancelled
	private void deliver(final Runnable event) {
		mainHandler.post(new Runnable() {
			public void run() {
				// Checked when the event runs on the main thread, not when it was posted, so
				// events already queued at the time of cancel are dropped too.
				if (!cancelled) {
					event.run();
				}
			}
		});
	}
}
