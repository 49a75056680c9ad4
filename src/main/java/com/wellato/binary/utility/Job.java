/*
 * A mutable holder for one blob job, made of plain getters and setters over the blob id, URL,
 * request state, download flag, image column, timeout and two tables. The timeout is preset to 10
 * seconds; everything else is null or false until set.
 */
package com.wellato.binary.utility;

import java.util.Hashtable;

/**
 * One upload, download or delete job for a blob, built from a JS job table by JobListener.
 */
public class Job {

	// Milliseconds; kept when the JS table gives no timeout.
	private static final int DEFAULT_NETWORK_TIMEOUT = 10000;

	private String blobid;
	private String url;
	private String reqState;
	private boolean isDownload;
	private String imageColumnName;
	private int networkTimeout = DEFAULT_NETWORK_TIMEOUT;
	private Hashtable<String, String> headers;
	private Hashtable<String, Object> payload;

	public String getBlobid() {
		return blobid;
	}

	public void setBlobid(String blobid) {
		this.blobid = blobid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getReqState() {
		return reqState;
	}

	public void setReqState(String reqState) {
		this.reqState = reqState;
	}

	/**
	 * False until set, so a job is not a download by default.
	 */
	public boolean getIsDownload() {
		return isDownload;
	}

	public void setIsDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

	public String getImageColumnName() {
		return imageColumnName;
	}

	public void setImageColumnName(String imageColumnName) {
		this.imageColumnName = imageColumnName;
	}

	public int getNetworkTimeout() {
		return networkTimeout;
	}

	public void setNetworkTimeout(int networkTimeout) {
		this.networkTimeout = networkTimeout;
	}

	/**
	 * The tables are returned as stored rather than copied, so a caller's changes show in the job.
	 */
	public Hashtable<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(Hashtable<String, String> headers) {
		this.headers = headers;
	}

	public Hashtable<String, Object> getPayload() {
		return payload;
	}

	// The JS param table's values may be strings or nested tables.
	@SuppressWarnings("unchecked")
	public void setPayload(Hashtable<String, ?> payload) {
		// The cast neither checks nor copies, so the job holds the caller's table itself.
		this.payload = (Hashtable<String, Object>) payload;
	}
}
