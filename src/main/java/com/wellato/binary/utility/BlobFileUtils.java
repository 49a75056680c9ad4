/*
 * Reads a whole file into a String. openInputStream first checks that the path exists, is not a
 * directory and is readable. toString then decodes the bytes with the platform default charset,
 * 4096 chars at a time, into a StringBuilderWriter, and closes the stream through closeQuietly.
 * Any exception is logged and swallowed, so callers get whatever was read before the failure,
 * which is an empty string if the file could not be opened.
 */
package com.wellato.binary.utility;

import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.io.output.StringBuilderWriter;

public class BlobFileUtils {

	private static final int EOF = -1;
	private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

	public BlobFileUtils(){

	}

	public static String toString(String filePath) {
		Log.d(OnDemandUtilityConstants.TAG,"Parsing the file using java utils");
		File file = new File(filePath);
		StringBuilderWriter stringWriter = new StringBuilderWriter();
		FileInputStream in = null;
		try {
			in = openInputStream(file);
			InputStreamReader reader = new InputStreamReader(in);
			char[] buffer = new char[DEFAULT_BUFFER_SIZE];
			int n;
			// read returns the number of chars filled, which can be fewer than the buffer length,
			// so only n chars are written. The loop ends when read returns -1.
			while (EOF != (n = reader.read(buffer))) {
				stringWriter.write(buffer, 0, n);
			}
		} catch (Exception e) {
			Log.d(OnDemandUtilityConstants.TAG,"Got exception while converting file to string" + e.toString());
			e.printStackTrace();
		} finally {
			// The stream is null when openInputStream threw, and then there is nothing to close.
			if (in != null) {
				closeQuietly(in);
			}
		}

		return stringWriter.toString();
	}

	public static FileInputStream openInputStream(File file) throws IOException {
		// The checks run in this order so that each failure gets its own message. A missing file
		// gives FileNotFoundException, and a directory or unreadable file gives a plain
		// IOException.
		if (file.exists()) {
			if (file.isDirectory()) {
				throw new IOException("File '" + file + "' exists but is a directory");
			}
			if (file.canRead() == false) {
				throw new IOException("File '" + file + "' cannot be read");
			}
		} else {
			throw new FileNotFoundException("File '" + file + "' does not exist");
		}
		return new FileInputStream(file);
	}

	/**
	 * A null argument is accepted and does nothing. An IOException from close is dropped, so
	 * callers never see a failure here.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null)
			try {
				closeable.close();
			} catch (IOException ioe) {
				// ignore
			}
	}
}
