/*
 * On each preference click, builds a new LanguageListLoader dialog for the settings fragment's
 * activity and shows it, returning true to mark the click handled.
 */
package biz.teltaren.librivox;

import android.app.Dialog;
import android.preference.Preference;

class DialogPreferenceClickListener implements Preference.OnPreferenceClickListener {
	DialogPreferenceClickListener(SettingsFragment settingsFragment) {
		fragment = settingsFragment;
	}
	final SettingsFragment fragment;
	public boolean onPreferenceClick(Preference preference) {
        LanguageListLoader categories = new LanguageListLoader();
        Dialog dialog = categories.createDialog(fragment.activity);
        dialog.show();
		return true;
	}
}
