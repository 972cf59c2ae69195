/*
 * Routes broadcasts into the catalog by their action string. Playback-state actions refresh the
 * now-playing area, and error and completion call onError. Star, refresh and download actions make
 * the adapter redraw its rows, and any other action is only logged as a warning.
 */
package biz.teltaren.librivox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class NotificationReceiver extends BroadcastReceiver {
    final CatalogActivity catalog;

    NotificationReceiver(CatalogActivity catalog) {
        this.catalog = catalog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // Switching on a String throws NullPointerException when the intent has no action, so
        // every intent delivered here must carry one.
        switch (action) {
            case "biz.teltaren.librivox.SERVICE_CONNECTED_NOTIFICATION":
            case "biz.teltaren.librivox.CHAPTER_NOTIFICATION":
            case "biz.teltaren.librivox.PAUSE_NOTIFICATION":
                catalog.updateNowPlaying();
                break;
            case "biz.teltaren.librivox.ERROR":
            case "biz.teltaren.librivox.COMPLETED":
                catalog.onError();
                break;
            case "biz.teltaren.librivox.STAR_NOTIFICATION":
            case "biz.teltaren.librivox.REFRESH_NOTIFICATION":
            case "biz.teltaren.librivox.dl.DOWNLOAD_NOTIFICATION":
                catalog.adapter.notifyDataSetChanged();
                break;
            default:
                Log.w("LibriVox", "Unexpected broadcast action: " + action);
                break;
        }
    }
};
