/*
 * Dialog button listener whose click only cancels the dialog it belongs to; DialogInterface.cancel
 * also fires any cancel listener set on that dialog.
 */
package biz.teltaren.librivox;

import android.content.DialogInterface;

class DismissDialogClickListener2 implements DialogInterface.OnClickListener {
    final BookTabsActivity activity;

    DismissDialogClickListener2(BookTabsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
