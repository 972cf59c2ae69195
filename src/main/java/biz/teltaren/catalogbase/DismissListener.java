/*
 * Cancel handler for the language dialog; the onClick parameter shadows the field, so the
 * DialogInterface passed in is what gets dismissed.
 */
package biz.teltaren.catalogbase;

import android.content.DialogInterface;

class DismissListener implements android.content.DialogInterface.OnClickListener {
    final LanguageChooser dialog;

    DismissListener(LanguageChooser languageChooser) {
        dialog = languageChooser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
