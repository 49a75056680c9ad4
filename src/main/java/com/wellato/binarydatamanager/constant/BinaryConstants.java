/*
 * Shared constants for the binary download layer: integer task-state codes with a lookup of their
 * display text, string keys for the context maps passed between layers, HTTP header names with a
 * Range value format, and fixed limits for parallel downloads, worker threads and retries. The
 * state codes are non-final statics that the static block reads once at class load, so reassigning
 * one later leaves the keys already stored in the states map unchanged.
 */
package com.wellato.binarydatamanager.constant;

import java.util.HashMap;

public class BinaryConstants {

	// Possible states of the task in the application layer.
	public static int DOWNLOAD_NOT_STARTED = 101;
	public static int DOWNLOAD_STARTED = 102;
	public static int DOWNLOAD_FAILED = 103;
	public static int DOWNLOAD_PAUSED = 104;
	public static int FILE_AVAILABLE = 50;
	public static int DELETE_ACCEPTED = 201;
	/**
	 * Filled by the static block below with labels for five of the six state codes;
	 * DELETE_ACCEPTED has no entry, so looking it up returns null.
	 */
	public static HashMap<Integer, String> states = new HashMap<Integer, String>();
	static {
		states.put(DOWNLOAD_NOT_STARTED, "Download not started");
		states.put(DOWNLOAD_STARTED, "Download Started");
		states.put(DOWNLOAD_FAILED, "Download failed");
		states.put(DOWNLOAD_PAUSED, "Download paused");
		states.put(FILE_AVAILABLE, "File is available");
	}
	public static final String SESSION_ID = "SessionID";
	public static final String BLOB_ID = "BlobID";


	// Keys used in context hashmaps within the application for communication.
	public static final String DOWNLOAD_URL = "URL";
	public static final String FILE_PATH = "FilePath";
	public static final String NULL_FILE_PATH = "";
	public static final String TOTAL_FILE_SIZE = "TotalFileSize";
	public static final String TOTAL_BYTES_DOWNLOADED =
			"TotalBytesDownloaded";

	public static final String SOURCE_DB = "SourceDB";
	public static final String TABLE_NAME = "TableName";
	public static final String BINARY_COLUMN = "BinaryColumn";
	public static final String SCOPE_NAME = "ScopeName";
	public static final String CHUNK_SIZE = "ChunkSize";
	public static final String PRIMARY_KEY_TABLE = "PrimaryKeyTable";

	public static final int MAX_PARALLEL_DOWNLOADS = 5;

	// Metadata headers
	public static final String HEADERS = "Headers";
	public static final String CLIENT_ID = "ClientID";
	public static final String KONY_AUTH_HEADER = "X-Kony-Authorization";

	// Byte Representation constants
	public static final String RANGE_HEADER = "Range";
	/**
	 * Takes the first and last byte offsets as two long or int arguments; for example
	 * String.format(RANGE_HEADER_VALUE, 0, 1023) gives "bytes=0-1023".
	 */
	public static final String RANGE_HEADER_VALUE = "bytes=%d-%d";

	/**
	 * A shared zero-length array, so callers that need an empty buffer do not allocate one each
	 * time.
	 */
	public static final byte[] EMPTY_BUFFER = new byte[] {};

	// Retry-Constants
	public static final int RETRY_ATTEMPTS = 3;


	// Parent Directory where the blobs will be store
	public static final String PARENT_DIRECTORY_PATH = "/data/data/%s/blobs/";

	public static final String ASTERISK = "*";

	public static final int WORKER_THREAD_SIZE = 5;
}
