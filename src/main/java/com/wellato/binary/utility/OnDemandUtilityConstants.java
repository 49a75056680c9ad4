/*
 * String keys shared by the on-demand binary code: TAG for logging, the fields read from a JS job
 * table, the fields of the result map handed to the success and error callbacks, and the keys used
 * to build and read the sync server's JSON. The request and the response both wrap their body in
 * "d", so CLIENT_REQUEST_D and SERVER_RESPONSE_D hold the same string.
 */
package com.wellato.binary.utility;

/**
 * Log tag and the key names shared by the JS job tables, the callback results and the sync
 * server's request and response JSON.
 */
public class OnDemandUtilityConstants {

	public static final String TAG = "OnDemandUtility";

	// Keys of a JS job table
	public static final String REQUEST_STATE = "requestState";
	public static final String NETWORK_TIMEOUT = "networkTimeout";
	public static final String REQUEST_TYPE = "requestType";
	public static final String JOB_URL = "url";
	public static final String JOB_BLOBID = "blobid";
	public static final String JOB_BLOBNAME = "blobName";
	public static final String JOB_HTTP_HEADERS = "httpHeaders";
	public static final String JOB_HTTP_PARAMS = "httpParams";

	// Keys of the result handed to the universal callbacks
	public static final String STATUS_CODE = "statusCode";
	public static final String ERROR_RESPONSE = "errorResponse";
	/**
	 * Starts with a capital F, unlike the other keys, so a reader of this map has to match the
	 * case exactly.
	 */
	public static final String FILE_PATH = "FilePath";

	// Request JSON: {"d":{"syncObjects":[{...}]}}
	public static final String CLIENT_REQUEST_D = "d";
	public static final String SYNC_OBJECTS = "syncObjects";

	// Response JSON: {"d":{"error":false,"results":[{...}]}}
	public static final String SERVER_RESPONSE_D = "d";
	public static final String SERVER_ERROR = "error";
	public static final String SERVER_RESPONSE_RESULTS = "results";
}
