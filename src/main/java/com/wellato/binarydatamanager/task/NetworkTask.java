package com.wellato.binarydatamanager.task;

import android.net.Uri;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.binarydatamanager.constant.BinaryErrorConstants;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.Chunk;
import com.wellato.binarydatamanager.misc.KonySyncLog;
import com.wellato.binarydatamanager.util.BinaryAsyncHttpClient;
import com.wellato.binarydatamanager.util.BinaryAsyncHttpResponseHandler;
import com.wellato.binarydatamanager.util.OnResponseCallback;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads one binary as a series of Range requests. Inputs come from inputContext and each chunk
 * is published through outputContext. The task sends the next GET from the response callback until
 * the known size is reached, or, when the size is "*", until an empty 206 body arrives.
 */
public class NetworkTask extends Task implements OnResponseCallback {
	private String url;
	private String authKey;
	private BinaryAsyncHttpClient httpClient;
	private BinaryAsyncHttpResponseHandler httpRequestResponseHandler;
	/**
	 * Set when Content-Range reports the total length as "*". From then on, completion is judged
	 * by an empty chunk instead of totalFileSize.
	 */
	private boolean isAsteriskReceived = false;
	/**
	 * Used when the context has no "ChunkSize". A value of 0 or less sends no Range header at all.
	 */
	private int chunkSize = 1000000;
	private int totalBytesDownloaded = 0;
	private int totalFileSize = 0;
	private HashMap<String, String> headers;
	private String blobId;
	private HashMap<String, String> pkTable;
	private String tableName;
	private String scopeName;
	private String sessionID;
	private String clientID;
	/** Counts the pauses; each run's response handler answers only while it is the current run. */
	private int run = 0;

	public NetworkTask(String name) {
		super(name);
	}

	@Override
	public void stop() {
		setState(TaskState.Cancelled);
	}

	@Override
	public synchronized void pause() {
		run++;
		super.pause();
	}

	// unpack the context and get all the required values!!
	private void unpackInputContext() {
		Map<String, Object> tempContextValues = new HashMap<String, Object>(inputContext);
		if (tempContextValues.containsKey("ChunkSize")) {
			// ChunkSize must arrive as a Double; any other type throws ClassCastException here.
			chunkSize = ((Double) tempContextValues.get("ChunkSize")).intValue();
		}
		if (tempContextValues.containsKey("TotalBytesDownloaded")) {
			// TotalBytesDownloaded and TotalFileSize must be Integer values. They let a download
			// resume from a later offset with a known size.
			totalBytesDownloaded = (int) tempContextValues.get("TotalBytesDownloaded");
		}
		KonySyncLog.log("Starting download for " + totalBytesDownloaded);
		if (tempContextValues.containsKey("TotalFileSize")) {
			totalFileSize = (int) tempContextValues.get("TotalFileSize");
		}
		url = (String) tempContextValues.get("URL");
		authKey = (String) tempContextValues.get("X-Kony-Authorization");
		headers = (HashMap<String, String>) tempContextValues.get("Headers");
		if (headers == null)
			headers = new HashMap<String, String>();

		blobId = (String) tempContextValues.get("BlobID");
		// The blob ID is also the tag handed to the response handler on every request.
		httpClient = new BinaryAsyncHttpClient(blobId);

		// form the end point
		pkTable = (HashMap<String, String>) tempContextValues.get("PrimaryKeyTable");
		tableName = (String) tempContextValues.get("TableName");
		scopeName = (String) tempContextValues.get("ScopeName");
		if (tempContextValues.containsKey("SessionID")) {
			sessionID = (String) tempContextValues.get("SessionID");
		}

		if (tempContextValues.containsKey("ClientID")) {
			clientID = (String) tempContextValues.get("ClientID");
		}

		// Must run after pkTable, tableName, scopeName, sessionID and clientID are read, because
		// the URL is built from them.
		createDownloadBinaryURL();

		// A response to a request of an earlier run, sent before a pause, is dropped. The lock keeps
		// a pause from falling between the state check and the chunk being handed on.
		final int thisRun = run;
		httpRequestResponseHandler = new BinaryAsyncHttpResponseHandler(new OnResponseCallback() {
			@Override
			public void onHttpResponse(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				synchronized (NetworkTask.this) {
					if (thisRun == run)
						NetworkTask.this.onHttpResponse(statusCode, headers, responseBody, error);
				}
			}
		});
	}

