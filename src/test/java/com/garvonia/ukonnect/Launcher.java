/*
 * Runs the activity's start and one search end to end and prints the results instead of asserting
 * them. main runs this class through JUnit so the Robolectric runner sets up the device, prints
 * each failure's trace and exits with 0 on success and 1 otherwise. start hands the activity an
 * ACTION_SEARCH intent carrying a query and extra data, prints what SearchDataAdapter recorded,
 * then reads recent queries back from the suggestion provider.
 */
package com.garvonia.ukonnect;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.solvavo.search.SearchDataAdapter;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts UKONNECT in its host (Robolectric plays the device), delivers one search as a user would,
 * and prints what the activity and the suggestion provider give back.
 * Run: mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws InterruptedException {
        UKONNECT activity = Robolectric.buildActivity(UKONNECT.class).setup().get();
        System.out.println("started: " + activity.getTitle() + ", app source location " + activity.getAppSourceLocation());
        Intent search = new Intent(Intent.ACTION_SEARCH);
        search.putExtra(SearchManager.QUERY, "weather");
        search.putExtra(SearchManager.EXTRA_DATA_KEY, "today");
        activity.onNewIntent(search);
        SearchDataAdapter adapter = SearchDataAdapter.getInstance();
        System.out.println("script got search: " + adapter.doneQuery + " / " + adapter.doneData);
        Uri uri = Uri.parse("content://" + UKONNECTSearchSuggestionProvider.AUTHORITY + "/"
                + SearchManager.SUGGEST_URI_PATH_QUERY);
        // The recent query is saved on its own thread.
        Cursor recent = activity.getContentResolver().query(uri, null, " ?", new String[] { "" }, null);
        // Polls up to 500 times at 20 ms, about ten seconds, closing each empty cursor before
        // asking again; if nothing turns up it prints no suggestions rather than failing.
        for (int tries = 0; tries < 500 && recent.getCount() == 0; tries++, Thread.sleep(20)) {
            recent.close();
            recent = activity.getContentResolver().query(uri, null, " ?", new String[] { "" }, null);
        }
        while (recent.moveToNext())
            System.out.println("recent suggestion: "
                    + recent.getString(recent.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_QUERY)));
        recent.close();
    }
}
