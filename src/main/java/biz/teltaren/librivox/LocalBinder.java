/*
 * Binder handed to in-process clients on bind so they can reach the LocalAudioService instance
 * directly.
 */
package biz.teltaren.librivox;

import android.os.Binder;

public class LocalBinder extends Binder {
    final LocalAudioService service;

    public LocalBinder(LocalAudioService service) {
        this.service = service;
    }

    public LocalAudioService getService() {
        return service;
    }
}
