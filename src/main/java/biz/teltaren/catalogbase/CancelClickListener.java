/*
 * Cancels the dialog when its button is pressed, without applying the shared preference editor.
 */
package biz.teltaren.catalogbase;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
