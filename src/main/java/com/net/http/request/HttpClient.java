package com.net.http.request;

/**
 * Runs each request on its own RequestThread; the result reaches the listener on the main
 * thread through RequestManager.
 */
public final class HttpClient {
	private static HttpClient instance = null;

	public static synchronized HttpClient getInstance() {
		if (instance == null) {
			instance = new HttpClient();
		}
		return instance;
	}

	public final void execute(Request request, ResponseListener listener) {
		RequestManager manager = RequestManager.getInstance();
		RequestThread thread = new RequestThread(request, manager.getHandler(), listener);
		// Registered before start, so the result message always finds its thread by id, even when
		// the thread finishes at once.
		manager.addThread(thread);
		thread.start();
	}
}
