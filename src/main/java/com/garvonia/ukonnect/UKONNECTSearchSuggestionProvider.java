/*
 * Suggestion provider for the search box: with no typed text it serves saved recent queries,
 * otherwise it asks SearchDataAdapter for matches.
 */
package com.garvonia.ukonnect;

import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.net.Uri;

import com.solvavo.search.SearchDataAdapter;

public class UKONNECTSearchSuggestionProvider extends SearchRecentSuggestionsProvider {
	public final static String AUTHORITY = "com.garvonia.ukonnect.UKONNECTSuggestionProvider";
	/**
	 * Stores queries with a second display line, which matches the two-argument saveRecentQuery
	 * call in UKONNECT.
	 */
	public final static int MODE = DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES;
    private SearchDataAdapter mSearchAdapter;
	public UKONNECTSearchSuggestionProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		if (selectionArgs == null || selectionArgs[0].equals("")) {

			return super.query(uri, projection, selection, selectionArgs,
					sortOrder);
		} else {
            // The adapter is fetched once and reused; its text-change callback runs before the
            // cursor for the same text is returned.
            if (mSearchAdapter == null) {
                mSearchAdapter = SearchDataAdapter.getInstance();
            }

              mSearchAdapter.raiseOnTextChangeCallback(selectionArgs[0]);
			  return mSearchAdapter.getDataCursor(selectionArgs[0]);

		}
	}
}
