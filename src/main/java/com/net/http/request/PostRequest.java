/*
 * Wraps a byte array as the body of a POST request: getMethod reports code 2, which RequestThread
 * maps to HttpPost, and getEntity builds the body each time it is asked.
 */
package com.net.http.request;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public final class PostRequest extends UrlRequest {
	private byte[] postData = null;

	public PostRequest(String url, byte[] data) {
		super(url);
		this.postData = data;
	}

	@Override
	public final int getMethod() {
		return 2;
	}

	@Override
	public final HttpEntity getEntity() {
		// A null array gives a null entity, which RequestThread passes on to HttpPost unchanged.
		return (postData == null) ? null : createEntity();
	}

	private ByteArrayEntity createEntity() {
		ByteArrayEntity result = null;
		try {
			result = new ByteArrayEntity(postData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
