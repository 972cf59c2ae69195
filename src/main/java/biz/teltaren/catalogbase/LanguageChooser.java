/*
 * Builds a multi-choice dialog of languages that subclasses fill through loadLanguages, with codes
 * and display names in two parallel arrays. Saved choices are read from the "languages" preference
 * to pre-check boxes, and one selected set is shared by the checkbox, save and cancel listeners;
 * saving calls onLanguagesSaved.
 */
package biz.teltaren.catalogbase;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class LanguageChooser {
    protected String[] languageCodes;
    protected String[] languageNames;

    public Dialog createDialog(Activity activity) {
        // loadLanguages must leave both arrays set and of equal length, since the loop runs over
        // languageCodes and indexes languageNames.
        loadLanguages(activity);
        final Map<String, String> map = new HashMap<>();
        final Map<String, String> rmap = new HashMap<>();
        for (int i = 0; i < languageCodes.length; i++) {
            map.put(languageNames[i], languageCodes[i]);
            rmap.put(languageCodes[i], languageNames[i]);
        }

        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        String languageSetting = settings.getString("languages", null);
        final Set<String> selected = new HashSet<String>();
        if (languageSetting != null) {
            // The preference holds quoted codes joined by commas: "'en','de'" loses its outer
            // quotes to become "en','de", then splits into en and de; a code missing from rmap
            // adds null, which matches no checkbox.
            languageSetting = languageSetting.replaceAll("^\\'", "");
            languageSetting = languageSetting.replaceAll("\\'$", "");
            String[] langCodes = languageSetting.split("\\',\\'");
            for (String addLang : langCodes) {
                selected.add(rmap.get(addLang));
            }
        }
        // Sorting reorders only the names, in place, so afterwards languageNames[i] no longer
        // pairs with languageCodes[i]; the maps keep the pairing and the listeners use the sorted
        // order.
        Arrays.sort(languageNames);
        final boolean[] checked = new boolean[languageNames.length];
        for (int i = 0; i < languageNames.length; i++) {
            checked[i] = selected.contains(languageNames[i]);
        }

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(activity, StyleIds.LVDialogTheme);
        builder
                .setTitle(StringIds.language_dialog_title)
                .setMultiChoiceItems(languageNames, checked, new LanguageChoiceListener(this, selected))
                .setPositiveButton(android.R.string.ok, new SaveLanguagesListener(this, selected, map, settings, activity))
                .setNegativeButton(android.R.string.cancel, new DismissListener(this));
        return builder.create();
    }

    protected abstract void loadLanguages(Activity activity);

    protected abstract void onLanguagesSaved(Activity activity);
}
