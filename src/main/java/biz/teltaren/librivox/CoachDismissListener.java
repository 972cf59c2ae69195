/*
 * Dismisses a coach dialog. When the dialog's checkbox is ticked, it first stores false under the
 * coach-ask preference key, so the choice outlives the dialog.
 */
package biz.teltaren.librivox;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import biz.teltaren.librivox.resources.ViewIds;

class CoachDismissListener implements View.OnClickListener {
    final LibriVoxActivity activity;
    final Dialog dialog;

    CoachDismissListener(LibriVoxActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        CheckBox checkBox = (CheckBox) dialog.findViewById(ViewIds.checkbox);
        // An unticked box leaves the preference unchanged. apply() writes in the background, so
        // dismissal does not wait for disk.
        if (checkBox.isChecked()) {
            final SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            prefs.putBoolean("biz.teltaren.librivox.COACH_ASK", false);
            prefs.apply();
        }
        dialog.dismiss();
    }
}
