/*
 * Has the settings fragment build its dialog through createDialog and shows it, returning true so
 * the preference click counts as handled.
 */
package biz.teltaren.librivox;

import android.app.AlertDialog;
import android.preference.Preference;

class ShowDialogPreferenceClickListener implements Preference.OnPreferenceClickListener {
	ShowDialogPreferenceClickListener(SettingsFragment settingsFragment) {
		fragment = settingsFragment;
	}
	
	final SettingsFragment fragment;
	public boolean onPreferenceClick(Preference preference) {
        AlertDialog downloads = fragment.createDialog();
        downloads.show();
		return true;
	}
}
