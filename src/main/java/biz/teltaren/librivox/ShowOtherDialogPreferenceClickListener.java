/*
 * Has the settings fragment build a dialog through createOtherDialog and shows it on every click,
 * returning true so the click counts as handled.
 */
package biz.teltaren.librivox;

import android.app.AlertDialog;
import android.preference.Preference;

class ShowOtherDialogPreferenceClickListener implements Preference.OnPreferenceClickListener {
	ShowOtherDialogPreferenceClickListener(SettingsFragment settingsFragment) {
		fragment = settingsFragment;
	}
	
	final SettingsFragment fragment;
	public boolean onPreferenceClick(Preference preference) {
        AlertDialog downloads = fragment.createOtherDialog();
        downloads.show();
		return true;
	}
}
