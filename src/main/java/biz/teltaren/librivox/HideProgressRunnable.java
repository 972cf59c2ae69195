/*
 * Closes the loading dialog and optionally reports a load error to the user.
 */
package biz.teltaren.librivox;

import biz.teltaren.librivox.resources.StringIds;

class HideProgressRunnable implements Runnable {

  final BookTabsActivity activity;
  final boolean showError;

  HideProgressRunnable(BookTabsActivity activity, boolean showError) {
    this.activity = activity;
    this.showError = showError;
  }

  @Override
  public void run() {
    // The dialog is dismissed only while the activity is resumed and the dialog is still showing.
    if (activity.resumed) {
      if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
        activity.progressDialog.dismiss();
      }
    }
    if (showError) {
      activity.showError(activity.getString(StringIds.load_error));
    }
    // Cleared in every case, even when nothing was dismissed, so the null check in
    // ShowProgressRunnable shows a new dialog next time.
    activity.progressDialog = null;
  }
}
