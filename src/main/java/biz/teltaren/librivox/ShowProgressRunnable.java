/*
 * Shows an indeterminate, cancelable loading dialog, but only when activity.progressDialog is
 * null. Cancelling it runs ProgressCancelListener, which cancels the activity's pending task.
 */
package biz.teltaren.librivox;

import android.app.ProgressDialog;

import biz.teltaren.librivox.resources.StringIds;

class ShowProgressRunnable implements Runnable {

  final BookTabsActivity activity;

  ShowProgressRunnable(BookTabsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    if (activity.progressDialog == null) {
      activity.progressDialog = ProgressDialog.show(activity, activity.getString(StringIds.loading_book),
              activity.getString(StringIds.please_wait), true, true,
              new ProgressCancelListener(this));
    }
  }
}
