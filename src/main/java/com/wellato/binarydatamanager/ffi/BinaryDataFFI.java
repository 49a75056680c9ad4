/*
 * Bridges script-side calls to the binary download manager: each public method converts its
 * Hashtable arguments into HashMaps, forwards them to the BinaryDataManager instance, and supplies
 * an anonymous BinaryDataHandler whose override packs the outcome into a Hashtable and passes it
 * as the only element of an Object[] to the success or error Function. Exceptions thrown by those
 * functions are caught and logged inside the handler, so they do not reach the manager. Class
 * initialization hands the app context to the manager; setContext replaces it.
 * createTableInDatabase separately seeds a local SQLite database with a blob-store table and
 * sample media rows.
 */
package com.wellato.binarydatamanager.ffi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.wellato.binarydatamanager.constant.BinaryConstants;
import com.wellato.binarydatamanager.manager.BinaryDataHandler;
import com.wellato.binarydatamanager.manager.BinaryDataManager;
import com.wellato.binarydatamanager.misc.KonySyncLog;
import com.wellato.binarydatamanager.util.DatabaseHandler;
import com.wellato.binarydatamanager.util.SQLiteUtil;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

import java.util.HashMap;
import java.util.Hashtable;

public class BinaryDataFFI {
	// Needed for creating statement
	static SQLiteDatabase sqlite;

	static DatabaseHandler handler;


	/**
	 * Static initializers run in textual order, so this field is set before the static block below
	 * passes it to the manager.
	 */
	public static Context context = KonyMain.getAppContext();

	static {
		BinaryDataManager.getInstance().setContext(context);
	}

	/**
	 * Updates both this class's field and the manager, keeping the context used here and the one
	 * the manager holds the same.
	 */
	public static void setContext(Context appContext) {

		context = appContext;
		BinaryDataManager.getInstance().setContext(context);
	}
	/**
	 * Opens database "Test" at version 1, creates the blob-store and media tables only if they are
	 * missing, then inserts one media row per id. Any exception is logged and swallowed, and the
	 * finally block closes both the database and the helper whether or not creation succeeded.
	 */
	public static void createTableInDatabase() {

		try {
			handler = new DatabaseHandler(context, "Test",
					1);
			sqlite = handler.getWritableDatabase();
			// The blob-store table keys on an integer id and defaults lastUpdatedTimeStamp to the
			// insert time; the media table keys on name, so each id below becomes one row's
			// primary key.
			String sql = "create table if not exists \"konysyncBLOBSTOREMANAGER\" (\"id\" integer not null,\"localPath\" text,\"tableName\" text,\"columnName\" text,\"type\" text,\"state\" integer,\"status\" integer,\"size\" integer,\"retry\" integer,\"lastUpdatedTimeStamp\" TIMESTAMP default CURRENT_TIMESTAMP,primary key (\"id\"))";
			sqlite.execSQL(sql);
			sql = "create table if not exists \"media\" (\"name\" nvarchar(4000) not null,\"classField\" nvarchar(40),\"classValue\" nvarchar(40),\"description\" nvarchar(60) not null,\"extension\" nvarchar(8) not null,\"group\" nvarchar(20),\"ondemand\" nvarchar(20),\"type\" nvarchar(15) not null,\"url\" blob,\"blobref_url\" integer,\"konysyncchangetype\" integer,\"konysyncversionnumber\" integer,\"konysynchashsum\" nvarchar(4000),primary key (\"name\"))";
			sqlite.execSQL(sql);
			KonySyncLog.log("Tables created..!!!");

			String ids[] = { "BIN20160119185041", "BIN20160914174046",
					"BIN20160923164942", "BIN20160926150752",
					"BIN20160927132627", "000004067744-000000000000000002" };

			// Rows are inserted in array order, one call per id, all on the same open connection.
			for (int i = 0; i < ids.length; i++) {
				createMediaData(sqlite, ids[i]);
			}
			KonySyncLog.log("created records! :D");
		} catch (Exception e) {
			KonySyncLog.log("Exception caught " + e);
		} finally {
			if (sqlite != null)
				sqlite.close();
			if (handler != null)
				handler.close();
		}

	}