	/*
	 * Downloads the chunk from the server!!
	 */
	private void downloadChunk() {

		// A paused, cancelled or errored task sends no further request, so a chain of chunks stops
		// here.
		if (isTaskInterrupted()) {
			KonySyncLog.log("[NetworkTask downloadChunk] State is " + getState()
					+ ". Next request will not be processed for blobId " + blobId);
			return;
		}

		KonySyncLog.log("[NetworkTask downloadChunk] Starting download for the chunk..");

		// The same headers map is reused for every chunk, so Range is overwritten each time with
		// the current offset.
		setRangeRequestHeader();
		setAuthKeyRequestHeader();
		// trigger an async http get now!!
		httpClient.get(url, headers, httpRequestResponseHandler);
	}

	// check if the task is interrupted while an async request is in progress
	private boolean isTaskInterrupted() {
		// return if the request is cancelled!!
		if (getState() == TaskState.Paused || getState() == TaskState.Cancelled || getState() == TaskState.Errored) {
			return true;
		}
		return false;
	}

	private void createDownloadBinaryURL() {
		// The context URL is a prefix: base "B", scope "S" and table "T" give
		// "BS/T/binary?type=bytes".
		url = String.format("%s%s/%s/binary?type=bytes", url, scopeName, tableName);
		// add the primary keys
		if (pkTable != null && pkTable.size() > 0) {
			for (Iterator<String> itr = pkTable.keySet().iterator(); itr.hasNext();) {
				String key = itr.next();
				KonySyncLog.log("[NetworkTask createDownloadBinaryURL] adding primaryKey " + key + " with value "
						+ pkTable.get(key));
				// Keys and values are URL-encoded. HashMap iteration order decides the parameter
				// order.
				url = String.format("%s&%s=%s", url, Uri.encode(key), Uri.encode(pkTable.get(key)));
			}
		}

		if (clientID != null) {
			KonySyncLog.log("[NetworkTask createDownloadBinaryURL] adding client id " + clientID);
			url = String.format("%s&%s=%s", url, "clientid", clientID);
		}

		if (sessionID != null) {
			KonySyncLog.log("[NetworkTask createDownloadBinaryURL] adding konysyncsessionid " + sessionID);
			url = String.format("%s&%s=%s", url, "konysyncsessionid", sessionID);
		}

		KonySyncLog.log("[NetworkTask createDownloadBinaryURL] URL formed for binary download " + url);
	}

	private void setAuthKeyRequestHeader() {
		headers.put("X-Kony-Authorization", authKey);
	}

	private void setRangeRequestHeader() {
		// Both ends of the range are inclusive: with 0 downloaded and a chunkSize of 1000000, it
		// asks for bytes=0-999999.
		if (chunkSize > 0) {

			int startByte = totalBytesDownloaded;
			int endByte = totalBytesDownloaded + chunkSize - 1;
			if (totalFileSize > 0) {
				// Caps the last chunk: with 2500000 downloaded and a size of 3000000, endByte
				// 3499999 becomes 2999999.
				if (endByte > totalFileSize) {
					// the last chunk
					endByte = totalFileSize - 1;
				}
			}

			KonySyncLog.log("Setting range request header to startByte " + startByte + " - " + endByte);
			headers.put("Range",
					String.format("bytes=%d-%d", startByte, endByte));
		}
	}

	@Override
	public void execute() {
		// start downloading the chunk!!
		KonySyncLog.log("unpack Input Context..");
		// retrieve all the variables required from the input context
		unpackInputContext();
		downloadChunk();

	}

