/*
 * Shows the display-name ConfirmDialogs fragment on click, with a DisplayNameSummaryUpdater that
 * reads the preferences and preference fields to refresh the summary. The onPreferenceClick
 * parameter shadows the field, and the updater uses the constructor's preference.
 */
package biz.teltaren.librivox;

import android.content.SharedPreferences;
import android.preference.Preference;

class UserNamePreferenceClickListener implements Preference.OnPreferenceClickListener {

	UserNamePreferenceClickListener(SettingsFragment settingsFragment,
			SharedPreferences preferences, Preference preference) {
		fragment = settingsFragment;
		this.preferences = preferences;
		this.preference = preference;
	}

	final SettingsFragment fragment;
	final SharedPreferences preferences;
	final Preference preference;

	public boolean onPreferenceClick(Preference preference) {
		ConfirmDialogs dialog = new ConfirmDialogs();
		dialog.setCallback(new DisplayNameSummaryUpdater(this));
		dialog.show((fragment.activity).getSupportFragmentManager(),
				"USER_NAME_DIALOG");
		return true;
	}

}
