/*
 * Dialog click handler that cancels the dialog, which also runs any cancel listener set on it.
 */
package biz.teltaren.librivox;

import android.content.DialogInterface;

class CancelButtonListener implements DialogInterface.OnClickListener {

  final BookTabsActivity activity;

  CancelButtonListener(BookTabsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
  }
}
