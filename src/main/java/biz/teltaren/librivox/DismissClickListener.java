/*
 * Closes the clicked dialog by dismissing it, whichever button was pressed.
 */
package biz.teltaren.librivox;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
		DismissClickListener(SettingsFragment settingsFragment) {
			fragment = settingsFragment;
		}
		final SettingsFragment fragment;
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
