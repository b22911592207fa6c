/*
 * Callbacks for a finished request: completion with no payload, or failure with a message.
 */
package com.net.http.request;

public interface ResponseListener {
	void onComplete();

	void onError(final String msg);
}
