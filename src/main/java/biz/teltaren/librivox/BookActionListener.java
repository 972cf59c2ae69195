/*
 * Dialog click handler that cancels the current book's downloads, whatever button id it receives.
 */
package biz.teltaren.librivox;

import android.content.DialogInterface;

class BookActionListener implements DialogInterface.OnClickListener {

  final BookTabsActivity activity;

  BookActionListener(BookTabsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int id) {
    activity.book.cancelDownloads();
  }
}
