/*
 * Dialog button handler that only cancels its dialog, ignoring which button was pressed.
 */
package biz.teltaren.librivox;

import android.content.DialogInterface;

class NoOpCancelListener implements DialogInterface.OnClickListener {

    final BaseLibriVoxActivity owner;

    NoOpCancelListener(BaseLibriVoxActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancelling also fires the dialog's cancel listener, if one is set.
        dialog.cancel();
    }

}
