/*
 * Closes the list dialog from its cancel button without storing anything that was typed.
 */
package biz.teltaren.catalogbase;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final ListEditDialogFragment dialog;

    DismissClickListener(ListEditDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