	/*
	 * check whether data read is an error response!! parse the data now..
	 */
	private BinaryDataException isErrorResponse(String responseData) {
		BinaryDataException exception = null;
		try {
			// Expects a top-level "d" object holding "error". A body without either throws
			// JSONException, which counts as a failed download.
			JSONObject jsonObject = new JSONObject(responseData).getJSONObject("d");
			KonySyncLog.log("D object from sync " + jsonObject);
			if (jsonObject != null) {
				if (jsonObject.getBoolean("error")) {
					exception = new BinaryDataException(
							BinaryErrorConstants.CODE_BINARY_DOWNLOAD_FAILED,
							String.format(
									"%s due to mfcode - %s - %s",
									BinaryErrorConstants.MSG_BINARY_DOWNLOAD_FAILED,
									jsonObject.getString("mfcode"), jsonObject
											.getString("msg")),
							blobId);
				}
			}

		} catch (JSONException e) {
			exception = new BinaryDataException(BinaryErrorConstants.CODE_BINARY_DOWNLOAD_FAILED, String.format(
					"%s due to %s", BinaryErrorConstants.MSG_BINARY_DOWNLOAD_FAILED, e.getMessage()), e, blobId);
		}

		return exception;
	}

	/*
	 * Method to read the header value based on its name. The header name is
	 * matched case-insensitively by iterating through the headers.
	 */
	private String getResponseHeader(final Header[] responseHeaders, String headerName) {
		String headerValue;
		// Returns the value of the first header whose name matches ignoring case, or null for a
		// null array or no match.
		if (responseHeaders == null)
			return null;
		for (int i = 0; i < responseHeaders.length; i++) {
			Header header = responseHeaders[i];
			String name = header.getName();
			headerValue = header.getValue();
			if (name.equalsIgnoreCase(headerName)) {
				return headerValue;
			}
		}
		return null;

	}

	private void updateDownloadedBytes(int bytesDownloaded) {
		totalBytesDownloaded += bytesDownloaded;
		KonySyncLog.log("[NetworkTask] totalBytesDownloaded updated to " + totalBytesDownloaded);
	}

	// populate the file size from the http response headers
	private void populateFileSizeFromHttpResponse(final Header[] responseHeader) {
		KonySyncLog.log("[NetworkTask] Populate file size from Http Response..");
		// take the header which is received here!!
		String contentRange = getResponseHeader(responseHeader, "content-range");
		if (contentRange == null) {
			raiseError(new BinaryDataException(BinaryErrorConstants.CODE_CONTENT_RANGE_NOT_RECEIVED,
					BinaryErrorConstants.MSG_CONTENT_RANGE_NOT_RECEIVED, blobId));
			return;
		}
		// Keeps the text after '/': "bytes 0-999999/3000000" yields "3000000". Without a '/',
		// indexOf gives -1 and the whole value is kept.
		contentRange = contentRange.substring(contentRange.indexOf('/') + 1);
		if (contentRange.equals("*")) {
			isAsteriskReceived = true;
			KonySyncLog.log("[NetworkTask] -> Asterisk Received in Content-Range");
		} else {
			// Non-numeric text, or a size beyond an int, errors the task like a missing header.
			try {
				totalFileSize = Integer.parseInt(contentRange);
			} catch (NumberFormatException e) {
				raiseError(new BinaryDataException(BinaryErrorConstants.CODE_CONTENT_RANGE_NOT_RECEIVED,
						BinaryErrorConstants.MSG_CONTENT_RANGE_NOT_RECEIVED, e, blobId));
				return;
			}
			KonySyncLog.log("[NetworkTask] Total File Size calculated is " + totalFileSize);
		}
	}

