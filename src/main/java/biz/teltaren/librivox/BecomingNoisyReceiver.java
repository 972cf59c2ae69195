package biz.teltaren.librivox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Pauses the audio service when headphones are unplugged and passes media buttons on to it.
 */
class BecomingNoisyReceiver extends BroadcastReceiver {
    final LocalAudioService service;

    BecomingNoisyReceiver(LocalAudioService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            service.pause();
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            service.handleMediaButton(intent);
        }
    }
}
