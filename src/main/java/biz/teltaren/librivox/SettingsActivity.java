package biz.teltaren.librivox;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

/**
 * The settings screen. So far it holds what the catalog needs: whether the remove-ads purchase
 * was made, and what follows a change of the language filter. The screen's preferences are the
 * settings issue's to add.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * @return whether the remove-ads purchase is recorded; false until it is
     */
    public static boolean isAdFree(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ads_disabled", false);
    }

    /**
     * The language filter changed: stored server replies were fetched under the old one.
     */
    static void onLanguagesChanged() {
        new ObjectCache(LibriVoxApplication.getAppContext()).remove("");
    }

    /**
     * Shows the new language filter; this screen lists no preferences yet.
     */
    void refreshLanguages() {
        invalidateOptionsMenu();
    }
}
