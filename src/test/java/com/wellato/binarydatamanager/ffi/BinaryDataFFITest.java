/*
 * Tests BinaryDataFFI's static calls as scripts make them, against a local BinarySyncServer. Each
 * result arrives through an ok or error Function that queues its kind and table, and await reads
 * them in arrival order. Each test gets a fresh activity, context, cleared manager state and
 * tables, and tearDown clears the state again so running downloads stop. The store table's state
 * column is read straight from SQLite. The asserts show 50 after a finished download, 104 when
 * paused, 103 after a failed one and 201 after deleteBinaryObject.
 */
package com.wellato.binarydatamanager.ffi;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvonia.ukonnect.UKONNECT;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.wellato.TaskFramework.Constants.TaskConstants;
import com.wellato.TaskFramework.Exceptions.BaseException;
import com.wellato.binarydatamanager.util.DatabaseHandler;
import com.wellato.binarydatamanager.util.SQLiteUtil;
import com.wellato.binarysyncserver.BinarySyncServer;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every job through BinaryDataFFI as a script calls it, against the local sync server. */
@RunWith(RobolectricTestRunner.class)
public class BinaryDataFFITest {
	/**
	 * Both names are rows among those createTableInDatabase puts in media; "none", used below, is
	 * not.
	 */
	static final String FIRST = "BIN20160119185041", SECOND = "BIN20160914174046";
	/**
	 * A new queue per test, since JUnit makes a new instance for each test method.
	 */
	final BlockingQueue<Object[]> results = new LinkedBlockingQueue<Object[]>();
	BinarySyncServer server;

	@Before
	public void setUp() throws Exception {
		Robolectric.buildActivity(UKONNECT.class).setup();
		BinaryDataFFI.setContext(KonyMain.getAppContext());
		BinaryDataFFI.clearBinaryDataManagerState();
		BinaryDataFFI.createTableInDatabase();
		server = new BinarySyncServer();
	}

	@After
	public void tearDown() {
		BinaryDataFFI.clearBinaryDataManagerState();
		server.stop();
	}

	Function callback(final String kind) {
		return new Function() {
			public Object[] execute(Object[] args) {
				// Only the first argument is kept, as the table the script would get.
				results.add(new Object[] { kind, args[0] });
				return null;
			}
		};
	}

	@SuppressWarnings("unchecked")
	Hashtable<String, Object> await(String kind) throws InterruptedException {
		Object[] result = results.poll(60, TimeUnit.SECONDS);
		assertNotNull("a callback came", result);
		// The table is the failure message, so a wrong kind shows what came instead.
		assertEquals(String.valueOf(result[1]), kind, result[0]);
		return (Hashtable<String, Object>) result[1];
	}

	/** The code of an error result: given flat, under "Error", or as the cause of a task's error. */
	static int code(Map<?, ?> result) {
		// Finds the error code in one of three shapes. A nested form like {Error={errorCode=5004}}
		// gives 5004, and a flat table gives its own errorCode. Otherwise the code comes from the
		// cause of the first exception in the ERROR_CONTEXT list.
		Map<?, ?> error = result.containsKey("Error") ? (Map<?, ?>) result.get("Error") : result;
		if (error.containsKey("errorCode"))
			return (Integer) error.get("errorCode");
		Object wrapped = ((List<?>) error.get(TaskConstants.ERROR_CONTEXT)).get(0);
		return ((BaseException) ((Throwable) wrapped).getCause()).getErrorCode();
	}

	static Hashtable<String, String> record(String name) {
		Hashtable<String, String> primaryKeys = new Hashtable<String, String>();
		primaryKeys.put("name", name);
		return primaryKeys;
	}

	byte[] serve(String name, int size) {
		byte[] data = new byte[size];
		// The generator is seeded with the size, so calling serve again with the same size yields
		// the same bytes to compare against.
		new Random(size).nextBytes(data);
		server.putBinary("Scope", "media", record(name), data);
		return data;
	}

	String createTask(String name, String url, double chunkSize) throws InterruptedException {
		Hashtable<String, Object> config = new Hashtable<String, Object>();
		config.put("URL", url);
		config.put("ScopeName", "Scope");
		config.put("ChunkSize", chunkSize);
		BinaryDataFFI.createTask("Test", "media", "url", record(name), config, callback("ok"), callback("error"));
		// Waits for the ok result, so a failed createTask fails the test inside await.
		return (String) await("ok").get("BlobID");
	}

