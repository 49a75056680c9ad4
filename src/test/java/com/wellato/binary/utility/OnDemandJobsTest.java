/*
 * Tests DownloadUtil's polling thread with Functions playing the scripts. One callback is called
 * when jobs should be prepared, one hands out the next queued item as the jobs to run, and two
 * collect success and error tables. The thread is started once per JVM, so per-test state is only
 * the JobSyncServer and the two cleared result queues. process() queues an item, wakes the thread
 * with notifyToProcessJobs and waits for the fetch callback. Job tables use REQUEST_TYPE true for
 * a download, and request state 74 for an upload or 75 for a delete.
 */
package com.wellato.binary.utility;

import static com.wellato.binary.utility.OnDemandUtilityConstants.*;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import com.garvonia.ukonnect.UKONNECT;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.wellato.syncserver.JobSyncServer;

import java.io.File;
import java.io.FileWriter;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The scripts' part is played by the Functions below; jobs go to a JobSyncServer on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class OnDemandJobsTest {
    /**
     * Gets one permit each time the prepare callback runs.
     */
    static final Semaphore prepared = new Semaphore(0);
    /**
     * Gets one permit each time the fetch callback runs; process waits on it to know the thread
     * took its item.
     */
    static final Semaphore fetched = new Semaphore(0);
    /**
     * Items for the fetch callback: a job list is returned to the thread, an Exception is thrown
     * from the callback, and an empty queue returns null.
     */
    static final BlockingQueue<Object> handed = new LinkedBlockingQueue<>();
    static final BlockingQueue<Hashtable> successes = new LinkedBlockingQueue<>();
    static final BlockingQueue<Hashtable> errors = new LinkedBlockingQueue<>();
    /**
     * Volatile because the polling thread writes it and the test thread reads it to join.
     */
    static volatile Thread pollingThread;
    static boolean started;
    JobSyncServer server;

    @Before
    public void start() throws Exception {
        Robolectric.buildActivity(UKONNECT.class).setup();
        BlobStoreUtil.createBlobsDir();
        server = new JobSyncServer();
        successes.clear();
        errors.clear();
        if (!started) {
            started = true;
            DownloadUtil.binaryThreadInit(new Function() {
                public Object[] execute(Object[] args) {
                    prepared.release();
                    return null;
                }
            }, new Function() {
                public Object[] execute(Object[] args) throws Exception {
                    // The thread is recorded here so a test can join it after making it end.
                    pollingThread = Thread.currentThread();
                    fetched.release();
                    Object next = handed.poll();
                    if (next instanceof Exception)
                        throw (Exception) next;
                    // A job list goes back as the single return value.
                    return next == null ? null : new Object[] { next };
                }
            }, collect(successes), collect(errors));
        }
    }

    @After
    public void stop() {
        // Only the server is stopped; the polling thread and its callbacks outlive the test.
        server.stop();
    }

    static Function collect(BlockingQueue<Hashtable> into) {
        return new Function() {
            public Object[] execute(Object[] args) {
                into.add((Hashtable) args[0]);
                return null;
            }
        };
    }

    /**
     * Takes key, value pairs; an odd number of arguments makes the last key read past the end.
     */
    static LuaTable table(Object... pairs) {
        LuaTable table = new LuaTable();
        for (int i = 0; i < pairs.length; i += 2)
            table.setTable(pairs[i], pairs[i + 1]);
        return table;
    }

    static LuaTable list(Object... items) {
        LuaTable table = new LuaTable();
        for (Object item : items)
            table.add(item);
        return table;
    }

    /** A job table as scripts build it, with one sync object in its request param. */
    LuaTable job(double blobid, double state, boolean download, LuaTable syncObject) {
        // The single sync object sits in a list under SYNC_OBJECTS under CLIENT_REQUEST_D in the
        // "request" param. The id is cast for the URL, so job(7, ...) points at "/blobs/7".
        LuaTable request = table(CLIENT_REQUEST_D, table(SYNC_OBJECTS, list(syncObject)));
        return table(JOB_BLOBID, blobid, REQUEST_STATE, state, REQUEST_TYPE, download, NETWORK_TIMEOUT, 5000.0,
                JOB_URL, server.url("/blobs/" + (int) blobid), JOB_BLOBNAME, "image",
                JOB_HTTP_PARAMS, table("request", request));
    }

    static void process(Object jobs) throws InterruptedException {
        handed.add(jobs);
        // Old permits are drained before waking the thread, so a permit from an earlier fetch
        // can't satisfy this wait.
        fetched.drainPermits();
        PollingUtility.notifyToProcessJobs();
        // This only proves the fetch ran; job results are awaited separately through next().
        assertTrue(fetched.tryAcquire(10, SECONDS));
    }

    static Hashtable next(BlockingQueue<Hashtable> queue) throws InterruptedException {
        Hashtable result = queue.poll(10, SECONDS);
        assertNotNull(result);
        return result;
    }

    static String fileWith(String text) throws Exception {
        File file = File.createTempFile("upload", ".b64");
        file.deleteOnExit();
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
        return file.getPath();
    }

    @Test
    public void pollingThreadPreparesFetchesWaitsAndStartsAgain() throws Exception {
        // After an empty job list, no prepare call comes within 300 ms; notifyToPrepareJobs then
        // brings one.
        process(list());
        prepared.drainPermits();
        assertFalse("no jobs: waits for notifyToPrepareJobs", prepared.tryAcquire(300, MILLISECONDS));
        PollingUtility.notifyToPrepareJobs();
        assertTrue(prepared.tryAcquire(10, SECONDS));

        // An InterruptedException thrown from fetch ends the polling thread, and getThreadState
        // reports false. A later notifyToProcessJobs starts it again, which calls prepare.
        process(new InterruptedException());
        pollingThread.join(10000);
        assertFalse(PollingUtility.getInstance().getPollingMaster().getThreadState());
        PollingUtility.notifyToProcessJobs(); // restartThread
        assertTrue(prepared.tryAcquire(10, SECONDS));

        process(new InterruptedException());
        pollingThread.join(10000);
        // After the thread has ended a second time, DownloadUtil.init is the call that starts it
        // again.
        DownloadUtil.init();
        assertTrue(prepared.tryAcquire(10, SECONDS));

        server.put("/blobs/1", "image", "AQ==");
        server.put("/blobs/2", "image", "Ag==");
        process(list(job(1, 0, true, table("id", 1.0)), job(2, 0, true, table("id", 2.0))));
        Set<Object> posted = new HashSet<>();
        // The two downloads may finish in either order, so their ids are gathered in a set; ids
        // come back as strings.
        posted.add(next(successes).get(JOB_BLOBID));
        posted.add(next(successes).get(JOB_BLOBID));
        assertEquals(Set.of("1", "2"), posted);
    }

    @Test
    public void downloadSavesBase64AsTempFile() throws Exception {
        server.put("/blobs/42", "image", "aGVsbG8gYmxvYg==");
        // A download saves the served base64 as "<blobid>_temp" in the blob directory. Numbers
        // come back as strings, so state 1 reads "1.0" and status 200 reads "200".
        process(list(job(42, 1, true, table("id", 42.0))));
        Hashtable result = next(successes);
        assertEquals("42", result.get(JOB_BLOBID));
        assertEquals("200", result.get(STATUS_CODE));
        assertEquals("1.0", result.get(REQUEST_STATE));
        assertEquals(BlobStoreUtil.getDirectoryPath() + "42_temp", result.get(FILE_PATH));
        assertEquals("aGVsbG8gYmxvYg==", BlobStoreUtil.getBase64FromFile((String) result.get(FILE_PATH)));
    }

    @Test
    public void uploadSendsFileBase64InImageColumn() throws Exception {
        // An upload sends the text of the file at FILE_PATH in the "image" column, and FILE_PATH
        // itself is not sent.
        process(list(job(7, 74, false, table("id", 7.0, FILE_PATH, fileWith("dXBsb2Fk")))));
        assertEquals("7", next(successes).get(JOB_BLOBID));
        assertEquals("dXBsb2Fk", server.record("/blobs/7").getString("image"));
        assertFalse(server.record("/blobs/7").has(FILE_PATH));
    }

    @Test
    public void uploadOfMissingEmptyOrNoFileReportsErrorAndPostsNothing() throws Exception {
        // A missing path, an empty file and no FILE_PATH at all each give an error with status "0"
        // and an errorMessage, and no request reaches the server.
        for (LuaTable syncObject : new LuaTable[] { table("id", 8.0, FILE_PATH, "/no/such/file"),
                table("id", 8.0, FILE_PATH, fileWith("")), table("id", 8.0) }) {
            process(list(job(8, 74, false, syncObject)));
            Hashtable result = next(errors);
            assertEquals("0", result.get(STATUS_CODE));
            assertTrue(result.get(ERROR_RESPONSE).toString().contains("errorMessage"));
        }
        assertEquals(0, server.requests());
        assertTrue(successes.isEmpty());
    }

    @Test
    public void deleteSendsEmptyImageColumn() throws Exception {
        server.put("/blobs/9", "image", "abc=");
        // A delete removes the "image" column from the record and keeps its id.
        process(list(job(9, 75, false, table("id", 9.0))));
        assertEquals("9", next(successes).get(JOB_BLOBID));
        assertFalse(server.record("/blobs/9").has("image"));
        assertEquals(9, server.record("/blobs/9").getInt("id"));
    }

    @Test
    public void errorAnswersAndHttpFailuresReachErrorCallback() throws Exception {
        // A 200 answer with an error body, a 200 answer that isn't JSON, and a 500 each reach the
        // error callback with their own status and body unchanged.
        String[][] answers = { { "200", "{\"d\":{\"error\":true}}" }, { "200", "not json" }, { "500", "down" } };
        for (String[] answer : answers) {
            server.failNext(Integer.parseInt(answer[0]), answer[1]);
            process(list(job(3, 75, false, table("id", 3.0))));
            Hashtable result = next(errors);
            assertEquals(answer[0], result.get(STATUS_CODE));
            assertEquals(answer[1], result.get(ERROR_RESPONSE));
        }
        // a download whose answer lacks the image column
        process(list(job(4, 0, true, table("id", 4.0))));
        assertEquals("4", next(errors).get(JOB_BLOBID));
        // a download that can't be saved: its temp file's place is taken by a folder
        File taken = new File(BlobStoreUtil.getDirectoryPath() + "5_temp");
        taken.mkdirs();
        server.put("/blobs/5", "image", "AQ==");
        process(list(job(5, 0, true, table("id", 5.0))));
        assertEquals("5", next(errors).get(JOB_BLOBID));
        taken.delete();
        assertTrue(successes.isEmpty());
    }

    @Test
    public void aJobWithAFieldOfAnotherTypeIsIgnored() throws Exception {
        LuaTable wrong = job(6, 75, false, table("id", 6.0));
        // A REQUEST_TYPE string instead of a boolean makes that job be skipped without any request
        // or error, while the next job in the same list still runs.
        wrong.setTable(REQUEST_TYPE, "false");
        process(list(wrong, job(10, 75, false, table("id", 10.0))));
        assertEquals("10", next(successes).get(JOB_BLOBID));
        assertEquals(1, server.requests());
        assertTrue(errors.isEmpty());
    }
}