	@Override
	public void onHttpResponse(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		// A response that arrives after pause, cancel or error is dropped without touching the
		// context.
		if (isTaskInterrupted()) {
			KonySyncLog.log("[NetworkTask - onHttpResponse] NetworkTask in " + getState() + " return!");
			return;
		}
		KonySyncLog.log("[NetworkTask onHttpResponse] handling status code " + statusCode);
		switch (statusCode) {
		// Status 0 is treated as a connection failure; the message comes from the throwable's
		// message.
		case 0:
			KonySyncLog.log("[NetworkTask - onHttpResponse] Status Code 0 -> Throwable error " + error);
			raiseError(new BinaryDataException(BinaryErrorConstants.CODE_FAILED_TO_CONNECT_TO_SERVER, String.format(
					"%s %s", BinaryErrorConstants.MSG_FAILED_TO_CONNECT_TO_SERVER, error.getMessage()), error, blobId));
			break;
		// A 200 carries the whole body rather than a range. A JSON body, with or without a charset,
		// is checked for a server error report; anything else, untyped too, is stored as the
		// complete file at offset 0.
		case 200:
			// check whether it is an error or it is mere data, which means the
			// image is a small image, and content is already downloaded!!
			String contenttype = getResponseHeader(headers, "content-type");
			if (contenttype != null && contenttype.regionMatches(true, 0, "application/json", 0, 16)) {
				BinaryDataException customException = isErrorResponse(new String(responseBody));
				// A JSON 200 whose error flag is false publishes nothing and leaves the state
				// unchanged.
				if (customException != null) {
					KonySyncLog.log("[NetworkTask - onHttpResponse] -> Exception raised" + customException);
					raiseError(customException);
				}
			} else {
				Chunk chunk = new Chunk(responseBody, 0, responseBody.length);
				KonySyncLog.log("Size of total file downloaded.. " + responseBody.length);
				outputContext.put("DataChunk", chunk);
				outputContext.put("IsDownloadComplete", true);
				outputContext.put("TotalFileSize", responseBody.length);
				taskContextUpdated();
				KonySyncLog.log("[NetworkTask - onHttpResponse] - File Download Complete with status code 200!!");
				setState(TaskState.Ended);
			}
			break;
		case 206:
			// file download is WIP!! populate the file size if it is not known yet
			if (totalFileSize == 0 && !isAsteriskReceived) {
				populateFileSizeFromHttpResponse(headers);
				// A missing Content-Range has errored the task; the chunk is not published.
				if (isTaskInterrupted()) {
					break;
				}
			}

			KonySyncLog.log("[NetworkTask - onHttpResponse] Size of the chunk data downloaded... " + responseBody.length);
			// prepare the chunk required and update the context
			Chunk chunk = new Chunk(responseBody, totalBytesDownloaded, totalBytesDownloaded + responseBody.length);
			outputContext.put("DataChunk", chunk);
			outputContext.put("TotalFileSize", totalFileSize);
			// An empty body marks the end of data, which is the only way a download of unknown
			// size finishes.
			if (responseBody.length == 0) {
				outputContext.put("IsDownloadComplete", true);
			}
			updateDownloadedBytes(responseBody.length);
			// The context is published before deciding whether to continue, so the final chunk is
			// reported too.
			taskContextUpdated();

			// now decide should we keep the task running??
			if (isAsteriskReceived && (responseBody.length > 0)) {
				KonySyncLog.log("[NetworkTask - onHttpResponse] File not completely downloaded..Calling download Chunk");
				// now download the next chunk
				downloadChunk();
			} else if (!isAsteriskReceived && (totalBytesDownloaded < totalFileSize)) {
				KonySyncLog.log("[NetworkTask - onHttpResponse] File not completely downloaded..Calling download Chunk");
				downloadChunk();
			} else {
				KonySyncLog.log("[NetworkTask - onHttpResponse] File Download Complete..");
				setState(TaskState.Ended);
			}
			break;
		// Any other status raises an error that carries the status code.
		default:
			KonySyncLog.log("[NetworkTask - onHttpResponse] Status Code -> " + statusCode + " Throwable error " + error);
			raiseError(new BinaryDataException(BinaryErrorConstants.CODE_HTTP_REQUEST_FAILED, String.format(
					"%s with status code %d", BinaryErrorConstants.MSG_HTTP_REQUEST_FAILED, statusCode), error, blobId));
			break;
		}
	}

}
