/*
 * Fades playback out, then pauses. Each run lowers the volume by 0.05 and reposts itself after 200
 * ms, roughly 20 steps or four seconds from full volume; at 0 or below it pauses, restores full
 * volume for the next play and stops the shake detector.
 */
package biz.teltaren.librivox;

class VolumeFader implements Runnable {
    final LocalAudioService service;

    VolumeFader(LocalAudioService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.volume > 0.0f) {
            // If the player is gone mid-fade, the fade stops here without pausing or restoring the
            // volume.
            if (service.mediaPlayer != null) {
                service.volume -= 0.05;
                service.mediaPlayer.setVolume(service.volume, service.volume);
                service.handler.postDelayed(this, 200L);
            }
        } else {
            service.pause();
            service.volume = 1.0f;
            if (service.mediaPlayer != null) {
                service.mediaPlayer.setVolume(service.volume, service.volume);
            }
            service.shakeDetector.stop();
        }
    }
}
