/*
 * Positive handler of the no-Wi-Fi question: starts the download with its toast using the captured
 * context, then closes the dialog.
 */
package biz.teltaren.librivox.book;

import android.content.Context;
import android.content.DialogInterface;

class NoWifiClickListener implements DialogInterface.OnClickListener {
    final BookBase book;
    final Context context;

    NoWifiClickListener(BookBase book, Context context) {
        this.book = book;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        book.startDownloadWithMessage(context);
        dialog.cancel();
    }
}
