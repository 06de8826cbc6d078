package org.solvonex.recognizer;

import android.content.SearchRecentSuggestionsProvider;

/**
 * this is the class that stores the search suggestions in system.
 */
public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {
    public SearchSuggestionProvider () {
        // The authority string must match the provider's authority in the manifest, or suggestions
        // are not found.
        setupSuggestions("org.solvonex.recognizer.SearchSuggestionProvider", DATABASE_MODE_QUERIES);
    }
}
