/*
 * Tests BlobStoreUtil's blob directory: base64 text saved under a name, read back, decoded into a
 * sibling "_binary" file, renamed and deleted. Before each test an activity is built and set up,
 * the directory is created and every file in it is deleted, so no test sees another's files.
 * Further tests cover when a decode reuses its binary, reads of two files at once, and refusals of
 * missing or empty paths.
 */
package com.wellato.binary.utility;

import static org.junit.Assert.*;

import com.garvonia.ukonnect.UKONNECT;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlobStoreUtilTest {
    String dir;

    @Before
    public void start() {
        Robolectric.buildActivity(UKONNECT.class).setup();
        dir = BlobStoreUtil.getDirectoryPath();
        BlobStoreUtil.createBlobsDir();
        // Emptying the directory here is what lets a test expect a file count of 0 later.
        BlobStoreUtil.deleteAllBinaryFiles();
    }

    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void blobFilesAreSavedReadDecodedRenamedAndDeleted() throws Exception {
        assertTrue(new File(dir).isDirectory());
        // A bare name is placed under the directory, while a path already under it is kept; both
        // calls return the full path.
        String first = BlobStoreUtil.saveBase64File("a", "b25l");
        String second = BlobStoreUtil.saveBase64File(dir + "b", "dHdv");
        assertEquals(dir + "a", first);
        assertEquals(dir + "b", second);
        Vector<String> files = new Vector<>(Arrays.asList(first, second));
        assertEquals("b25l", BlobStoreUtil.getBase64FromFile(first));
        assertEquals(Arrays.asList("b25l", "dHdv"), BlobStoreUtil.getBase64FromFiles(files));

        // Decoding writes path + "_binary" beside each file and returns those paths in input
        // order.
        assertEquals(Arrays.asList(first + "_binary", second + "_binary"), BlobStoreUtil.decodeBase64Files(files));
        assertEquals("one", read(first + "_binary"));
        assertEquals("two", read(BlobStoreUtil.decodeBase64File(second)));

        // Renaming onto an existing target still returns true; the source is gone and the target
        // then holds the source's text.
        assertTrue(BlobStoreUtil.renameFile(second, first)); // replaces the existing target
        assertFalse(new File(second).exists());
        assertEquals("dHdv", BlobStoreUtil.getBase64FromFile(first));

        // Deleting a blob file also deletes its "_binary" sibling.
        assertTrue(BlobStoreUtil.deleteBlobFile(first));
        assertFalse(new File(first).exists());
        assertFalse(new File(first + "_binary").exists());

        BlobStoreUtil.saveBase64File("c", "dGhyZWU=");
        assertTrue(BlobStoreUtil.deleteAllBinaryFiles());
        assertEquals(0, new File(dir).list().length);
    }

    @Test
    public void binaryIsWrittenOnceUntilTheBase64IsSavedAgain() throws Exception {
        // Once a "_binary" file exists, decode hands it back without rereading the base64, even
        // after the file was changed behind BlobStoreUtil's back. Saving through saveBase64File
        // makes the next decode write the binary again.
        String file = BlobStoreUtil.saveBase64File("d", "b25l");
        BlobStoreUtil.decodeBase64File(file);
        try (FileWriter out = new FileWriter(file)) {
            out.write("dHdv");
        }
        assertEquals("one", read(BlobStoreUtil.decodeBase64File(file)));
        BlobStoreUtil.saveBase64File(file, "dHdv");
        assertEquals("two", read(BlobStoreUtil.decodeBase64File(file)));

        // Text that isn't base64 gives null on every decode and leaves no binary file behind.
        String bad = BlobStoreUtil.saveBase64File("e", "not base64!");
        assertNull(BlobStoreUtil.decodeBase64File(bad));
        assertNull(BlobStoreUtil.decodeBase64File(bad)); // no empty binary is left to hand back
        assertFalse(new File(bad + "_binary").exists());
        BlobStoreUtil.deleteAllBinaryFiles();
    }

    @Test
    public void filesReadAtOnceKeepTheirOwnText() throws Exception {
        // Two files of 50000 characters each are read 100 times by two threads, alternating files;
        // every read must return its own file's full text.
        String[] texts = { "a".repeat(50000), "b".repeat(50000) };
        String[] files = { BlobStoreUtil.saveBase64File("f", texts[0]), BlobStoreUtil.saveBase64File("g", texts[1]) };
        List<Callable<Boolean>> reads = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            int which = i % 2;
            reads.add(() -> texts[which].equals(BlobStoreUtil.getBase64FromFile(files[which])));
        }
        ExecutorService pool = Executors.newFixedThreadPool(2);
        for (Future<Boolean> read : pool.invokeAll(reads))
            assertTrue(read.get());
        pool.shutdown();
        BlobStoreUtil.deleteAllBinaryFiles();
    }

    @Test
    public void missingFilesAndEmptyPathsAreRefused() {
        // A missing file reads as an empty string. Rename refuses an empty source, a null target
        // and a missing source. Deleting a missing file still returns true.
        assertEquals("", BlobStoreUtil.getBase64FromFile(dir + "missing"));
        assertFalse(BlobStoreUtil.renameFile("", dir + "x"));
        assertFalse(BlobStoreUtil.renameFile(dir + "missing", null));
        assertFalse(BlobStoreUtil.renameFile(dir + "missing", dir + "x"));
        assertTrue(BlobStoreUtil.deleteBlobFile(dir + "missing"));
    }
}
