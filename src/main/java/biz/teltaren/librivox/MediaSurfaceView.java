/*
 * Surface that shows the bound audio service's video output and lets a MediaController drive it.
 * The surface callbacks attach its holder to the service when the service is bound and detach it
 * on destroy, while every MediaPlayerControl method forwards to host.activity.audioService. Unlike
 * the surface callbacks, those forwarding methods do not check for a bound service and assume one
 * is present.
 */
package biz.teltaren.librivox;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

class MediaSurfaceView extends SurfaceView implements SurfaceHolder.Callback, MediaController.MediaPlayerControl {
    final ListenFragment host;
    /**
     * Optional; until setController is called, touches are not consumed and nothing is hidden on
     * destroy.
     */
    private MediaController controller;

    public void setController(MediaController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims the touch, so the rest of the gesture is delivered to this view
        // too.
        if (controller != null) {
            controller.show();
            return true;
        } else {
            return false;
        }
    }

    public MediaSurfaceView(ListenFragment host, Context context) {
        super(context);
        this.host = host;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (host.activity.audioService != null) {
            host.activity.audioService.setDisplay(holder);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (host.activity.audioService != null) {
            host.activity.audioService.setDisplay(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (controller != null) {
            controller.hide();
        }
        if (host.activity.audioService != null) {
            // Passes null so the service drops the holder of the destroyed surface.
            host.activity.audioService.setDisplay(null);
        }
    }

    @Override
    public boolean canPause() {
        // Pause and both seek directions are always offered to the controller.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getBufferPercentage() {
        return host.activity.audioService.getBufferPercent();
    }

    @Override
    public int getCurrentPosition() {
        return host.activity.audioService.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return host.activity.audioService.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return host.activity.audioService.isPlaying();
    }

    @Override
    public void pause() {
        host.activity.audioService.pause();

    }

    @Override
    public void seekTo(int pos) {
        host.activity.audioService.seekTo(pos);
    }

    @Override
    public void start() {
        host.activity.audioService.play();
    }

    @Override
    public int getAudioSessionId() {
        return host.activity.audioService.getAudioSessionId();
    }
}
