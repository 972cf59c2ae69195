/*
 * Registers a signed-in Google account off the main thread. The email is stored with status 0, the
 * ID token goes to BookCatalog.updateGid, and that call's result code returns to the main thread.
 * There, -1 shows a failure toast and sets a cancelled result, and -2 leaves the activity
 * untouched. Any other value sets status 1, clears the login prompt flag, runs the startup check
 * and returns success.
 */
package biz.teltaren.librivox;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import biz.teltaren.librivox.resources.StringIds;

/**
 * Register the signed-in Google account
 */

class GoogleLoginTask extends AsyncTask<GoogleSignInAccount, Void, Integer> {
    final GoogleAccountActivity activity;

    GoogleLoginTask(GoogleAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(GoogleSignInAccount... account) {

        return registerAccount(account);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onLoginResult(result);
    }

    /**
     * Only the first account is used. Status 0 is saved before registering, so an unsuccessful
     * attempt leaves the email stored with status 0.
     */
    protected Integer registerAccount(GoogleSignInAccount... account) {
        String idToken = account[0].getIdToken();
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        final SharedPreferences.Editor edit = pref.edit();
        edit.putString("google_account", account[0].getEmail());
        edit.putInt("google_account_status", 0);
        edit.apply();
        BookCatalog downloadManager = new BookCatalog(activity.getApplicationContext());
        return downloadManager.updateGid(idToken);

    }

    protected void onLoginResult(Integer result) {
        // -1: login failed; -2: leave the activity open without a result
        if (result == -1) {
            Toast.makeText(activity, activity.getString(StringIds.login_fail), Toast.LENGTH_LONG).show();
            activity.setResult(Activity.RESULT_CANCELED);
        } else if (result == -2) {
            return;
        } else {
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
            final SharedPreferences.Editor edit = pref.edit();
            edit.putInt("google_account_status", 1);
            edit.putBoolean("biz.teltaren.librivox.GLOGIN_ASK", false);
            edit.apply();
            // Read back from the preferences written in registerAccount, defaulting to an empty
            // string.
            final String accountName = pref.getString("google_account", "");
            Toast.makeText(activity.getApplicationContext(), activity.getString(StringIds.logged_in) + " " + accountName, Toast.LENGTH_LONG).show();
            BookCatalog.runStartupCheck(activity);
            activity.setResult(Activity.RESULT_OK);
        }
        activity.finish();
    }
}
