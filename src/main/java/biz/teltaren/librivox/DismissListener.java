/*
 * Closes the dialog with dismiss rather than cancel, so a cancel listener on it does not run.
 */
package biz.teltaren.librivox;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {

  final BookTabsActivity activity;

  DismissListener(BookTabsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
