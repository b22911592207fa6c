package com.net.http.request;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the running RequestThreads by request id. Their results come back as messages to the
 * MessageHandler, on the main thread, which hands each one to that request's listener.
 */
public final class RequestManager {
	private static RequestManager instance = null;
	/**
	 * Guarded by its own lock, because addThread runs on the caller's thread and deliver runs on
	 * the main thread.
	 */
	private final Map<Integer, RequestThread> threads = new HashMap<Integer, RequestThread>();
	private final MessageHandler handler = new MessageHandler(this);

	public static synchronized RequestManager getInstance() {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	public final MessageHandler getHandler() {
		return this.handler;
	}

	public final void addThread(RequestThread thread) {
		synchronized (threads) {
			// A repeated request id replaces the earlier thread. The first result to arrive then
			// goes to the later listener, and the other result is dropped.
			threads.put(thread.getRequest().getRequestId(), thread);
		}
	}

	/**
	 * The listener contract: a successful request's body goes to onError(String); onComplete()
	 * means the request failed.
	 */
	private void deliver(Bundle data) {
		int reqId = data.getInt("REQUEST_ID");
		RequestThread thread;
		synchronized (threads) {
			// Removed before the abort check, so aborted requests are forgotten too and each id is
			// delivered at most once.
			thread = threads.remove(reqId);
		}
		HttpLog.debug("request " + reqId + " finished, status " + data.getInt("STATUS_CODE"));
		if (thread == null || thread.isAborted()) {
			return;
		}
		if (data.getBoolean("SUCCESS")) {
			thread.getListener().onError(data.getString("DATA"));
		} else {
			thread.getListener().onComplete();
		}
	}

	public static final class MessageHandler extends Handler {
		private final RequestManager manager;

		MessageHandler(RequestManager manager) {
			// Uses the main looper, so listeners run on the main thread whichever thread first
			// creates the manager.
			super(Looper.getMainLooper());
			this.manager = manager;
		}

		@Override
		public void handleMessage(Message msg) {
			manager.deliver(msg.getData());
		}
	}
}
