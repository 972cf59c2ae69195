/*
 * Feeds the language chooser codes and display names from two resource arrays. After a save it
 * builds a BookDatabase for its constructor's side effects, notifies SettingsActivity, and
 * refreshes that screen when it is the calling activity.
 */
package biz.teltaren.librivox;

import android.app.Activity;

import biz.teltaren.catalogbase.LanguageChooser;
import biz.teltaren.librivox.book.BookDatabase;
import biz.teltaren.librivox.resources.ArrayIds;

class LanguageListLoader extends LanguageChooser {
    @Override
    protected void loadLanguages(Activity activity) {
        // The two arrays pair up by index, so they must keep the same length and order.
        languageCodes = activity.getResources().getStringArray(ArrayIds.language_array);
        languageNames = activity.getResources().getStringArray(ArrayIds.language_names);
    }

    @Override
    protected void onLanguagesSaved(Activity activity) {
        new BookDatabase(activity); // created only for the side effects of its constructor
        SettingsActivity.onLanguagesChanged();
        if (activity instanceof SettingsActivity)
            ((SettingsActivity) activity).refreshLanguages();
    }
}
