package com.net.http.request;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out request ids, one greater each call, from any thread.
 */
public final class RequestIdGenerator {
	private static final AtomicInteger lastId = new AtomicInteger(0);

	public static int nextId() {
		// The first id is 1. After Integer.MAX_VALUE the count wraps to negative values.
		return lastId.incrementAndGet();
	}
}
