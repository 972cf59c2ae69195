/*
 * Any click finishes the owning activity; the dialog and the button id are not used.
 */
package biz.teltaren.librivox;

import android.content.DialogInterface;

class FinishActivityListener implements DialogInterface.OnClickListener {

  final BookTabsActivity activity;

  FinishActivityListener(BookTabsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.finish();
  }
}
