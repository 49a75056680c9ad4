/*
 * Tracks binary files tied to columns of data tables: a data row stores, in a blobref_<column>
 * column, the id of a row in the konysyncBLOBSTOREMANAGER table, and that row records the file's
 * local path, size and state. Each public method opens its own DatabaseHandler and database. It
 * does its work through private helpers that take the open SQLiteDatabase, then closes the
 * database and the handler in a finally block. SQLException is rethrown as BinaryDataException.
 * getBlobRef is the shared lookup: -1 means no matching data row, 0 means no blob is linked, and
 * any other value is the blob id.
 */
package com.wellato.binarydatamanager.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.wellato.binarydatamanager.constant.BinaryConstants;
import com.wellato.binarydatamanager.constant.BinaryErrorConstants;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.KonySyncLog;
import com.wellato.binarydatamanager.util.DatabaseHandler;
import com.wellato.binarydatamanager.util.FileHandler;
import com.wellato.binarydatamanager.util.SQLiteUtil;

import java.io.IOException;
import java.util.HashMap;

public class DownloadTaskUtil {

	/**
	 * Returns the metadata of the blob store row whose id equals blobReferenceId, or an empty map
	 * when there is no such row; an SQLException is rethrown with the reference id attached.
	 */
	public static HashMap<String, String> getMetadataForBinaryDownload(Context context, String dbName,
			String blobReferenceId) throws BinaryDataException {
		DatabaseHandler dbHandler = null;
		SQLiteDatabase readableDB = null;
		try {
			dbHandler = new DatabaseHandler(context, dbName, 1);
			readableDB = dbHandler.getWritableDatabase();

			HashMap<String, String> filters = new HashMap<String, String>();
			filters.put("id", blobReferenceId);

			return getBinaryMetadata(readableDB, filters);
		} catch (SQLException exp) {
			throw new BinaryDataException(BinaryErrorConstants.CODE_SQLITE_EXECUTE_FAILED,
					BinaryErrorConstants.MSG_SQLITE_EXECUTE_FAILED, exp, blobReferenceId);
		} finally {
			// The database is closed before its handler; both are null-checked because the
			// constructor or the open call can throw before they are assigned.
			if (readableDB != null) {
				readableDB.close();
			}
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
	}

	/**
	 * Copies localPath, size and state of the first matching blob store row into the keys
	 * filePath, fileSize and state. It adds TotalBytesDownloaded from the file's current size on
	 * disk, so a partial download reports the bytes written so far, while fileSize keeps the
	 * stored value.
	 */
	private static HashMap<String, String> getBinaryMetadata(SQLiteDatabase readableDB, HashMap<String, String> filters) {
		HashMap<String, String> binaryMetadata = new HashMap<String, String>();
		Cursor result = SQLiteUtil.executeSelect(readableDB, "konysyncBLOBSTOREMANAGER", null, filters);
		if (result.moveToFirst()) {
			binaryMetadata.put("filePath", result.getString(result.getColumnIndex("localPath")));
			binaryMetadata.put("fileSize", result.getString(result.getColumnIndex("size")));
			binaryMetadata.put("state", result.getString(result.getColumnIndex("state")));
			String filePath = binaryMetadata.get("filePath");
			FileHandler fHandler = new FileHandler(filePath);
			long totalBytesDownloaded = fHandler.getFileSize();
			binaryMetadata.put("TotalBytesDownloaded", String.valueOf(totalBytesDownloaded));
		}
		result.close();
		return binaryMetadata;
	}

	/**
	 * Unlinks a blob in two steps on one connection: it sets blobref_<columnName> to the string
	 * "NULL" where it equals blobReferenceId, then deletes the blob store row with that id. The
	 * delete runs only when exactly one data row was updated; zero or several matches return 0 and
	 * leave the blob store row in place. Otherwise the method returns the delete count.
	 */
	public static int clearBinaryMetadata(Context context, String dbName, String tableName, String columnName,
			String blobReferenceId) throws BinaryDataException {
		DatabaseHandler dbHandler = null;
		SQLiteDatabase writableDB = null;
		try {
			dbHandler = new DatabaseHandler(context, dbName, 1);
			writableDB = dbHandler.getWritableDatabase();

			HashMap<String, String> filters = new HashMap<String, String>();
			filters.put(String.format("blobref_%s", columnName), blobReferenceId);

			HashMap<String, String> values = new HashMap<String, String>();
			// getBlobRef treats this string, in any case, the same as a database null, so a
			// cleared reference reads back as 0 ("no blob").
			values.put(String.format("blobref_%s", columnName), "NULL");
			int rowsAffected = SQLiteUtil.executeUpdate(writableDB, tableName, values, filters);
			if (rowsAffected == 1) {
				filters = new HashMap<String, String>();
				filters.put("id", blobReferenceId);
				rowsAffected = SQLiteUtil.executeDelete(writableDB, "konysyncBLOBSTOREMANAGER", filters);
				return rowsAffected;
			} else {
				return 0;
			}
		} catch (SQLException exp) {
			throw new BinaryDataException(BinaryErrorConstants.CODE_SQLITE_EXECUTE_FAILED,
					BinaryErrorConstants.MSG_SQLITE_EXECUTE_FAILED, exp, blobReferenceId);
		} finally {
			if (writableDB != null) {
				writableDB.close();
			}
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
	}

	/**
	 * Resolves the row chosen by pkTable to the local path of its binary. It reads the blob
	 * reference and closes that connection first; getMetadataForBinaryDownload then opens a
	 * connection of its own. It throws when the row is missing (-1), no blob is linked (0), or the
	 * blob row's state is not FILE_AVAILABLE.
	 */
	public static String getFilePathForBinary(Context context, String dbName, String tableName, String columnName,
			HashMap<String, String> pkTable) throws BinaryDataException {
		DatabaseHandler dbHandler = null;
		SQLiteDatabase readableDB = null;
		int blobRef;
		try {
			dbHandler = new DatabaseHandler(context, dbName, 1);
			readableDB = dbHandler.getReadableDatabase();
			blobRef = getBlobRef(readableDB, tableName, columnName, pkTable);
		} catch (SQLException exp) {
			KonySyncLog.log("[DownloadTaskUtil getFilePathForBinary] SQLiteException thrown " + exp);
			throw new BinaryDataException(BinaryErrorConstants.CODE_SQLITE_EXECUTE_FAILED,
					BinaryErrorConstants.MSG_SQLITE_EXECUTE_FAILED, exp, null);
		} finally {
			if (readableDB != null) {
				readableDB.close();
			}
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
		// blobRef is always assigned here, because the catch block rethrows.
		KonySyncLog.log("[DownloadTaskUtil getFilePathForBinary] blobRef received " + blobRef);
		if (blobRef == -1) { // record doesn't exist
			KonySyncLog.log(
					"[DownloadTaskUtil getFilePathForBinary] blobref = -1 throwing exception record doesn't exist");
			throw new BinaryDataException(BinaryErrorConstants.CODE_BINARY_RECORD_DOES_NOT_EXIST,
					String.format("%s - %s", BinaryErrorConstants.MSG_BINARY_RECORD_DOES_NOT_EXIST, pkTable), null);
		} else if (blobRef == 0) { // binary object not downloaded
			KonySyncLog.log(
					"[DownloadTaskUtil getFilePathForBinary] blobref = 0 throwing exception binary not downloaded");
			throw new BinaryDataException(BinaryErrorConstants.CODE_INVALID_STATE_FOR_BINARY_OPERATION,
					String.format("%s %s", BinaryErrorConstants.MSG_INVALID_STATE_FOR_BINARY_OPERATION,
							"Binary File Not Downloaded."),
					String.valueOf(blobRef));
		}
		KonySyncLog.log("[DownloadTaskUtil getFilePathForBinary] blobref = " + blobRef
				+ " Checking konysyncBLOBSTOREMANAGER");
		HashMap<String, String> binaryMeta = getMetadataForBinaryDownload(context, dbName,
				String.valueOf(blobRef));
		KonySyncLog
				.log("[DownloadTaskUtil getFilePathForBinary] binaryMeta received for blobref " + blobRef + " is "
						+ binaryMeta);
		// A missing blob store row yields an empty map, which fails this check and reaches the
		// exception below with a null state in its message.
		if (binaryMeta.containsKey("filePath") && binaryMeta.containsKey("state")) {
			int blobState = Integer.parseInt(binaryMeta.get("state"));
			if (blobState == BinaryConstants.FILE_AVAILABLE) {
				return binaryMeta.get("filePath");
			}
		}
		throw new BinaryDataException(BinaryErrorConstants.CODE_INVALID_STATE_FOR_BINARY_OPERATION,
				String.format("%s %s", BinaryErrorConstants.MSG_INVALID_STATE_FOR_BINARY_OPERATION,
						binaryMeta.get("state")),
				String.valueOf(blobRef));
	}

	/**
	 * Gets a blob id ready for a download task. It returns null when the data row is missing or
	 * the insert fails. When no blob is linked, it returns a new id whose row is in
	 * DOWNLOAD_NOT_STARTED and linked to the data row. Otherwise it returns the existing id.
	 * Example: if blobref_photo holds "7" and blob row 7 is DOWNLOAD_STARTED or FILE_AVAILABLE, it
	 * throws; any other state returns "7".
	 */
	public static String checkAndCreateDownloadTask(Context context, String dbName, String tableName, String columnName,
			HashMap<String, String> pkTable) throws BinaryDataException {
		DatabaseHandler dbHandler = null;
		SQLiteDatabase readableDB = null;
		try {
			dbHandler = new DatabaseHandler(context, dbName, 1);
			readableDB = dbHandler.getReadableDatabase();
			int blobRef = getBlobRef(readableDB, tableName, columnName, pkTable);

			if (blobRef == -1) { // record doesn't exist
				KonySyncLog.log("[DownloadTaskUtil checkAndCreateDownloadTask] Record doesn't exist in " + tableName
						+ " with pkTable " + pkTable);
				return null;
			} else if (blobRef == 0) { // binary object not downloaded
				// The insert and the linking update use the same connection; an insert result of
				// -1 is taken as failure and falls through to return null.
				long blobId = createBinaryRecord(readableDB, tableName, columnName,
						BinaryConstants.DOWNLOAD_NOT_STARTED);
				KonySyncLog.log("[DownloadTaskUtil checkAndCreateDownloadTask] blobId generated " + blobId);
				if (blobId != -1) {
					int blobRefId = (int) blobId;
					// The update count is only logged, so the new id is returned even if no data
					// row took the link.
					int updateRetVal = updateTableWithBlobRef(readableDB, tableName, columnName, blobRefId, pkTable);
					KonySyncLog.log("[DownloadTaskUtil checkAndCreateDownloadTask] update table " + tableName
							+ " with blobReference result " + updateRetVal);
					return String.valueOf(blobRefId);
				}
			} else {
				// Check whether the state is in a valid state for download task creation
				String blobID = String.valueOf(blobRef);
				HashMap<String, String> filters = new HashMap<String, String>();
				filters.put("id", blobID);
				int state = getBinaryState(readableDB, filters);
				KonySyncLog.log("[DownloadTaskUtil checkAndCreateDownloadTask] state for binary record is "
						+ BinaryConstants.states.get(state));
				// -1 means no blob store row exists for this id; the id is still returned, because
				// only the two busy states block task creation.
				if (state != -1) {
					if ((state == BinaryConstants.FILE_AVAILABLE) || (state == BinaryConstants.DOWNLOAD_STARTED)) {
						throw new BinaryDataException(
								BinaryErrorConstants.CODE_INVALID_STATE_FOR_DOWNLOAD_TASK_CREATION,
								String.format("%s %s for id %s",
										BinaryErrorConstants.MSG_INVALID_STATE_FOR_DOWNLOAD_TASK_CREATION,
										BinaryConstants.states.get(state), blobID),
								blobID);
					}
				}
				return blobID;
			}
			return null;
		} catch (SQLException exp) {
			KonySyncLog.log("[DownloadTaskUtil checkAndCreateDownloadTask] SQLiteException thrown " + exp);
			throw new BinaryDataException(BinaryErrorConstants.CODE_SQLITE_EXECUTE_FAILED,
					BinaryErrorConstants.MSG_SQLITE_EXECUTE_FAILED, exp, null);
		} finally {
			if (readableDB != null) {
				readableDB.close();
			}
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
	}

	/**
	 * Runs one update on tableName over its own connection and returns the number of affected
	 * rows.
	 */
	private static int updateRecordInTable(Context context, String dbName, String tableName, HashMap<String, String> data,
			HashMap<String, String> filters) throws BinaryDataException {
		DatabaseHandler dbHandler = null;
		SQLiteDatabase readableDB = null;
		try {
			dbHandler = new DatabaseHandler(context, dbName, 1);
			readableDB = dbHandler.getReadableDatabase();
			return SQLiteUtil.executeUpdate(readableDB, tableName, data, filters);
		} catch (SQLException exp) {
			KonySyncLog.log("[DownloadTaskUtil checkAndCreateDownloadTask] SQLiteException thrown " + exp);
			throw new BinaryDataException(BinaryErrorConstants.CODE_SQLITE_EXECUTE_FAILED,
					BinaryErrorConstants.MSG_SQLITE_EXECUTE_FAILED, exp, null);
		} finally {
			if (readableDB != null) {
				readableDB.close();
			}
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
	}

	/**
	 * Writes the entries of metaData as column values into the blob store row with id blobId;
	 * returns 0 when no row has that id.
	 */
	public static int updateBinaryMetadata(Context context, String dbName, String blobId,
			HashMap<String, String> metaData) throws BinaryDataException {
		HashMap<String, String> filters = new HashMap<String, String>();
		filters.put("id", blobId);
		return updateRecordInTable(context, dbName, "konysyncBLOBSTOREMANAGER", metaData, filters);
	}

	/**
	 * Returns the state of the first matching blob store row as an int, or -1 when none matches. A
	 * null or non-numeric stored state makes Integer.parseInt throw NumberFormatException, which
	 * is not caught here.
	 */
	private static int getBinaryState(SQLiteDatabase readableDB, HashMap<String, String> filters) throws SQLException {
		Cursor result = SQLiteUtil.executeSelect(readableDB, "konysyncBLOBSTOREMANAGER",
				new String[] { "state" }, filters);
		try {
			if (result.moveToFirst()) {
				return Integer.parseInt(result.getString(result.getColumnIndex("state")));
			}
		} finally {
			result.close();
		}
		return -1;
	}

	/**
	 * Inserts a blob store row in the given state, with size "0" and an empty localPath, recording
	 * tableName and columnName as its owner. Callers treat a return value of -1 as a failed
	 * insert.
	 */
	private static long createBinaryRecord(SQLiteDatabase writableDB, String tableName, String columnName, int state)
			throws SQLException {
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("tableName", tableName);
		values.put("columnName", columnName);
		values.put("state", String.valueOf(state));
		values.put("size", "0");
		values.put("localPath", "");
		return SQLiteUtil.executeInsert(writableDB, "konysyncBLOBSTOREMANAGER", values);
	}

	/**
	 * Stores blobRef as a decimal string in blobref_<columnName> of every row matching pkTable,
	 * whose entries act as the column filter.
	 */
	private static int updateTableWithBlobRef(SQLiteDatabase writableDB, String tableName, String columnName,
			int blobRef, HashMap<String, String> pkTable) throws SQLException {
		String blobRefColumnName = String.format("blobref_%s", columnName);
		HashMap<String, String> values = new HashMap<String, String>();
		values.put(blobRefColumnName, String.format("%d", blobRef));
		return SQLiteUtil.executeUpdate(writableDB, tableName, values, pkTable);
	}

	/**
	 * Reads blobref_<columnName> from the first row matching pkTable. Example: "12" gives 12, null
	 * or "NULL" gives 0, and no matching row gives -1. A non-numeric value throws
	 * NumberFormatException.
	 */
	private static int getBlobRef(SQLiteDatabase readableDB, String tableName, String columnName,
			HashMap<String, String> pkTable) throws SQLException {
		String blobRefColumnName = String.format("blobref_%s", columnName);
		Cursor result = SQLiteUtil.executeSelect(readableDB, tableName, new String[] { blobRefColumnName }, pkTable);
		try {
			if (result.moveToFirst()) {
				String blobRefValue = result.getString(result.getColumnIndex(blobRefColumnName));
				if ((blobRefValue == null) || blobRefValue.equalsIgnoreCase("NULL")) {
					return 0;
				} else {
					return Integer.parseInt(blobRefValue);
				}
			}
		} finally {
			result.close();
		}
		return -1;
	}

	/**
	 * Marks the binary of one row for deletion and reports what was done. A missing data row
	 * throws. With no blob linked, it creates a row already in DELETE_ACCEPTED and links it. With
	 * a blob linked, it can delete the file first, then sets the state to DELETE_ACCEPTED. The
	 * result always carries BlobID, IsFileDeleted and IsBinaryRecordMarkedForDelete = true.
	 */
	public static HashMap<String, Object> checkAndDeleteBinaryObject(Context context, String dbName, String tableName,
			String columnName, HashMap<String, String> pkTable, HashMap<String, Object> dbOptions)
			throws BinaryDataException {

		HashMap<String, Object> returnValue = new HashMap<String, Object>();
		boolean shouldDeleteBeforeSyncSession = false;
		if (dbOptions.containsKey("shouldDeleteBeforeSyncSession")) {
			// The option defaults to false when absent; a non-Boolean value throws
			// ClassCastException, and a null value throws NullPointerException on unboxing.
			shouldDeleteBeforeSyncSession = (Boolean) dbOptions.get("shouldDeleteBeforeSyncSession");
		}
		DatabaseHandler dbHandler = null;
		SQLiteDatabase writableDB = null;
		// Starts at -1 so that an SQL failure before the lookup reports -1 as the blob id.
		int blobRef = -1;
		try {
			dbHandler = new DatabaseHandler(context, dbName, 1);
			writableDB = dbHandler.getWritableDatabase();
			blobRef = getBlobRef(writableDB, tableName, columnName, pkTable);

			if (blobRef == -1) { // record doesn't exist
				KonySyncLog.log("[DownloadTaskUtil checkAndDeleteBinaryObject] Record doesn't exist in " + tableName
						+ " with pkTable " + pkTable);
				// This is not an SQLException, so it passes through the catch below unchanged,
				// while the finally block still closes the connection.
				throw new BinaryDataException(BinaryErrorConstants.CODE_BINARY_RECORD_DOES_NOT_EXIST,
						BinaryErrorConstants.MSG_BINARY_RECORD_DOES_NOT_EXIST, String.valueOf(blobRef));
			} else if (blobRef == 0) { // binary object doesn't exist
				KonySyncLog.log("[DownloadTaskUtil checkAndDeleteBinaryObject] Binary Object doesn't exist. "
						+ "Creating new record ");
				blobRef = (int) createBinaryRecord(writableDB, tableName, columnName,
						BinaryConstants.DELETE_ACCEPTED);
				if (blobRef != -1) {
					updateTableWithBlobRef(writableDB, tableName, columnName, blobRef, pkTable);
					KonySyncLog.log(
							"[DownloadTaskUtil checkAndDeleteBinaryObject] update table " + tableName + " with blobID "
									+ blobRef);
				} else {
					throw new BinaryDataException(BinaryErrorConstants.CODE_SQLITE_EXECUTE_FAILED,
							BinaryErrorConstants.MSG_SQLITE_EXECUTE_FAILED, String.valueOf(blobRef));
				}
			} else {
				KonySyncLog.log("[DownloadTaskUtil checkAndDeleteBinaryObject] binary object exists with blod id "
						+ blobRef);
				HashMap<String, String> filters = new HashMap<String, String>();
				filters.put("id", String.valueOf(blobRef));
				HashMap<String, String> values = new HashMap<String, String>();
				// Read before any file deletion, so the path is still known when it is written
				// back below.
				String filePath = getBinaryMetadata(writableDB, filters).get("filePath");
				if (shouldDeleteBeforeSyncSession) {
					KonySyncLog.log("[DownloadTaskUtil checkAndDeleteBinaryObject] deleting the file before sync session at "+filePath);
					try {
						new FileHandler(filePath).deleteFile();
					} catch (IOException exp) {
						throw new BinaryDataException(BinaryErrorConstants.CODE_FILE_OPERATION_FAILED,
								BinaryErrorConstants.MSG_FILE_OPERATION_FAILED, exp, String.valueOf(blobRef));
					}
				}
				KonySyncLog.log("[DownloadTaskUtil checkAndDeleteBinaryObject] updating the filepath also  "+filePath);
				values.put("state", String.valueOf(BinaryConstants.DELETE_ACCEPTED));
				// localPath is rewritten with the value just read, so the record keeps the path
				// even after the file was removed.
				values.put("localPath", filePath);
				SQLiteUtil.executeUpdate(writableDB, "konysyncBLOBSTOREMANAGER", values, filters);
			}
		} catch (SQLException exp) {
			throw new BinaryDataException(BinaryErrorConstants.CODE_SQLITE_EXECUTE_FAILED,
					BinaryErrorConstants.MSG_SQLITE_EXECUTE_FAILED, exp, String.valueOf(blobRef));
		} finally {
			if (writableDB != null) {
				writableDB.close();
			}
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
		// IsFileDeleted repeats the option flag; a failed deleteFile has already thrown, so true
		// means deleteFile returned without an exception.
		returnValue.put("BlobID", String.valueOf(blobRef));
		returnValue.put("IsFileDeleted", shouldDeleteBeforeSyncSession);
		returnValue.put("IsBinaryRecordMarkedForDelete", true);
		return returnValue;
	}

}
