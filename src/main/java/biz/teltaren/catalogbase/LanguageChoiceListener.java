/*
 * Keeps the shared selected set in step with the language dialog's checkboxes, adding or removing
 * one display name per click.
 */
package biz.teltaren.catalogbase;

import android.content.DialogInterface;

import java.util.Set;

class LanguageChoiceListener implements android.content.DialogInterface.OnMultiChoiceClickListener {
    final LanguageChooser dialog;
    final Set selected;

    LanguageChoiceListener(LanguageChooser languageChooser, Set selected) {
        this.dialog = languageChooser;
        this.selected = selected;
    }

    @Override
    public void onClick(DialogInterface di, int which, boolean isChecked) {
        if (isChecked) {
            // which indexes languageNames after createDialog sorted it, matching the order the
            // items were shown in.
            selected.add(dialog.languageNames[which]);
        } else {
            if (selected.contains(dialog.languageNames[which]))
                selected.remove(dialog.languageNames[which]);
        }
    }
}
