/*
 * Receives broadcasts for the book tabs activity and updates it according to the action string;
 * actions it does not list are ignored.
 */
package biz.teltaren.librivox;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlaybackReceiver extends BroadcastReceiver {

  final BookTabsActivity activity;

  PlaybackReceiver(BookTabsActivity a) {
    activity = a;
  }

  @Override
  @SuppressLint("NewApi")
  public void onReceive(Context context, Intent intent) {
    switch (intent.getAction()) {
      // A download or star notification invalidates the book's cached status and then forces the
      // options menu to be rebuilt.
      case "biz.teltaren.librivox.dl.DOWNLOAD_NOTIFICATION":
      case "biz.teltaren.librivox.STAR_NOTIFICATION":
        activity.book.resetCachedStatus();
        activity.invalidateOptionsMenu();
        break;
      // Buffering start only asks the activity to refresh its menu on the UI thread.
      case "biz.teltaren.librivox.BUFFERING_START":
        activity.refreshMenuOnUiThread();
        break;
      case "biz.teltaren.librivox.BUFFERING_STOP":
        // The error flag defaults to false when the extra is absent and is passed to
        // setLoadingIndicator.
        boolean e = intent.getBooleanExtra("biz.teltaren.librivox.ERROR", false);
        activity.setLoadingIndicator(e);
        break;
    }
  }
}
