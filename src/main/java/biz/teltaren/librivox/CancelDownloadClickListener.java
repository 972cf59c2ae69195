package biz.teltaren.librivox;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;
import biz.teltaren.librivox.resources.StringIds;

/**
 * Confirm button of a dialog that cancels the current book's downloads.
 */
class CancelDownloadClickListener implements DialogInterface.OnClickListener {
    final BookTabsActivity activity;

    CancelDownloadClickListener(BookTabsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The cancel request is broadcast before the book's queued chapters are unmarked, and the
        // notification broadcast comes after, so listeners refresh once the state has changed.
        Intent i = new Intent("biz.teltaren.librivox.dl.CANCEL_REQUEST");
        activity.localBroadcastManager.sendBroadcast(i);
        activity.book.clearDownloadMarks();
        Intent notifyIntent = new Intent("biz.teltaren.librivox.dl.DOWNLOAD_NOTIFICATION");
        activity.localBroadcastManager.sendBroadcast(notifyIntent);
        Toast.makeText(activity, StringIds.download_cancelled,
                Toast.LENGTH_SHORT).show();
    }
}
