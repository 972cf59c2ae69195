/*
 * Broadcast receiver that routes media-button presses and the app's two volume-boost actions to
 * LocalAudioService; any other action is only logged.
 */
package biz.teltaren.librivox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class MediaEventReceiver extends BroadcastReceiver {
    final LocalAudioService service;

    MediaEventReceiver(LocalAudioService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case Intent.ACTION_MEDIA_BUTTON:
                service.handleMediaButton(intent);
                break;
            case "biz.teltaren.librivox.VOLUME_BOOST":
                // A missing "vol" extra gives a gain of 0, which is still passed on as a value,
                // whereas the disable action passes null.
                Integer gain = intent.getIntExtra("vol", 0);
                service.setLoudnessGain(gain);
                break;
            case "biz.teltaren.librivox.VOLUME_BOOST_DISABLE":
                service.setLoudnessGain(null);
                break;
            default:
                Log.w("LibriVox-AudioService", "Unsupported broadcast action: " + intent.getAction());
        }
    }
}
