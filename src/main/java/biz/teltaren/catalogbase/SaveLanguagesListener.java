/*
 * Save handler for the language dialog: turns the selected display names into codes, stores them
 * as one quoted string under "languages", sends the star notification, closes the dialog and lets
 * the chooser react.
 */
package biz.teltaren.catalogbase;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

class SaveLanguagesListener implements android.content.DialogInterface.OnClickListener {
    final LanguageChooser dialog;
    final Set selected;
    final Map codes;
    final SharedPreferences prefs;
    final Activity activity;

    SaveLanguagesListener(LanguageChooser languageChooser, Set selected, Map codes, SharedPreferences prefs, Activity activity) {
        this.dialog = languageChooser;
        this.selected = selected;
        this.codes = codes;
        this.prefs = prefs;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String langStr;
        // No selection stores null, which removes the key, so the next dialog starts with nothing
        // checked.
        if (selected.isEmpty()) {
            langStr = null;
        } else {
            // Names {English, German} mapped to en and de give "'en','de'", in the set's iteration
            // order.
            langStr = "'";
            boolean first = true;
            for (Object lang : selected) {
                if (first) {
                    first = false;
                } else {
                    langStr += ",'";
                }
                langStr += codes.get(lang) + "'";
            }
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("languages", langStr);
        // apply writes in the background, so onLanguagesSaved may run before the value reaches
        // storage.
        edit.apply();
        BookItem.sendStarNotification();
        dialog.dismiss();
        this.dialog.onLanguagesSaved(this.activity);
    }
}
