/*
 * Checks the activity's start-up, its handling of new intents and the search suggestion provider,
 * reading results through the ContentResolver and the shared SearchDataAdapter instance. search
 * builds the intents that onNewIntent receives, the provider is read at SUGGESTIONS, and column
 * turns one column of a cursor into a list. Recent queries are written on another thread, so the
 * search test polls the provider rather than reading it once.
 */
package com.garvonia.ukonnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.solvavo.search.SearchDataAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UKONNECTTest {
    private static final Uri SUGGESTIONS = Uri.parse("content://" + UKONNECTSearchSuggestionProvider.AUTHORITY
            + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);

    private static Intent search(String query, String data) {
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        intent.putExtra(SearchManager.EXTRA_DATA_KEY, data);
        return intent;
    }

    /**
     * Reads every row from the cursor's current position and closes it afterwards, so a query
     * result can be passed straight in; a missing column throws before any row is read, leaving
     * the cursor open.
     */
    private static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<String>();
        int index = cursor.getColumnIndexOrThrow(name);
        while (cursor.moveToNext())
            values.add(cursor.getString(index));
        cursor.close();
        return values;
    }

    @Test
    public void startsUnderItsManifest() {
        UKONNECT activity = Robolectric.buildActivity(UKONNECT.class).setup().get();
        assertSame(activity, UKONNECT.getActivityContext());
        assertEquals(2, activity.getAppSourceLocation());
        assertEquals("UKONNECT", activity.getString(R.string.app_name));
    }

    @Test
    public void searchSavesTheQueryAndHandsItToTheScript() throws InterruptedException {
        ActivityController<UKONNECT> controller = Robolectric.buildActivity(UKONNECT.class).setup();
        UKONNECT activity = controller.get();
        activity.onNewIntent(search("london", "city"));
        activity.onNewIntent(search("leeds", "city"));
        ShadowLooper.idleMainLooper();
        // After two searches the adapter holds only the later query and its data.
        assertEquals("leeds", SearchDataAdapter.getInstance().doneQuery);
        assertEquals("city", SearchDataAdapter.getInstance().doneData);

        // The recent queries are saved on their own thread.
        ContentResolver resolver = activity.getContentResolver();
        List<String> queries = List.of();
        // Up to 500 tries 20 ms apart, about ten seconds, re-querying until the later query has
        // been saved; both queries are then expected among the recent ones.
        for (int tries = 0; tries < 500 && !queries.contains("leeds"); tries++, Thread.sleep(20))
            queries = column(resolver.query(SUGGESTIONS, null, " ?", new String[] { "" }, null), SearchManager.SUGGEST_COLUMN_QUERY);
        assertTrue(queries.contains("london"));
        assertTrue(queries.contains("leeds"));

        Intent view = new Intent(Intent.ACTION_VIEW);
        // A non-search intent becomes the activity's intent, as getIntent shows right after.
        activity.onNewIntent(view);
        assertSame(view, activity.getIntent());
    }

    @Test
    public void typedTextAsksTheScriptForSuggestions() {
        UKONNECT activity = Robolectric.buildActivity(UKONNECT.class).setup().get();
        SearchDataAdapter adapter = SearchDataAdapter.getInstance();
        adapter.suggestions.add("manchester");
        adapter.suggestions.add("london");
        // The selection argument carries the typed text, here "man".
        Cursor cursor = activity.getContentResolver().query(SUGGESTIONS, null, " ?", new String[] { "man" }, null);
        assertEquals("man", adapter.changedText);
        // Of the two script suggestions only the one matching the typed text comes back, and the
        // adapter's list is kept rather than cleared.
        assertEquals(List.of("manchester"), column(cursor, SearchManager.SUGGEST_COLUMN_TEXT_1));
        assertFalse(adapter.suggestions.isEmpty());
    }
}
