package biz.teltaren.librivox;

import android.content.Intent;
import android.preference.Preference;

/**
 * Opens the account activity non-silently; the result returns to the fragment under request code
 * GOOGLE_ACCOUNT.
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
				SettingsFragment.GOOGLE_ACCOUNT);
		return true;
	}
}
