package biz.teltaren.catalogbase;

import android.app.Dialog;
import android.view.View;

/**
 * Dismiss a Dialog when a click occurs on a close button
 */
class DismissDialogListener implements View.OnClickListener {

    final CatalogDetailsActivity activity;
    final Dialog dialog;

    DismissDialogListener(final CatalogDetailsActivity activity, final Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        // The activity reference is stored but not used for the dismissal.
        dialog.dismiss();
    }
}
