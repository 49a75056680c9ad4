/*
 * Wraps a loopj AsyncHttpClient so that a GET request goes out with headers taken from a map and
 * its response goes to a BinaryAsyncHttpResponseHandler. The constructor sets the worker pool, the
 * retry count and a 180000 ms response timeout. Each call to get then clears and reloads the
 * client-wide headers, stamps the handler with the tag given at construction and starts the
 * request.
 */
package com.wellato.binarydatamanager.util;

import com.wellato.binarydatamanager.constant.BinaryConstants;
import com.wellato.binarydatamanager.misc.KonySyncLog;
import com.loopj.android.http.AsyncHttpClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Executors;

public class BinaryAsyncHttpClient {

	AsyncHttpClient client;
	private String tag;

	public BinaryAsyncHttpClient(String tag) {
		client = new AsyncHttpClient();
		// Each instance builds its own fixed pool of WORKER_THREAD_SIZE threads, and its requests
		// run on that pool.
		client.setThreadPool(Executors.newFixedThreadPool(BinaryConstants.WORKER_THREAD_SIZE));
		client.setMaxRetriesAndTimeout(BinaryConstants.RETRY_ATTEMPTS, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
		// setting the timeout explicitly in binary async client
		setNetworkTimeout(180000);
		this.tag = tag;
	}

	public void setNetworkTimeout(int timeout) {
		KonySyncLog.log("Setting a network timeout of " + timeout + " to the async client");
		client.setResponseTimeout(timeout);
	}

	public void get(String url, HashMap<String, String> headerMap,
			final BinaryAsyncHttpResponseHandler binaryAsyncHttpResponseHandler) {
		// A null, empty or whitespace-only URL is rejected with a NullPointerException before any
		// header is changed.
		if (url == null || url.trim().length() == 0)
			throw new NullPointerException("Empty or Null URL will not be allowed.");

		// Headers go onto the client rather than onto a single request, so the last get's are
		// removed first.
		client.removeAllHeaders();
		if (headerMap != null && headerMap.size() > 0) {
			for (Iterator<String> itr = headerMap.keySet().iterator(); itr.hasNext();) {
				String key = itr.next();
				// Each map entry becomes one client header, added in HashMap iteration order.
				client.addHeader(key, headerMap.get(key));
			}
		}
		KonySyncLog.log("Calling the get request..");
		if (binaryAsyncHttpResponseHandler != null) {
			binaryAsyncHttpResponseHandler.setTag(tag);
		}
		client.get(url, binaryAsyncHttpResponseHandler);
	}

	public void post() {

	}
}
