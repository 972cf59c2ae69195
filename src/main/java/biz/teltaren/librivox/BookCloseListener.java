/*
 * Dialog click handler that starts the book's network-checked download and then finishes the
 * activity.
 */
package biz.teltaren.librivox;

import android.content.DialogInterface;

class BookCloseListener implements DialogInterface.OnClickListener {

  final BookTabsActivity activity;

  BookCloseListener(BookTabsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.book.checkNetworkAndDownload(activity);
    activity.finish();
  }
}
