/*
 * Connects the media browser service to the local audio service. On connect it stores the service
 * taken from the binder and adopts that service's session token; on disconnect it clears the
 * reference.
 */
package biz.teltaren.librivox;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles service connections for internal LibriVoxMediaBrowserService player
 */
class MediaServiceConnection implements ServiceConnection {
    final LibriVoxMediaBrowserService service;

    MediaServiceConnection(LibriVoxMediaBrowserService service) {
        this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder serviceBinder)
    {
        // The cast assumes the bound service returns a LocalBinder; any other binder type throws
        // ClassCastException.
        service.audioService =
                ((LocalBinder)serviceBinder).getService();

        // Must follow the assignment above, since the token is read from audioService.
        service.setSessionToken(service.audioService.getSessionToken());
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName)
    {
        // service has crashed, drop the reference
        service.audioService = null;
    }
}
