/*
 * Text watcher that, on every text change, sets the search query and stores the text under its key
 * in shared preferences.
 */
package biz.teltaren.catalogbase;

import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;

class PreferenceTextWatcher implements TextWatcher {
    final CatalogFragment c;
    private final SharedPreferences.Editor editor;
    private final String key;

    PreferenceTextWatcher(final CatalogFragment c, SharedPreferences.Editor editor, String key) {
        this.c = c;
        this.editor = editor;
        this.key = key;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Each keystroke reaches setQuery, which starts a load or filters locally unless the text
        // matches the current query.
        c.searchController.setQuery(charSequence.toString());
        editor.putString(key, charSequence.toString());
        editor.apply();
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
