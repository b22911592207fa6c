/*
 * Runs one Request on its own thread. It builds a DefaultHttpClient with 20-second timeouts, maps
 * the method code to GET or POST, executes the request and reads the body only on status 200. The
 * request id, status code, success flag and body text go into a Bundle that is sent as a Message
 * to RequestManager's handler. The listener is only stored here and exposed through getListener.
 */
package com.net.http.request;

import android.os.Bundle;
import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public final class RequestThread extends Thread {
	private Request request;
	private RequestManager.MessageHandler handler;
	private ResponseListener listener;
	private boolean aborted = false;
	private HttpClient client;

	public RequestThread(Request request, RequestManager.MessageHandler handler,
			ResponseListener listener) {
		this.request = request;
		this.handler = handler;
		this.listener = listener;
	}

	@Override
	public final void run() {
		boolean success = true;
		HttpParams params = new BasicHttpParams();
		// Both timeouts are in milliseconds, so connecting and each read may wait 20 seconds.
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		HttpConnectionParams.setTcpNoDelay(params, true);
		client = new DefaultHttpClient(params);
		HttpResponse response = null;
		int respCode = 0;
		int reqId = request.getRequestId();
		// Stays empty unless the status is 200 and the response has a body.
		String result = "";
		try {
			HttpUriRequest httpRequest = null;
			// 1 = GET, 2 = POST
			switch (request.getMethod()) {
			case 1:
				httpRequest = new HttpGet(request.getUrl());
				break;

			case 2:
				httpRequest = new HttpPost(request.getUrl());
				((HttpPost) httpRequest).setEntity(request.getEntity());
				break;
			}
			response = client.execute(httpRequest);
			respCode = response.getStatusLine().getStatusCode();
			// Only 200 counts as success; any other status, even another 2xx, leaves the body
			// unread.
			success = respCode == HttpStatus.SC_OK;
			HttpLog.debug("http ret status code " + respCode);
			if (success && response.getEntity() != null) {
				result = EntityUtils.toString(response.getEntity());
				HttpLog.debug("http ret " + result);
			}
		} catch (ClientProtocolException e) {
			HttpLog.error("http exception " + e.getMessage());
			success = false;
			// Protocol and I/O failures carry no server status, so 400 stands in for a failed call
			// in the Bundle.
			respCode = HttpStatus.SC_BAD_REQUEST;
		} catch (IOException e) {
			HttpLog.error("http exception " + e.getMessage());
			success = false;
			respCode = HttpStatus.SC_BAD_REQUEST;
		} catch (Exception e) {
			HttpLog.error("http exception " + e.getMessage());
			success = false;
			respCode = HttpStatus.SC_BAD_REQUEST;
		}
		// Deliver the result to the handler thread
		Bundle data = new Bundle();
		data.putInt("REQUEST_ID", reqId);
		data.putInt("STATUS_CODE", respCode);
		data.putBoolean("SUCCESS", success);
		data.putString("DATA", result);
		// With no handler the outcome is dropped.
		if (handler != null) {
			Message msg = new Message();
			msg.setData(data);
			handler.sendMessage(msg);
		}
		// Runs after the message is sent, releasing the client's connections whether or not the
		// call succeeded.
		client.getConnectionManager().shutdown();
	}

	public final Request getRequest() {
		return this.request;
	}

	public final ResponseListener getListener() {
		return this.listener;
	}

	public final boolean isAborted() {
		return this.aborted;
	}
}
