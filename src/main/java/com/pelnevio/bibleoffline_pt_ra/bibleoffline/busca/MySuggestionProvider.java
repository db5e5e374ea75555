/*
 * Supplies recent-query search suggestions using the authority and mode constants defined in
 * NewBuscaActivity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca;

import android.content.SearchRecentSuggestionsProvider;

public class MySuggestionProvider extends SearchRecentSuggestionsProvider {

    public MySuggestionProvider() {
        setupSuggestions(NewBuscaActivity.SUGGESTION_AUTHORITY, NewBuscaActivity.SUGGESTION_MODE);
    }
}
