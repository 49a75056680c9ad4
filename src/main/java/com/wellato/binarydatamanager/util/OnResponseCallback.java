/*
 * A single-method interface, so any class can receive a finished HTTP exchange, successful or
 * failed, through one call.
 */
package com.wellato.binarydatamanager.util;

import cz.msebera.android.httpclient.Header;

/**
 * Receives the outcome of one HTTP request from BinaryAsyncHttpResponseHandler; statusCode is 0
 * when no response arrived.
 */
public interface OnResponseCallback {

	void onHttpResponse(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
