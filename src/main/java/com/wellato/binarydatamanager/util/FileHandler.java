/*
 * Writes downloaded chunks to one file path, and can report that file's size or delete it. A
 * caller sets a chunk with setDataToBeWritten and then calls writeToTheFile. A chunk at offset 0
 * truncates the file, so a download restarted from the start replaces the old content. Every other
 * chunk is appended at the end of the file.
 */
package com.wellato.binarydatamanager.util;

import com.wellato.binarydatamanager.misc.Chunk;
import com.wellato.binarydatamanager.misc.KonySyncLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHandler {
	private String filePath;
	private Chunk dataChunk;

	public FileHandler(String taskFilePath) {
		filePath = taskFilePath;
	}

	public void setDataToBeWritten(Chunk chunk) {
		dataChunk = chunk;
	}

	// writes the chunk buffer to the file; a chunk at offset 0 overwrites the
	// file, any other chunk is appended
	public void writeToTheFile() throws IOException, NullPointerException {

		// An empty buffer is refused as well, so a zero-length final chunk can never be written.
		if (dataChunk == null || dataChunk.getChunkBuffer().length == 0) {
			throw new NullPointerException("Cannot write empty or null chunk into the file.");
		}

		KonySyncLog.log("Writing data chunk to the file " + filePath);

		File file = new File(filePath);
		if (!file.exists()) {
			KonySyncLog.log("File doesn't exist at the given filePath. Creating one " + filePath);
			file.createNewFile();
		}

		file.setReadable(true);
		file.setWritable(true);
		FileOutputStream outputStream = null;

		// The offset is only compared with 0. Chunks therefore have to arrive in order with no
		// gaps, for example 1000000 bytes at offset 0 and then 1000000 more at offset 1000000,
		// which gives a 2000000-byte file.
		if (dataChunk.getOffset() == 0) {
			outputStream = new FileOutputStream(file, false);
		} else {
			outputStream = new FileOutputStream(file, true);
		}
		try {
			outputStream.write(dataChunk.getChunkBuffer());
			outputStream.flush();
		} finally {
			outputStream.close();
		}
		KonySyncLog.log("Amount of data written to the file -> " + dataChunk.getChunkBuffer().length);
	}

	public void deleteFile() throws IOException {
		File file = new File(filePath);
		// result stays true when no file exists, so a missing file is logged as deleted. A failed
		// delete is only logged and never thrown.
		boolean result = true;
		if (file.exists()) {
			KonySyncLog.log("[FileHandler deleteFile] - Deleting file at " + filePath);
			result = file.delete();
		}
		KonySyncLog.log("[FileHandler deleteFile] - Delete result is " + result);
	}

	public long getFileSize() {
		// Returns 0 for a null path, -1 for a directory, and otherwise File.length, which is also
		// 0 for a missing file.
		if (filePath == null) {
			return 0;
		} else {
			File file = new File(filePath);
			if (file.isDirectory()) {
				return -1;
			} else {
				return file.length();
			}
		}
	}

}
