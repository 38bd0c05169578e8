/*
 * Lets a single request class carry either HTTP method, with an entity for POST bodies.
 */
package com.nornetia.gameplus.upgradeutil.http.client;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class HttpRequest extends HttpEntityEnclosingRequestBase {
	public enum HttpMethod {
		GET, POST
	}

	private final HttpMethod method;

	public HttpRequest(HttpMethod method, String uri) {
		this.method = method;
		// URI.create throws IllegalArgumentException for a malformed uri string.
		setURI(URI.create(uri));
	}

	@Override
	public String getMethod() {
		// Reports the enum's name, so the same entity-enclosing class serves both GET and POST.
		return method.name();
	}
}
