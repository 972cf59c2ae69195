/*
 * Dialog button handler that records in shared preferences the time a restricted-data notice was
 * acknowledged.
 */
package biz.teltaren.librivox;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class RestrictedDataNoticeListener implements DialogInterface.OnClickListener {

    final BaseLibriVoxActivity owner;
    final SharedPreferences preferences;

    RestrictedDataNoticeListener(BaseLibriVoxActivity owner, SharedPreferences preferences) {
        this.owner = owner;
        this.preferences = preferences;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("notify_restricted_data_time", System.currentTimeMillis());
        // apply writes to disk asynchronously, so the click does not block, yet the new value can
        // be read from the preferences at once.
        editor.apply();
    }

}
