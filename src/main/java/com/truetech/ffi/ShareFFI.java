/*
 * Builds a download link for an uploaded file id, offers it as plain text through the system share
 * chooser from the current activity, and returns the same link to the caller.
 */
package com.truetech.ffi;

import android.content.Intent;
import android.net.Uri;

import com.solvavo.android.KonyMain;

/** What the callsharelink native call does: makes the share link of an uploaded file and offers it to share. */
public class ShareFFI {
	/** Where the file service hands out the file uploaded under a fileId. */
	public static final String SHARE_URL = "http://upload.example/FileServiceProvider/rest/service/download?fileId=";

	/** Returns the share link for uid, after offering it as text to the apps that share. A null uid does nothing. */
	public static String sharelink(String uid) {
		if (uid == null)
			return null;
		// Uri.encode escapes the id, so characters such as spaces or '&' cannot change the query.
		String link = SHARE_URL + Uri.encode(uid);
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, link);
		KonyMain.getActivityContext().startActivity(Intent.createChooser(share, "Share link"));
		return link;
	}
}
