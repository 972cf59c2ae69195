/*
 * Button handler that only cancels its dialog; onClick never uses the stored book.
 */
package biz.teltaren.librivox.book;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final BookBase book;

    CancelClickListener(BookBase book) {
        this.book = book;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
