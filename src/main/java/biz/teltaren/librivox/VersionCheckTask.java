package biz.teltaren.librivox;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

/**
 * Background version check started from LibriVoxApplication#onCreate
 */
class VersionCheckTask extends AsyncTask<Void, Void, Void> {
    final LibriVoxApplication app;
    final int appVersion;
    VersionCheckTask(LibriVoxApplication app, int appVersion) {this.app = app; this.appVersion = appVersion; }
    @Override
    protected Void doInBackground(Void... params) {
        // check for version change
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        int prefsVersion = prefs.getInt("app_version", 0);

        ObjectCache cache = new ObjectCache(app.getApplicationContext());

        // if version has changed, store the new version and reset the cache
        if (appVersion != prefsVersion) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt("app_version", appVersion);
            ed.apply();
            // A version change removes every entry (all keys start with ""), while an unchanged
            // version only drops the expired ones.
            cache.remove("");
        } else {
            cache.clear();
        }
        return null;
    }
}
