/*
 * Handles the OK button of the remove-downloads dialog: it opens the book database, clears the
 * downloads, closes the database, then confirms with a short toast.
 */
package biz.teltaren.librivox;

import android.content.DialogInterface;
import android.widget.Toast;

import biz.teltaren.librivox.book.BookDatabase;

/**
 * Deletes every downloaded chapter file and marks all books as not downloaded.
 */
class RemoveDownloadsClickListener implements DialogInterface.OnClickListener {
    final SettingsFragment fragment;

    RemoveDownloadsClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BookDatabase database = new BookDatabase(fragment.activity).open();
        // The finally closes the database even if clearing throws; the exception still propagates,
        // so no toast is shown then.
        try {
            database.clearDownloads();
        } finally {
            database.close();
        }
        Toast.makeText(fragment.activity, R.string.deleted_text, Toast.LENGTH_SHORT).show();
    }
}
