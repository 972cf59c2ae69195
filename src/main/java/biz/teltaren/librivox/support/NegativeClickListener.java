/*
 * Handles the Cancel button of the ask dialog. If its checkbox is ticked, it stores the fixed
 * aPref value under prefKey in the default shared preferences. It then forwards the click to the
 * caller's listener, if any, and cancels the dialog.
 */
package biz.teltaren.librivox.support;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

final class NegativeClickListener implements DialogInterface.OnClickListener
{
    final CheckBox checkBox;
    final Context context;
    final String prefKey;
    final boolean aPref;
    final DialogInterface.OnClickListener listener2;

    NegativeClickListener(final CheckBox checkBox, final Context context,
                          final String aPrefKey,
                          final boolean aPref,
                          final DialogInterface.OnClickListener listener2) {
        this.checkBox = checkBox;
        this.context = context;
        this.prefKey = aPrefKey;
        this.aPref = aPref;
        this.listener2 = listener2;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {

        if( checkBox.isChecked() )
        {
            final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            // The stored value is aPref, fixed when the dialog was built, not the button pressed;
            // the OK listener writes this same value.
            editor.putBoolean(prefKey, aPref);
            editor.apply();
        }

        if( listener2 != null ) {
            listener2.onClick(dialog, which);
        }
        dialog.cancel();

    }
}
