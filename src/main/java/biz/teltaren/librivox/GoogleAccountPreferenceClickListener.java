package biz.teltaren.librivox;

import android.content.Intent;
import android.preference.Preference;

/**
 * Opens the account activity non-silently; the result returns to the fragment under request code
 * 8390675.
 */
class GoogleAccountPreferenceClickListener implements Preference.OnPreferenceClickListener {

	GoogleAccountPreferenceClickListener(SettingsFragment settingsFragment) {
		fragment = settingsFragment;
	}

	final SettingsFragment fragment;

	public boolean onPreferenceClick(Preference preference) {
		Intent intent = new Intent(fragment.activity,
				GoogleAccountActivity.class);
		intent.putExtra("silent", false);
		fragment.startActivityForResult(intent,
				8390675);
		return true;
	}
}
