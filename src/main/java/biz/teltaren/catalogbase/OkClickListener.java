/*
 * Copies the typed name and the public flag into the dialog's catalog, then saves. A public list
 * is saved only when the application's runWhenReady runs DismissRunnable; a private one is saved
 * immediately.
 */
package biz.teltaren.catalogbase;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

class OkClickListener implements View.OnClickListener {
    final ListEditDialogFragment dialog;
    final EditText nameField;
    final CheckBox publicCheckBox;

    OkClickListener(ListEditDialogFragment dialog, EditText nameField, CheckBox publicCheckBox) {
        this.dialog = dialog;
        this.nameField = nameField;
        this.publicCheckBox = publicCheckBox;
    }

    @Override
    public void onClick(View v) {
        // The name text is stored through setId.
        dialog.catalog.setId(nameField.getText().toString());
        dialog.catalog.setFavorite(publicCheckBox.isChecked());
        if (publicCheckBox.isChecked()) {
            CatalogApplication.getInstance().runWhenReady(dialog.getActivity(), new DismissRunnable(this));
        } else {
            dialog.saveChanges();
        }
    }

}
