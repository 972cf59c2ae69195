/*
 * When the progress dialog is cancelled, calls cancel(true) on the activity's pendingTask if one
 * is set. It reaches the activity through the ShowProgressRunnable that created it.
 */
package biz.teltaren.librivox;

import android.content.DialogInterface;

class ProgressCancelListener implements DialogInterface.OnCancelListener {

  final ShowProgressRunnable owner;

  ProgressCancelListener(ShowProgressRunnable r) {
    owner = r;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    if (owner.activity.pendingTask != null) {
      owner.activity.pendingTask.cancel(true);
    }
  }
}
