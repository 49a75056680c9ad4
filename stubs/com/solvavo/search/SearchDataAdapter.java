// Stand-in for the host runtime's search bridge: it hands search events to the script and gives the
// suggestion rows the script supplied. It keeps what it is given so a caller can see it.
package com.solvavo.search;

import android.app.SearchManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

public class SearchDataAdapter {
    private static SearchDataAdapter instance;

    /** Suggestions the script side has supplied. */
    public final List<String> suggestions = new ArrayList<String>();
    public String doneQuery;
    public String doneData;
    public String changedText;

    public static synchronized SearchDataAdapter getInstance() {
        if (instance == null)
            instance = new SearchDataAdapter();
        return instance;
    }

    public void raiseOnDoneCallback(String query, String data) {
        doneQuery = query;
        doneData = data;
    }

    public void raiseOnTextChangeCallback(String text) {
        changedText = text;
    }

    /** The supplied suggestions that start with text, as search suggestion rows. */
    public Cursor getDataCursor(String text) {
        MatrixCursor cursor = new MatrixCursor(
                new String[] { BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_QUERY });
        int id = 0;
        for (String suggestion : suggestions) {
            if (text == null || suggestion.startsWith(text))
                cursor.addRow(new Object[] { id++, suggestion, suggestion });
        }
        return cursor;
    }
}
