/*
 * Finishes the owning activity on any button click, with no extra handling of the dialog.
 */
package biz.teltaren.librivox;

import android.content.DialogInterface;

class ExitListener implements DialogInterface.OnClickListener {

  final BookTabsActivity activity;

  ExitListener(BookTabsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.finish();
  }
}
