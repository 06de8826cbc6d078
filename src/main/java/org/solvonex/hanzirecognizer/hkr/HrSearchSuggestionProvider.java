/*
 * Gives recent-search suggestions stored by the platform's query history, under a fixed authority
 * that the manifest's provider entry must match.
 */
package org.solvonex.hanzirecognizer.hkr;

import android.content.SearchRecentSuggestionsProvider;

public class HrSearchSuggestionProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "org.solvonex.hanzirecognizer.hkr.HrSearchSuggestionProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;
    
    public HrSearchSuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
