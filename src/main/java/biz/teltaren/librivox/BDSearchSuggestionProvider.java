/*
 * Supplies recent search queries as suggestions for the given authority, recording only the query
 * text.
 */
package biz.teltaren.librivox;

import android.content.SearchRecentSuggestionsProvider;

public class BDSearchSuggestionProvider extends SearchRecentSuggestionsProvider {

    public BDSearchSuggestionProvider() {
        setupSuggestions("biz.teltaren.librivox.BDSearchSuggestionProvider", DATABASE_MODE_QUERIES);
    }
}