	/**
	 * Builds a column-to-value map for one media row, filling the four not-null columns name,
	 * description, extension and type, and logs whatever executeInsert returns for it.
	 */
	private static void createMediaData(SQLiteDatabase sqlite, String id) {
		// create the data
		HashMap<String, String> pkAndColumnValueMapping = new HashMap<String, String>();
		pkAndColumnValueMapping.put("name", id);
		pkAndColumnValueMapping.put("description", "Sample");
		pkAndColumnValueMapping.put("extension", "jpg");
		pkAndColumnValueMapping.put("type", "test");
		pkAndColumnValueMapping.put("blobref_url", "NULL");

		// insert the record
		KonySyncLog.log("Insert id after insertion " + SQLiteUtil.executeInsert(sqlite, "media",
				pkAndColumnValueMapping));
	}

    @SuppressWarnings("unchecked")
    public static void createTask(String sourceDbName, String tableName, String binaryColumnName, Hashtable<String, String> primaryKeys,
            Hashtable<String, Object> downloadConfig, final Function successCallback, final Function errorCallback) {

		HashMap<String, String> primaryKeyValues = new HashMap<String, String>(primaryKeys);
		HashMap<String, Object> downloadConfigParams = new HashMap<String, Object>(downloadConfig);
			KonySyncLog.log(String
					.format("[BinaryDataFFI - createTask] Creating downloadTask for %s tablename %s with binaryColName %s with primary keys %s and downloadConfig %s ",
					sourceDbName, tableName, binaryColumnName, primaryKeyValues, downloadConfigParams));

		BinaryDataManager.getInstance().createTask(sourceDbName, tableName,
				binaryColumnName, primaryKeyValues, downloadConfigParams,
				new BinaryDataHandler() {
					@Override
                    public void onCreateTask(String blobId,
                            boolean isSuccess, HashMap<String, Object> outputContext) {
						// Hashtable rejects null values, so the put calls here need a non-null
						// blobId on success and a non-null outputContext on failure; they run
						// outside the try blocks.
						Hashtable<String, Object> successResult = new Hashtable<String, Object>();
						if (isSuccess) {
							KonySyncLog.log("[BinaryDataFFI - createTask] Created task with blobID " + blobId);
							successResult.put(BinaryConstants.BLOB_ID, blobId);
							try {
								Object[] params = new Object[1];
								params[0] = successResult;
								// Each callback is optional; a null Function simply skips the
								// notification.
								if (successCallback != null)
									successCallback.execute(params);
							} catch (Exception e) {
									KonySyncLog.log("[BinaryFFI - createTask] Error in invoking successCallback " + e);
									e.printStackTrace();
								}
						} else {
							successResult.put("Error", outputContext);
							KonySyncLog.log("[BinaryDataFFI - createTask] error in creating task " + outputContext);
							try {
								Object[] params = new Object[1];
								params[0] = successResult;
								if (errorCallback != null)
									errorCallback.execute(params);
							} catch (Exception e) {
									KonySyncLog.log("[BinaryFFI - createTask] Error in invoking errorCallback " + e);
									e.printStackTrace();
								}
						}
					}
				});

	}

	/**
	 * Starts the download for an existing blob id. The result table always carries BLOB_ID; on
	 * success FILE_PATH is added, and on failure the error context is nested under "Error".
	 */
	public static void startDownload(String blobId,
			final Function successCallback, final Function errorCallback) {
		BinaryDataManager.getInstance().startDownload(blobId, new BinaryDataHandler() {

			@Override
			public void onDownloadComplete(String blobId, boolean isSuccess, String filePath, HashMap<String, Object> errorContext) {
				KonySyncLog.log("[BinaryDataFFI - startDownload] onDownloadComplete invoked for "
						+ blobId);
				// The Function receives its argument as an array, so the single result table goes
				// in slot 0.
				Object params[] = new Object[1];
				Hashtable<String, Object> successResult = new Hashtable<String, Object>();
				successResult.put(BinaryConstants.BLOB_ID, blobId);
				if (isSuccess) {
					KonySyncLog.log("[BinaryDataFFI - startDownload] filePath saved is " + filePath);
					successResult.put(BinaryConstants.FILE_PATH, filePath);
					params[0] = successResult;
					try {
						if (successCallback != null)
							successCallback.execute(params);
					} catch (Exception e) {
						KonySyncLog.log("[BinaryFFI - startDownload] Error in invoking successCallback " + e);
						e.printStackTrace();
					}
				} else {
					successResult.put("Error", errorContext);
					params[0] = successResult;
					try {
						if (errorCallback != null)
							errorCallback.execute(params);
					} catch (Exception e) {
						KonySyncLog.log("[BinaryFFI - startDownload] Error in invoking errorCallback " + e);
						e.printStackTrace();
				    }
				}

			}
		});
	}