	static String select(String sql, String... args) {
		// Opens its own handler on database "Test" version 1 for each query and closes it
		// afterwards.
		DatabaseHandler handler = new DatabaseHandler(KonyMain.getAppContext(), "Test", 1);
		SQLiteDatabase db = handler.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, args);
		// null when no row matches, which tests read as the row being gone.
		String value = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		handler.close();
		return value;
	}

	static String storeState(String blobId) {
		return select("select state from konysyncBLOBSTOREMANAGER where id=?", blobId);
	}

	static File file(String blobId) {
		return new File("/data/data/com.garvonia.ukonnect/blobs/" + blobId);
	}

	static void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// Polls up to 3000 times at 10 ms, about 30 seconds, then checks once more so a timeout
		// fails with the given message.
		for (int i = 0; i < 3000 && !condition.call(); i++)
			Thread.sleep(10);
		assertTrue(what, condition.call());
	}

	String download(String name, byte[] data) throws Exception {
		String blobId = createTask(name, server.getURL(), 4096.0);
		BinaryDataFFI.startDownload(blobId, callback("ok"), callback("error"));
		Hashtable<String, Object> done = await("ok");
		assertEquals(blobId, done.get("BlobID"));
		assertEquals(file(blobId).getPath(), done.get("FilePath"));
		assertArrayEquals(data, Files.readAllBytes(file(blobId).toPath()));
		return blobId;
	}

	String startLongDownload(String name) throws Exception {
		// 1,000,000 bytes in 2048-byte chunks take 489 ranges, enough to pause or cancel part way.
		serve(name, 1000000);
		final String blobId = createTask(name, server.getURL(), 2048.0);
		// Any file already at this path is deleted, so the length check can only pass once this
		// download has written to it.
		file(blobId).delete();
		BinaryDataFFI.startDownload(blobId, callback("ok"), callback("error"));
		waitFor("the download began", () -> file(blobId).length() > 0);
		return blobId;
	}

	@Test
	public void createTableInDatabaseMakesTheStoreAndTheMediaRows() {
		// createTableInDatabase leaves six media rows and an empty store table.
		assertEquals("6", select("select count(*) from media"));
		assertEquals("0", select("select count(*) from konysyncBLOBSTOREMANAGER"));
	}

	@Test
	public void anEmptyWhereMapSelectsEveryRow() {
		DatabaseHandler handler = new DatabaseHandler(KonyMain.getAppContext(), "Test", 1);
		// No columns and an empty where map select all six rows.
		Cursor cursor = SQLiteUtil.executeSelect(handler.getReadableDatabase(), "media", null, new HashMap<String, String>());
		assertEquals(6, cursor.getCount());
		cursor.close();
		handler.close();
	}

	@Test
	public void createTaskGivesABlobIdOrRecordDoesNotExist() throws Exception {
		// The first blob id is "1", and the media row's blobref_url is set to it; a name with no
		// row gives 5004.
		assertEquals("1", createTask(FIRST, server.getURL(), 4096.0));
		assertEquals("1", select("select blobref_url from media where name=?", FIRST));
		BinaryDataFFI.createTask("Test", "media", "url", record("none"), new Hashtable<String, Object>(),
				callback("ok"), callback("error"));
		Hashtable<String, Object> error = await("error");
		assertEquals(5004, code(error));
		assertNotNull(((Map<?, ?>) error.get("Error")).get("errorMessage"));
	}

	@Test
	public void startDownloadFetchesTheWholeFileInRanges() throws Exception {
		// 10000 bytes in 4096-byte chunks take three ranges: 4096, 4096 and 1808.
		String blobId = download(FIRST, serve(FIRST, 10000));
		assertEquals("50", storeState(blobId));
	}

	@Test
	public void aWholeFileAnswerWithoutContentTypeIsSaved() throws Exception {
		byte[] data = serve(FIRST, 3000);
		// With chunk size 0 and no content type sent, the whole-file answer is still saved as the
		// blob.
		server.sendsContentType = false;
		String blobId = createTask(FIRST, server.getURL(), 0.0);
		BinaryDataFFI.startDownload(blobId, callback("ok"), callback("error"));
		assertEquals(file(blobId).getPath(), await("ok").get("FilePath"));
		assertArrayEquals(data, Files.readAllBytes(file(blobId).toPath()));
	}

	@Test
	public void aDownloadWithoutItsStoreRowReportsAnInvalidState() throws Exception {
		String blobId = createTask(FIRST, server.getURL(), 4096.0);
		DatabaseHandler handler = new DatabaseHandler(KonyMain.getAppContext(), "Test", 1);
		// The store row is deleted behind the task, so startDownload reports 5001.
		handler.getWritableDatabase().delete("konysyncBLOBSTOREMANAGER", "id=?", new String[] { blobId });
		handler.close();
		BinaryDataFFI.startDownload(blobId, callback("ok"), callback("error"));
		assertEquals(5001, code(await("error")));
	}

	@Test
	public void pauseKeepsTheBytesSoFarAndResumeFinishes() throws Exception {
		String blobId = startLongDownload(FIRST);
		// Starting a download that is already running gives 5006.
		BinaryDataFFI.startDownload(blobId, callback("ok"), callback("error"));
		assertEquals(5006, code(await("error")));

		BinaryDataFFI.pauseDownload(blobId, callback("ok"), callback("error"));
		Hashtable<String, Object> paused = await("ok");
		// The bytes reported at pause match the file's length and lie strictly between none and
		// the full size.
		int soFar = (Integer) paused.get("TotalBytesDownloaded");
		assertTrue(soFar > 0 && soFar < 1000000);
		assertEquals(soFar, file(blobId).length());
		assertEquals("104", storeState(blobId));

		BinaryDataFFI.resumeDownload(blobId, callback("ok"), callback("error"));
		assertEquals(file(blobId).getPath(), await("ok").get("FilePath"));
		assertArrayEquals(serve(FIRST, 1000000), Files.readAllBytes(file(blobId).toPath()));
		assertEquals("50", storeState(blobId));
	}

	@Test
	public void cancelDownloadDeletesTheFileAndClearsTheReference() throws Exception {
		final String blobId = startLongDownload(FIRST);
		// After a cancel, the store row disappears, blobref_url holds the text "NULL" and the file
		// is deleted; a new download of the record then works.
		BinaryDataFFI.cancelDownload(blobId, callback("ok"), callback("error"));
		waitFor("the store row is gone", () -> storeState(blobId) == null);
		assertEquals("NULL", select("select blobref_url from media where name=?", FIRST));
		waitFor("the file is deleted", () -> !file(blobId).exists());
		// The record downloads again.
		download(FIRST, serve(FIRST, 3000));
	}

	@Test
	public void aPausedDownloadCanBeCancelled() throws Exception {
		String blobId = startLongDownload(FIRST);
		BinaryDataFFI.pauseDownload(blobId, callback("ok"), callback("error"));
		await("ok");
		// A cancel on a paused download takes effect at once, so no wait comes before the asserts.
		BinaryDataFFI.cancelDownload(blobId, callback("ok"), callback("error"));
		assertNull(storeState(blobId));
		assertFalse(file(blobId).exists());
	}

	@Test
	public void aWaitingDownloadStartsWhenASlotFrees() throws Exception {
		String[] names = { FIRST, SECOND, "BIN20160923164942", "BIN20160926150752", "BIN20160927132627",
				"000004067744-000000000000000002" };
		final String[] blobIds = new String[names.length];
		// Five long downloads are running when the sixth, short one starts and is left waiting.
		// The pause's ok goes to "paused", so only ok results count toward done. The LinkedHashSet
		// keeps their order, and the waiting download must finish first.
		for (int i = 0; i < 5; i++)
			blobIds[i] = startLongDownload(names[i]);
		byte[] waiting = serve(names[5], 3000);
		blobIds[5] = createTask(names[5], server.getURL(), 4096.0);
		BinaryDataFFI.startDownload(blobIds[5], callback("ok"), callback("error"));
		// The slot freed by a pause goes to the waiting download at once; the resumed one waits its turn.
		BinaryDataFFI.pauseDownload(blobIds[0], callback("paused"), callback("error"));
		waitFor("paused", () -> "104".equals(storeState(blobIds[0])));
		BinaryDataFFI.resumeDownload(blobIds[0], callback("ok"), callback("error"));
		java.util.Set<Object> done = new java.util.LinkedHashSet<Object>();
		while (done.size() < names.length) {
			Object[] result = results.poll(60, TimeUnit.SECONDS);
			assertNotNull("downloads done: " + done, result);
			if (result[0].equals("ok"))
				done.add(((Map<?, ?>) result[1]).get("BlobID"));
		}
		assertEquals(blobIds[5], done.iterator().next());
		assertArrayEquals(waiting, Files.readAllBytes(file(blobIds[5]).toPath()));
	}

	@Test
	public void getBinaryDataFilePathOnlyForADownloadedRecord() throws Exception {
		String blobId = download(FIRST, serve(FIRST, 5000));
		// A downloaded record gives its file path; SECOND was never downloaded and gives 5001.
		BinaryDataFFI.getBinaryDataFilePath("Test", "media", "url", record(FIRST), callback("ok"), callback("error"));
		assertEquals(file(blobId).getPath(), await("ok").get("FilePath"));
		BinaryDataFFI.getBinaryDataFilePath("Test", "media", "url", record(SECOND), callback("ok"), callback("error"));
		assertEquals(5001, code(await("error")));
	}

	@Test
	public void deleteBinaryObjectMarksTheRowAndDeletesTheFileWhenAsked() throws Exception {
		String first = download(FIRST, serve(FIRST, 3000));
		String second = download(SECOND, serve(SECOND, 3000));
		for (String name : new String[] { FIRST, SECOND }) {
			Hashtable<String, Object> options = new Hashtable<String, Object>();
			// Only FIRST asks to delete before the sync session, so only its file goes, while both
			// store rows end up with state "201".
			options.put("shouldDeleteBeforeSyncSession", name.equals(FIRST));
			BinaryDataFFI.deleteBinaryObject("Test", "media", "url", record(name), options, callback("ok"), callback("error"));
			Hashtable<String, Object> result = await("ok");
			assertEquals(name.equals(FIRST) ? first : second, result.get("BlobID"));
			assertEquals(name.equals(FIRST), result.get("IsFileDeleted"));
			assertEquals(true, result.get("IsBinaryRecordMarkedForDelete"));
		}
		assertFalse(file(first).exists());
		assertTrue(file(second).exists());
		assertEquals("201", storeState(first));
		assertEquals("201", storeState(second));
	}

	@Test
	public void clearBinaryDataManagerStateStopsDownloadsAndForgetsTasks() throws Exception {
		final String blobId = startLongDownload(FIRST);
		// Clearing the state stops the running download and deletes its file; the task is
		// forgotten, so a later startDownload gives 5003.
		BinaryDataFFI.clearBinaryDataManagerState();
		waitFor("the running download stopped", () -> !file(blobId).exists());
		BinaryDataFFI.startDownload(blobId, callback("ok"), callback("error"));
		assertEquals(5003, code(await("error")));
	}

	@Test
	public void downloadErrorsReachTheErrorCallback() throws Exception {
		String missing = createTask(FIRST, server.getURL(), 4096.0);
		serve(SECOND, 3000);
		// Four failures, each with its own code and store state "103": no binary on the server
		// (6002), a URL with its path changed (6003), an address the test expects nothing to
		// answer (6001), and answers without Content-Range (6004).
		String elsewhere = createTask(SECOND, server.getURL().replace("syncservice", "elsewhere"), 4096.0);
		String noServer = createTask("BIN20160923164942", "http://127.0.0.1:9/", 4096.0);
		serve("BIN20160926150752", 3000);
		String noRange = createTask("BIN20160926150752", server.getURL(), 4096.0);
		server.sendsContentRange = false;
		String[] blobIds = { missing, elsewhere, noServer, noRange };
		int[] codes = { 6002, 6003, 6001, 6004 };
		for (int i = 0; i < blobIds.length; i++) {
			BinaryDataFFI.startDownload(blobIds[i], callback("ok"), callback("error"));
			Hashtable<String, Object> error = await("error");
			assertEquals(blobIds[i], error.get("BlobID"));
			assertEquals(codes[i], code(error));
			assertEquals("103", storeState(blobIds[i]));
		}
	}
}
