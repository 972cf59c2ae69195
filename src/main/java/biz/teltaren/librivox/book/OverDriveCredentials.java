/*
 * Holds a numeric user id and access token, either given directly or read from the app's default
 * shared preferences, and writes them back there under the same two keys. A user counts as logged
 * in only while the id is positive. Clearing sets both values to zero and saves them, so a later
 * read from preferences also sees a logged-out user.
 */
package biz.teltaren.librivox.book;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class OverDriveCredentials {

    /**
     * Zero is the logged-out value, and the context constructor falls back to it when a key is
     * absent.
     */
    private int userId = 0;
    private int accessToken = 0;

    public OverDriveCredentials(int userId, int accessToken) {
        this.userId = userId;
        this.accessToken = accessToken;
    }

    public OverDriveCredentials(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        userId = prefs.getInt("biz.teltaren.librivox.KEY_UID", 0);
        accessToken = prefs.getInt("biz.teltaren.librivox.KEY_ACCESSTOKEN", 0);
    }

    public void save(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("biz.teltaren.librivox.KEY_UID", userId);
        editor.putInt("biz.teltaren.librivox.KEY_ACCESSTOKEN", accessToken);
        editor.apply();
    }

    public void clear(Context context) {
        userId = 0;
        accessToken = 0;
        save(context);
    }

    public int getUserId() {
        return userId;
    }

    public int getAccessToken() {
        return accessToken;
    }

    public boolean isLoggedIn() {
        return userId > 0;
    }

    @Override
    public String toString() {
        return String.valueOf(getUserId());
    }
}
