/*
 * Builds an OK/Cancel alert dialog from a title and a message resource, using the ask_dialog
 * layout, whose checkbox lets the user remember the answer. Both buttons get listeners from this
 * package. When the box is ticked, those listeners write the given boolean under prefKey in the
 * default shared preferences, then pass the click on.
 */
package biz.teltaren.librivox.support;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import biz.teltaren.librivox.R;

public final class AskDialogs
{

    /**
     * Builds the same dialog, with false as the value stored when the checkbox is ticked.
     */
    public static Dialog showAskDialog(final Context context,
                                       final int titleResId, final int messageResId,
                                       final DialogInterface.OnClickListener listener,
                                       final DialogInterface.OnClickListener listener2,
                                       final String prefKey) {

        return showAskDialogRemembering(context, titleResId, messageResId, listener, listener2,
            prefKey, false);
    }

    public static Dialog showAskDialogRemembering(final Context context,
                                                  final int titleResId, final int messageResId,
                                                  final DialogInterface.OnClickListener listener,
                                                  final DialogInterface.OnClickListener listener2,
                                                  final String prefKey, final boolean pref) {
        AlertDialog.Builder builder =
            new AlertDialog.Builder(context, R.style.LVDialogTheme);
        LayoutInflater inflater =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; setView then makes it the dialog's content.
        View layout = inflater.inflate(R.layout.ask_dialog, null);
        builder.setView(layout).setTitle(titleResId);
        TextView messageTV = (TextView) layout.findViewById(R.id.description);
        messageTV.setText(messageResId);

        // Both listeners share this one checkbox and read its state only when a button is clicked.
        CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkbox);

        builder.setPositiveButton(android.R.string.ok,
            new PositiveClickListener(checkBox, context, prefKey, pref, listener))
            .setNegativeButton(android.R.string.cancel,
                new NegativeClickListener(checkBox, context, prefKey, pref, listener2));

        // create() builds the dialog without showing it, so the caller must call show().
        return builder.create();
    }


}