	@SuppressWarnings("unchecked")
	public static void pauseDownload(String blobId,
			final Function successCallback, final Function errorCallback) {
	    KonySyncLog.log("[BinaryDataFFI - pauseDownload] Entered pauseDownload for blobId " + blobId);
		BinaryDataManager.getInstance().pauseDownload(blobId, new BinaryDataHandler() {

            @Override
            public void onDownloadPaused(String blobId, boolean isSuccess, HashMap<String, Object> outputContext,
                    HashMap<String, Object> errorContext) {
            	KonySyncLog.log("[BinaryDataFFI - pauseDownload] onDownloadPaused invoked for " + blobId);
            	KonySyncLog.log("[BinaryDataFFI - pauseDownload] outputContext " + outputContext + " errorContext " + errorContext);
				Object params[] = new Object[1];
				Hashtable<String, Object> successResult = new Hashtable<String, Object>();
				successResult.put(BinaryConstants.BLOB_ID, blobId);
				if (isSuccess) {
					// putAll runs after BLOB_ID is set, so a "BlobID" key in outputContext would
					// overwrite the id placed above.
					successResult.putAll(outputContext);
					params[0] = successResult;
					try {
						if (successCallback != null)
							successCallback.execute(params);
					} catch (Exception e) {
						KonySyncLog.log("[BinaryFFI - pauseDownload] Error in invoking successCallback " + e);
						e.printStackTrace();
				    }
				} else {
					successResult.put("Error", errorContext);
					params[0] = successResult;
					try {
						if (errorCallback != null)
							errorCallback.execute(params);
					} catch (Exception e) {
						KonySyncLog.log("[BinaryFFI - pauseDownload] Error in invoking errorCallback " + e);
						e.printStackTrace();
				    }
				}
            }

		});
	}

	@SuppressWarnings("unchecked")
	public static void resumeDownload(String blobId,
			final Function successCallback, final Function errorCallback) {

		BinaryDataManager.getInstance().resumeDownload(blobId, new BinaryDataHandler() {

			@Override
			public void onDownloadComplete(String blobId, boolean isSuccess, String filePath, HashMap<String, Object> errorContext) {
				KonySyncLog.log("[BinaryDataFFI - resumeDownload] onDownloadComplete invoked for "
						+ blobId);
				Object params[] = new Object[1];
				Hashtable<String, Object> successResult = new Hashtable<String, Object>();
				successResult.put(BinaryConstants.BLOB_ID, blobId);
				// Logged before the success check, so a failed resume also logs its file path
				// value.
				KonySyncLog.log("[BinaryDataFFI - resumeDownload] filePath saved is " + filePath);
				if (isSuccess) {
					successResult.put(BinaryConstants.FILE_PATH, filePath);
					params[0] = successResult;
					try {
						if (successCallback != null)
							successCallback.execute(params);
					} catch (Exception e) {
						KonySyncLog.log("[BinaryFFI - resumeDownload] Error in invoking successCallback " + e);
						e.printStackTrace();
				    }
				} else {
					successResult.put("Error", errorContext);
					params[0] = successResult;
					try {
						if (errorCallback != null)
							errorCallback.execute(params);
					} catch (Exception e) {
						KonySyncLog.log("[BinaryFFI - resumeDownload] Error in invoking errorCallback " + e);
						e.printStackTrace();
				    }
				}

			}
		});
	}

	@SuppressWarnings("unchecked")
	public static void cancelDownload(String blobId,
			final Function successCallback, final Function errorCallback) {

		BinaryDataManager.getInstance().stopDownload(blobId, new BinaryDataHandler() {

			@Override
			public void onDownloadCancelled(String blobId, boolean isSuccess, HashMap<String, Object> errorContext) {
				// No result is reported back for a cancelled download.
			}
		});
	}

