/*
 * Drives the player service through its notification actions, the media button receiver, the audio
 * focus listener, the noisy-audio broadcast and the volume broadcasts. Before each test, book 101
 * starts playing from chapter 1. Every source is given a 60000 ms duration with 500 ms of
 * preparation, and the tests advance the clock so that preparation ends and positions move.
 * Position checks allow 300 ms either way for time played between steps.
 */
package biz.teltaren.librivox;

import static biz.teltaren.librivox.ListenTest.advance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.LoudnessEnhancer;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The player's other controls: its notification, media buttons, audio focus, unplugged headphones
 * and volume normalization.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {
    @Rule
    public ServerRule server = new ServerRule();

    private final Context app = RuntimeEnvironment.getApplication();
    private LocalAudioService player;

    @Before
    public void playFirstChapter() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 500));
        player = server.player;
        ListenTest.play(ListenTest.open(101), server);
        assertTrue(player.isPlaying());
    }

    /** Sends a notification action's intent as the system does when it is tapped. */
    private void tap(Notification.Action action) throws Exception {
        // Sending the pending intent only queues the service start, so the rule then starts the
        // queued services and the player handles the action before anything is asserted.
        action.actionIntent.send();
        server.startServices();
    }

    @Test
    public void notificationActions() throws Exception {
        Notification notification = shadowOf(player).getLastForegroundNotification();
        assertEquals("The Lighthouse at Gull Point",
                notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The Keeper's Letter", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent content = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("biz.teltaren.librivox.SHOW_PLAY", content.getAction());
        assertEquals(101, content.getIntExtra("lvid", 0));

        // Rewind 10 s, pause, forward 30 s
        assertEquals(3, notification.actions.length);
        // From 20000 ms, rewinding 10 s gives 10000 ms, and a later 30 s forward gives 40000 ms.
        player.seekTo(20000);
        tap(notification.actions[0]);
        assertEquals(10000, player.getCurrentPosition(), 300);
        assertEquals(app.getString(R.string.pause), notification.actions[1].title);
        tap(notification.actions[1]);
        assertFalse(player.isPlaying());
        // Forward works while paused: 10000 + 30000 = 40000 ms.
        tap(notification.actions[2]);
        assertEquals(40000, player.getCurrentPosition(), 300);
        // The paused player's notification offers play
        assertEquals(app.getString(R.string.play),
                shadowOf(player).getLastForegroundNotification().actions[1].title);
        // The earlier notification's middle action, tapped again, resumes play, so that one action
        // toggles between pause and play.
        tap(notification.actions[1]);
        assertTrue(player.isPlaying());
    }

    /** A media button as the system hands it to the app's media button receiver. */
    private void press(int keyCode) {
        // Only a key-down event is sent, and the receiver is called directly rather than through
        // the system.
        new RemoteControlReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void mediaButtonsAudioFocusAndUnpluggedHeadphones() {
        // While playing, the headset hook pauses.
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertFalse(player.isPlaying());
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(player.isPlaying());
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        advance(1000);
        // Skipping loads the next chapter, so the advance lets its 500 ms preparation finish
        // before the check.
        assertEquals(2, player.getCurrentChapter().getChapterId());
        assertTrue(player.isPlaying());
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        advance(1000);
        assertEquals(1, player.getCurrentChapter().getChapterId());

        // A call takes the audio focus: the player pauses, steps back 1.5 s, and goes on after it
        advance(5000);
        // After 5000 ms more, the position is far enough in that stepping back 1.5 s stays inside
        // the chapter, for example 6000 giving 4500.
        int position = player.getCurrentPosition();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        ShadowLooper.idleMainLooper();
        assertFalse(player.isPlaying());
        assertEquals(position - 1500, player.getCurrentPosition(), 300);
        // Regaining focus resumes play with no looper idle needed.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.isPlaying());

        // Headphones are unplugged
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        ShadowLooper.idleMainLooper();
        assertFalse(player.isPlaying());
    }

    /** The player's loudness enhancer, which the device's effect would apply. */
    private LoudnessEnhancer enhancer() throws Exception {
        // The private field is read by reflection; it holds null once normalization is turned off.
        Field field = LocalAudioService.class.getDeclaredField("loudnessEnhancer");
        field.setAccessible(true);
        return (LoudnessEnhancer) field.get(player);
    }

    @Test
    public void volumeNormalizationFollowsTheSettings() throws Exception {
        // The next chapter starts normalized: the stored gain less the chapter's own adjustment,
        // which is -250 for chapters without one
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        advance(1000);
        // The target gain is 250 here, so the stored gain must be 0: 0 − (−250) = 250.
        assertEquals(250, enhancer().getTargetGain(), 0.5);

        // The settings change the level, then turn normalization off
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        // Level 300 with the same adjustment gives a target of 300 − (−250) = 550.
        broadcasts.sendBroadcast(new Intent("biz.teltaren.librivox.VOLUME_BOOST").putExtra("vol", 300));
        ShadowLooper.idleMainLooper();
        assertEquals(550, enhancer().getTargetGain(), 0.5);
        broadcasts.sendBroadcast(new Intent("biz.teltaren.librivox.VOLUME_BOOST_DISABLE"));
        ShadowLooper.idleMainLooper();
        // Turning normalization off drops the enhancer, leaving the field null.
        assertNull(enhancer());
    }
}
