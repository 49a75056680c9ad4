/*
 * App activity built on KonyMain that keeps a static reference to itself and sends search intents
 * to the recent-suggestion store and the search adapter.
 */
package com.garvonia.ukonnect;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;

import com.solvavo.android.KonyMain;
import com.solvavo.search.SearchDataAdapter;

public class UKONNECT extends KonyMain {
	private static UKONNECT context;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Assigned before super.onCreate so getActivityContext already returns this instance while
    	// the parent starts up; it is null until the first onCreate.
    	context = this;
        super.onCreate(savedInstanceState);
    }
    
    public static UKONNECT getActivityContext(){
    	return context;
    }

	@Override
	public void onNewIntent(Intent intent) {
	    // Search intents are handled here and not passed to the parent: the query is saved with
	    // its extra data as the second line, then the adapter's done callback runs.
	    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
	        String query = intent.getStringExtra(SearchManager.QUERY);
	        String data = intent.getStringExtra(SearchManager.EXTRA_DATA_KEY);
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
					UKONNECTSearchSuggestionProvider.AUTHORITY, UKONNECTSearchSuggestionProvider.MODE);
			suggestions.saveRecentQuery(query,data);
	        SearchDataAdapter.getInstance().raiseOnDoneCallback(query, data);
	    }
	    else
	    	super.onNewIntent(intent);
	    return;
	}

	// fixed app source location code
	public int getAppSourceLocation(){
		return 2;
	}

}
