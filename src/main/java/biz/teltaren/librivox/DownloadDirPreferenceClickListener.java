/*
 * Builds a download-location dialog from the shared factory for the fragment's activity, passing
 * the preference key it reads and writes, and shows it; returning true marks the click handled.
 */
package biz.teltaren.librivox;

import android.app.Dialog;
import android.preference.Preference;

import biz.teltaren.catalogbase.DownloadLocationDialogFactory;

class DownloadDirPreferenceClickListener implements Preference.OnPreferenceClickListener {
	DownloadDirPreferenceClickListener(SettingsFragment settingsFragment) {
		fragment = settingsFragment;
	}
	final SettingsFragment fragment;
	public boolean onPreferenceClick(Preference preference) {
		Dialog dialog = DownloadLocationDialogFactory.createDownloadLocationDialog(fragment.activity, "biz.teltaren.librivox.dl.DOWNLOAD_DIR");
		dialog.show();
		return true;
	}
}
