package biz.teltaren.librivox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaDescriptionCompat;

import biz.teltaren.librivox.support.CallerValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * The media library that car and other media browsers show: the starred, recent and top books,
 * played through the player service's media session.
 */
public class LibriVoxMediaBrowserService extends MediaBrowserServiceCompat {

    LocalAudioService audioService;
    private MediaServiceConnection connection;
    private CallerValidator callerValidator;

    @Override
    public void onCreate() {
        super.onCreate();
        callerValidator = new CallerValidator(this);
        // The player's session token is handed on once the player is bound.
        connection = new MediaServiceConnection(this);
        bindService(new Intent(this, LocalAudioService.class), connection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        unbindService(connection);
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        if (!callerValidator.isCallerAllowed(this, clientPackageName, clientUid)) {
            return null;
        }
        return new BrowserRoot("__ROOT__", null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        if ("__ROOT__".equals(parentId)) {
            List<MediaBrowserCompat.MediaItem> folders = new ArrayList<>();
            folders.add(folder("__FAVORITES__", R.string.starred));
            folders.add(folder("__RECENT__", R.string.recent));
            folders.add(folder("__TOP__", R.string.top));
            result.sendResult(folders);
        } else {
            // The books come from the database or the server, off the main thread.
            result.detach();
            new LoadChildrenTask(this, parentId, result).execute();
        }
    }

    private MediaBrowserCompat.MediaItem folder(String mediaId, int title) {
        return new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                .setMediaId(mediaId).setTitle(getString(title)).build(),
                MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }
}
