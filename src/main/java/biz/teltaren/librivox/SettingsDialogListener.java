/*
 * Opens the settings screen whichever button of its dialog is pressed.
 */
package biz.teltaren.librivox;

import android.content.DialogInterface;

class SettingsDialogListener implements DialogInterface.OnClickListener {
    final LibriVoxActivity activity;

    SettingsDialogListener(LibriVoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SettingsActivity.start(activity);
    }
}