	/**
	 * Looks up the stored file path for the row identified by the source database, table, binary
	 * column and primary keys. Unlike the download calls, the success table holds only FILE_PATH
	 * with no blob id, and on failure the error context entries are passed at the top level rather
	 * than nested under "Error".
	 */
	public static void getBinaryDataFilePath(String sourceDbName,
			String tableName, String binaryColumnName,
			Hashtable<String, String> primaryKeys, final Function successCallback,
			final Function errorCallback) {
		HashMap<String, String> primaryKeyValues = new HashMap<String, String>(
				primaryKeys);
		KonySyncLog.log(String
				.format("[BinaryDataFFI - getBinaryDataFilePath] getBinaryDataFilePath for %s tablename %s with binaryColName %s with primary keys %s ",
				sourceDbName, tableName, binaryColumnName, primaryKeyValues));
		BinaryDataManager.getInstance().getBinaryDataFilePath(sourceDbName,
				tableName, binaryColumnName, primaryKeyValues,
				new BinaryDataHandler()
		{

			@Override
			public void onFilePathReceived(boolean isSuccess, String filePath, HashMap<String, Object> errorContext) {
				Object params[] = new Object[1];
				Hashtable<String,Object> resultTable = new Hashtable<String,Object>();
				if (isSuccess) {
					resultTable.put(BinaryConstants.FILE_PATH, filePath);
					params[0] = resultTable;
					try {
						if (successCallback != null)
							successCallback.execute(params);
					} catch (Exception e) {
						KonySyncLog.log("[BinaryFFI - getBinaryDataFilePath] Error in invoking successCallback " + e);
						e.printStackTrace();
				    }
				} else {
					// Copying into a new Hashtable fails with NullPointerException if errorContext
					// is null or holds a null key or value.
					params[0] = new Hashtable<String, Object>(errorContext);
					try {
						if (errorCallback != null)
							errorCallback.execute(params);
					} catch (Exception e) {
						KonySyncLog.log("[BinaryFFI - getBinaryDataFilePath] Error in invoking errorCallback " + e);
						e.printStackTrace();
				    }
				}

			}

		});

	}

	/**
	 * Delegates the reset to the manager; no callback is involved, so nothing reports completion.
	 */
	public static void clearBinaryDataManagerState() {
		KonySyncLog.log("[BinaryDataFFI - clearBinaryDataManagerState] Clearning BinaryDataManager state. ");
		BinaryDataManager.getInstance().clearBinaryDataManagerState();
	}

	@SuppressWarnings("unchecked")
	public static void deleteBinaryObject(String sourceDbName, String tableName, String binaryColumnName, Hashtable<String, String> primaryKeys, Hashtable<String, Object> downloadConfig, final Function successCallback, final Function errorCallback) {

		HashMap<String, String> primaryKeyValues = new HashMap<String, String>(primaryKeys);
		HashMap<String, Object> downloadConfigParams = new HashMap<String, Object>(downloadConfig);
			KonySyncLog.log(String
					.format("[BinaryDataFFI - deleteBinaryObject] delete binary for %s tablename %s with binaryColName %s with primary keys %s ",
							sourceDbName, tableName, binaryColumnName, primaryKeyValues));

		BinaryDataManager.getInstance().deleteBinaryObject(sourceDbName, tableName, binaryColumnName, primaryKeyValues, downloadConfigParams,
						new BinaryDataHandler() {

							@Override
							public void onBinaryDeleteComplete(boolean isSuccess, HashMap<String, Object> outputContext, HashMap<String, Object> errorContext) {
								Hashtable<String, Object> successResult = new Hashtable<String, Object>();
								Object[] params = new Object[1];
								KonySyncLog.log("[BinaryDataFFI deleteBinaryObject] onBinaryDeleteComplete with output " + outputContext + " and error " + errorContext);
								if (isSuccess) {
									// On success the output entries become the result, for example
									// every key the manager put in outputContext, with nothing
									// nested.
									successResult.putAll(outputContext);
									params[0] = successResult;
									try {
										if (successCallback != null)
											successCallback.execute(params);
									} catch (Exception e) {
										KonySyncLog.log("[BinaryFFI - deleteBinaryObject] Error in invoking successCallback " + e);
										e.printStackTrace();
								    }
								} else {
									// On failure the error entries are merged the same flat way,
									// so error keys appear at the top level rather than under
									// "Error".
									successResult.putAll(errorContext);
									params[0] = successResult;
									try {
										if (errorCallback != null)
											errorCallback.execute(params);
									} catch (Exception e) {
										KonySyncLog.log("[BinaryFFI - deleteBinaryObject] Error in invoking errorCallback " + e);
										e.printStackTrace();
								    }
								}

							}

				});

    }

}
