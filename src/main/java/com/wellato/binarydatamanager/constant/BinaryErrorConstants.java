/*
 * Pairs a message text with an integer code for each failure the binary layer reports, matched by
 * the shared name suffix after MSG_ and CODE_. The codes are grouped by their leading digit: 5xxx
 * for binary record and task state, 6xxx for network, 7001 for SQL, 8001 for file IO and 9001 for
 * an interrupted download. All fields are non-final statics, so any code can reassign them at
 * runtime.
 */
package com.wellato.binarydatamanager.constant;

/**
 * Error codes and messages for binary data operations.
 */
public class BinaryErrorConstants {

	// Error messages for binary record and task operations
	public static String MSG_BINARY_RECORD_DOES_NOT_EXIST =
			"Binary record doesn't exist for the given primary keys ";
	public static String MSG_INVALID_STATE_FOR_BINARY_OPERATION =
			"Binary record is in invalid state to perform the operation ";
	public static String MSG_INVALID_STATE_FOR_DOWNLOAD_TASK_CREATION =
			"Binary record can't be downloaded in the state ";
	public static String MSG_DOWNLOAD_TASK_NOT_CREATED =
			"Download task is not created!! ";

	/**
	 * Despite the constant's name, the text refers to a null value for a binary operation in
	 * general rather than to a task id.
	 */
	public static String MSG_NULL_DOWNLOAD_TASK_ID_RECEIVED =
			"Null value received for the binary operation ";
	public static String MSG_TASK_ALREADY_STARTED_EXCEPTION =
			"Download Task is already started! ";

	// Error messages for network operations
	public static String MSG_FAILED_TO_CONNECT_TO_SERVER =
			"Cannot connect to the server ";
	public static String MSG_BINARY_DOWNLOAD_FAILED =
			"Download operation of binary failed ";
	public static String MSG_HTTP_REQUEST_FAILED =
			"Network operation failed ";
	public static String MSG_CONTENT_RANGE_NOT_RECEIVED =
			"Content-Range response header not received from the server.";

	public static String MSG_DOWNLOAD_OPERATION_INTERRUPTED =
			"Binary download operation is interrupted ";

	public static String MSG_SQLITE_EXECUTE_FAILED =
			"Binary operation failed due to SQL query ";
	public static String MSG_FILE_OPERATION_FAILED =
			"Binary operation failed due to IO Operation ";

	// Network error codes
	public static int CODE_FAILED_TO_CONNECT_TO_SERVER = 6001;
	public static int CODE_BINARY_DOWNLOAD_FAILED = 6002;
	public static int CODE_HTTP_REQUEST_FAILED = 6003;
	public static int CODE_CONTENT_RANGE_NOT_RECEIVED = 6004;

	// Binary record and task error codes
	public static int CODE_INVALID_STATE_FOR_BINARY_OPERATION = 5001;
	public static int CODE_INVALID_STATE_FOR_DOWNLOAD_TASK_CREATION = 5002;
	public static int CODE_DOWNLOAD_TASK_NOT_CREATED = 5003;
	public static int CODE_BINARY_RECORD_DOES_NOT_EXIST = 5004;
	public static int CODE_NULL_DOWNLOAD_TASK_ID_RECEIVED = 5005;
	public static int CODE_TASK_ALREADY_STARTED_EXCEPTION = 5006;

	// SQL and file error codes
	public static int CODE_SQLITE_EXECUTE_FAILED = 7001;
	public static int CODE_FILE_OPERATION_FAILED = 8001;


	public static int CODE_DOWNLOAD_OPERATION_INTERRUPTED = 9001;
}
