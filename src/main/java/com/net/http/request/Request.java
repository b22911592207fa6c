/*
 * Base for HTTP requests: each instance takes an id from RequestIdGenerator when built, and
 * subclasses supply the URL, method code and body.
 */
package com.net.http.request;

import org.apache.http.HttpEntity;

public abstract class Request {
	private int requestId;

	public Request() {
		this.requestId = RequestIdGenerator.nextId();
	}

	public final int getRequestId() {
		return this.requestId;
	}

	public abstract String getUrl();

	public abstract int getMethod();

	public abstract HttpEntity getEntity();
}
