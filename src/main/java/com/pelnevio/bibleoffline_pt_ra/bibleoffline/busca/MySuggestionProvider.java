package com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca;

import android.content.SearchRecentSuggestionsProvider;

public class MySuggestionProvider extends SearchRecentSuggestionsProvider {

    public MySuggestionProvider() {
        setupSuggestions("com.pelnevio.bibleoffline_pt_ra.paid.bibleoffline.busca.MySuggestionProvider", 1);
    }
}
