/*
 * Buffers the outcome of one async HTTP request and passes it to an OnResponseCallback once the
 * request finishes. onSuccess and onFailure only store the status, headers, body and error.
 * onFinish then forwards the stored values, with a null error on success. getUseSynchronousMode
 * returns false, which leaves callback delivery to the library's asynchronous path.
 */
package com.wellato.binarydatamanager.util;

import com.wellato.binarydatamanager.misc.KonySyncLog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class BinaryAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

	/**
	 * These fields hold the stored response until onFinish forwards it. If onFinish runs before
	 * onSuccess or onFailure, the callback receives their defaults: status 0 and null values.
	 */
	private int statusCode;
	private Header[] headers;

	private byte[] responseBody;

	private Throwable error;

	OnResponseCallback callback;

	public BinaryAsyncHttpResponseHandler(OnResponseCallback tempCallback) {
		callback = tempCallback;
	}

	private void setResponse(int StatusCode, Header[] Headers,
			byte[] ResponseBody, Throwable Error) {
		this.statusCode = StatusCode;
		this.headers = Headers;
		this.responseBody = ResponseBody;
		this.error = Error;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		KonySyncLog.log("onSuccess invoked for binary response handler..");
		setResponse(statusCode, headers, responseBody, null);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		KonySyncLog.log("onError invoked for binary response handler with status code " + statusCode);
		setResponse(statusCode, headers, responseBody, error);
	}

	@Override
	public void onProgress(long bytesWritten, long totalSize) {
	}

	@Override
	public void onRetry(int retryNo) {
		KonySyncLog.log("[kony.sync.pollingThread.post] Got the post request in OnRetry");
	}

	@Override
	public void onFinish() {
		KonySyncLog.log("[kony.sync.pollingThread.post] Got the post request in OnFinish");
		// inform the main thread!!
		if(callback!=null){
			callback.onHttpResponse(statusCode, headers, responseBody, error);
		}
	}

	@Override
	public boolean getUseSynchronousMode() {
		return false;
	}

}
