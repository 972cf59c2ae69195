/*
 * Refreshes the activity's grid when star, refresh or download broadcasts arrive. A download while
 * type 11 is shown, or a star while type 0 is shown, resets the adapter; any other of the three
 * actions only redraws it. For example, a star broadcast while type 11 is shown falls to the last
 * branch and calls notifyDataSetChanged.
 */
package biz.teltaren.catalogbase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NotificationReceiver extends BroadcastReceiver {
    final CatalogDetailsActivity activity;

    NotificationReceiver(CatalogDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before the first catalog is selected are ignored.
        if (activity.catalogAdapter == null)
            return;
        String action = intent.getAction();
        if ("biz.teltaren.librivox.dl.DOWNLOAD_NOTIFICATION".equals(action) &&
                activity.catalogQuery.getType() == 11) {
            activity.catalogAdapter.reset();
        }
        else if("biz.teltaren.librivox.STAR_NOTIFICATION".equals(action) &&
                activity.catalogQuery.getType() == 0) {
            activity.catalogAdapter.reset();
        }
        else if("biz.teltaren.librivox.STAR_NOTIFICATION".equals(action) ||
                "biz.teltaren.librivox.REFRESH_NOTIFICATION".equals(action) ||
                "biz.teltaren.librivox.dl.DOWNLOAD_NOTIFICATION".equals(action))
            activity.catalogAdapter.notifyDataSetChanged();
    }
}
