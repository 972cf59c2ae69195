/*
 * Handles the OK button of the ask dialog. When its checkbox is ticked, it saves aPref under
 * prefKey in the default shared preferences. The caller's listener, if not null, then receives the
 * click, and the dialog is cancelled afterwards.
 */
package biz.teltaren.librivox.support;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

final class PositiveClickListener implements DialogInterface.OnClickListener
{
    final CheckBox checkBox;
    final Context context;
    final String prefKey;
    final boolean aPref;
    final DialogInterface.OnClickListener listener;

    PositiveClickListener(final CheckBox checkBox, final Context context,
                          final String aPrefKey,
                          final boolean aPref,
                          final DialogInterface.OnClickListener listener) {
        this.checkBox = checkBox;
        this.context = context;
        this.prefKey = aPrefKey;
        this.aPref = aPref;
        this.listener = listener;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {

        if( checkBox.isChecked() )
        {
            final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            // aPref does not depend on which button fired, and the Cancel listener stores the same
            // value, so a ticked box always records aPref.
            editor.putBoolean(prefKey, aPref);
            editor.apply();
        }

        if( listener != null ) {
            listener.onClick(dialog, which);
        }
        dialog.cancel();

    }
}
