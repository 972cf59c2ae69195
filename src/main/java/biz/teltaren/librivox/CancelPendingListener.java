/*
 * Cancels the dialog and clears the activity's sleepDialog field, the same field
 * SleepTimerListener clears after a timer is saved.
 */
package biz.teltaren.librivox;

import android.content.DialogInterface;

class CancelPendingListener implements DialogInterface.OnClickListener {

  final BookTabsActivity activity;

  CancelPendingListener(BookTabsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int whichButton) {
    dialog.cancel();
    activity.sleepDialog = null;
  }
}
