package com.net.http.request;

import org.apache.http.HttpEntity;

/**
 * A GET request for a fixed URL; it has no body.
 */
public class UrlRequest extends Request {
	private String url;

	public UrlRequest(String url) {
		super();
		this.url = url;
	}

	/**
	 * Final, so subclasses cannot change the URL given at construction.
	 */
	@Override
	public final String getUrl() {
		return this.url;
	}

	@Override
	public int getMethod() {
		return 1;
	}

	@Override
	public HttpEntity getEntity() {
		return null;
	}
}
