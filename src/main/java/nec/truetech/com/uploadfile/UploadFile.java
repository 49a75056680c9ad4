/*
 * Entry points that turn file paths into background uploads. getFile and uploadFiles pick a fileId
 * for each file and pass the path and the id to upload, which posts a Runnable that starts a new
 * DownloadFile task on KonyMain's main thread. The methods return before any upload has started,
 * so the ids they return are only the names that were handed on. downloadVideo is separate: it
 * only looks up a name under the public Downloads folder.
 */
package nec.truetech.com.uploadfile;

import android.net.Uri;
import android.os.Environment;

import com.solvavo.android.KonyMain;

import java.io.File;
import java.util.List;

/**
 * What the upload.file native calls do: uploads go through DownloadFile, started on the main thread; the
 * upload service takes each file under a fileId, and the toast tells how it went.
 */
public class UploadFile {
	/** Uploads the file at path under its file name as fileId; returns that fileId. A null path does nothing. */
	public static String getFile(String path) {
		if (path == null)
			return null;
		String fileId = new File(path).getName();
		upload(path, fileId);
		return fileId;
	}

	/**
	 * Uploads each file of files; the form data entry at the same place is its fileId, else the file's name.
	 * Returns the fileIds, comma separated.
	 */
	public static String uploadFiles(List files, List formdata) {
		StringBuilder fileIds = new StringBuilder();
		for (int i = 0; files != null && i < files.size(); i++) {
			String path = String.valueOf(files.get(i));
			// Example: files [a/x.mp4, b/y.mp4] with formdata [id1] give the ids id1 and y.mp4,
			// because the second index is past the end of formdata.
			String fileId = formdata != null && i < formdata.size() ? String.valueOf(formdata.get(i)) : new File(path).getName();
			upload(path, fileId);
			// A comma goes before every id except the first, so one file gives no comma and a null
			// or empty list gives an empty string.
			fileIds.append(i == 0 ? "" : ",").append(fileId);
		}
		return fileIds.toString();
	}

	/** The absolute path of a downloaded video (or folder of them) in the device's downloads, or null when it isn't there. */
	public static String downloadVideo(String name) {
		if (name == null)
			return null;
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
		return file.exists() ? file.getAbsolutePath() : null;
	}

	/** The fileId goes into DownloadFile's URL encoded; the service keeps the file under it as given. */
	private static void upload(final String path, final String fileId) {
		// Each upload is only queued here, so the uploads start later on the main thread, in the
		// order they were posted.
		KonyMain.postOnMainThread(new Runnable() {
			@Override
			public void run() {
				new DownloadFile().execute(path, Uri.encode(fileId));
			}
		});
	}
}
