/*
 * Exercises ND_upload_file and N_callsharelink by method number and argument array against a local
 * UploadServer. Each test gets a fresh activity and server, and the server's url is published in a
 * system property that start sets and stop clears. Uploads report by toast after the call has
 * returned, so runMainThreadUntil waits on the toast count or on the files the server received
 * while draining the main looper. Results come back as a value and 0.0 on success, or as 100.0 and
 * "Invalid Params" on a wrong argument count.
 */
package com.solvavo.ffi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.garvonia.ukonnect.UKONNECT;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import nec.truetech.com.uploadfile.DownloadFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import uploadservice.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class NativeCallsTest {
    private final ND_upload_file upload = new ND_upload_file();
    private UKONNECT activity;
    private UploadServer server;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(UKONNECT.class).setup().get();
        server = new UploadServer(0);
        // System properties are shared by the whole JVM, so setting this per test and clearing it
        // in stop keeps one test's url from reaching the next.
        System.setProperty(DownloadFile.UPLOAD_URL_PROPERTY, server.url());
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty(DownloadFile.UPLOAD_URL_PROPERTY);
    }

    private static byte[] write(File file) throws Exception {
        byte[] bytes = new byte[5000];
        // Seeding with the name's hash gives each name fixed content, so the uploaded bytes can be
        // compared with what was written.
        new Random(file.getName().hashCode()).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        return bytes;
    }

    private static LuaTable table(Object... items) {
        LuaTable table = new LuaTable();
        for (Object item : items)
            table.add(item);
        return table;
    }

    private static void runMainThreadUntil(BooleanSupplier done) throws InterruptedException {
        // Gives up silently after 10 seconds of wall time, leaving any failure to the assert that
        // follows; each round sleeps first so background work can post its result, then runs what
        // it posted.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void uploadFileSendsTheFileAndToastsSuccess() throws Exception {
        File file = new File(activity.getCacheDir(), "My clip.mp4");
        byte[] bytes = write(file);
        // Method 0 takes one path and returns at once with the file's name and 0.0; the server
        // then holds the bytes under that name.
        assertArrayEquals(new Object[] { "My clip.mp4", 0.0 }, upload.execute(0, new Object[] { file.getPath() }));
        runMainThreadUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Successfully uploaded!", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(bytes, server.files.get("My clip.mp4"));
    }

    @Test
    public void uploadAllSendsEachFileUnderItsFormDataId() throws Exception {
        File first = new File(activity.getCacheDir(), "a.bin"), second = new File(activity.getCacheDir(), "b.bin");
        byte[] firstBytes = write(first), secondBytes = write(second);
        // Method 1 pairs paths with ids by position: the first file goes up as "id 1", the second
        // has no id and goes up under its own name, and the result joins the two names with a
        // comma.
        Object[] result = upload.execute(1, new Object[] { table(first.getPath(), second.getPath()), table("id 1") });
        assertArrayEquals(new Object[] { "id 1,b.bin", 0.0 }, result);
        runMainThreadUntil(() -> server.files.size() == 2 && ShadowToast.shownToastCount() == 2);
        assertArrayEquals(firstBytes, server.files.get("id 1"));
        assertArrayEquals(secondBytes, server.files.get("b.bin"));
        assertEquals("Successfully uploaded!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailingStatusShowsTheErrorToast() throws Exception {
        File file = new File(activity.getCacheDir(), "c.bin");
        write(file);
        // With an empty id the asserts expect the error toast and nothing stored.
        upload.execute(1, new Object[] { table(file.getPath()), table("") });
        runMainThreadUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Sorry! Error occured when uploading file,Please try again ", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.files.size());
    }

    @Test
    public void aRefusedRecordOrAnUnreachableServiceShowsTheErrorToast() throws Exception {
        File file = new File(activity.getCacheDir(), "d.bin");
        write(file);
        // A refused record and, after stop, an unreachable server must each end in the same error
        // toast, two in all.
        server.insertFails = true;
        upload.execute(0, new Object[] { file.getPath() });
        runMainThreadUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Sorry! Error occured when uploading file,Please try again ", ShadowToast.getTextOfLatestToast());
        server.stop();
        upload.execute(0, new Object[] { file.getPath() });
        runMainThreadUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Sorry! Error occured when uploading file,Please try again ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getDataAndGetDataFileGiveThePathInDownloads() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File folder = new File(downloads, "videos");
        folder.mkdirs();
        write(new File(downloads, "v.mp4"));
        // Method 2 resolves a file name and method 3 a folder name in the public Downloads folder
        // to an absolute path; a name not found there gives a null path.
        assertArrayEquals(new Object[] { new File(downloads, "v.mp4").getAbsolutePath(), 0.0 }, upload.execute(2, new Object[] { "v.mp4" }));
        assertArrayEquals(new Object[] { folder.getAbsolutePath(), 0.0 }, upload.execute(3, new Object[] { "videos" }));
        assertNull(upload.execute(2, new Object[] { "missing.mp4" })[0]);
    }

    @Test
    public void getlinkReturnsTheLinkAndOffersItToShare() {
        Object[] result = new N_callsharelink().execute(0, new Object[] { "id 1" });
        // The id goes into the link URL-encoded, so its space becomes %20.
        assertArrayEquals(new Object[] { "http://upload.example/FileServiceProvider/rest/service/download?fileId=id%201", 0.0 }, result);
        // The link is also offered through a chooser whose EXTRA_INTENT is an ACTION_SEND carrying
        // it as text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(result[0], share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void nilArgumentsDoNothing() {
        // A nil in place of the path, name or id returns a null value with 0.0 and starts nothing:
        // no toast and no share intent.
        for (int method : new int[] { 0, 2, 3 })
            assertArrayEquals(new Object[] { null, 0.0 }, upload.execute(method, new Object[] { LuaNil.nil }));
        assertArrayEquals(new Object[] { null, 0.0 }, new N_callsharelink().execute(0, new Object[] { LuaNil.nil }));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aWrongArgumentCountIsInvalidParams() {
        Object[] invalid = { 100.0, "Invalid Params" };
        // Zero and three arguments are both rejected before any work starts, so no toast is shown.
        for (int method = 0; method < 4; method++) {
            assertArrayEquals(invalid, upload.execute(method, new Object[0]));
            assertArrayEquals(invalid, upload.execute(method, new Object[] { "a", "b", "c" }));
        }
        assertArrayEquals(invalid, new N_callsharelink().execute(0, new Object[] { "a", "b" }));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
