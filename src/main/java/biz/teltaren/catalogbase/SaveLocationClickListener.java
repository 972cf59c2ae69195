/*
 * Applies the preference edits staged by LocationChoiceListener when OK is pressed, then closes
 * the dialog. apply writes them to disk asynchronously.
 */
package biz.teltaren.catalogbase;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class SaveLocationClickListener implements DialogInterface.OnClickListener {
    final SharedPreferences.Editor editor;

    SaveLocationClickListener(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        editor.apply();
        dialog.dismiss();
    }
}
