/*
 * Cancels the dialog on any button click, so that its cancel listener, if set, runs.
 */
package biz.teltaren.librivox;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {

  final BookTabsActivity activity;

  CancelListener(BookTabsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int whichButton) {
    dialog.cancel();
  }
}
