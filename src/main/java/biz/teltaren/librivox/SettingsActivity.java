package biz.teltaren.librivox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

/**
 * The settings screen: SettingsFragment shows the preferences. Its statics tell whether the
 * remove-ads purchase was made and what follows a change of the language filter.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
    }

    static void start(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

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
     * Shows the new language filter.
     */
    void refreshLanguages() {
        settings().showLanguages();
    }

    SettingsFragment settings() {
        return (SettingsFragment) getFragmentManager().findFragmentById(R.id.settings_fragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The store's buy screen was started from this activity for the fragment's purchase
        SettingsFragment settings = settings();
        if (settings.purchaseHelper == null
                || !settings.purchaseHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
