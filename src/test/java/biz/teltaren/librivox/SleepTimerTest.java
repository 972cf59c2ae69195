/*
 * Robolectric tests that drive the book screen's sleep timer through its menu dialog and check the
 * result as the test's clock moves forward. sleepAfter is the shared setup: it fixes the media
 * length for every source, opens book 101, starts playback through the ServerRule, fills the
 * dialog and confirms it. Each test then moves time with ListenTest.advance and checks the
 * countdown view, the player held by the rule and, in the chapter-end case, the bookmark stored
 * for the book.
 */
package biz.teltaren.librivox;

import static biz.teltaren.librivox.ListenTest.advance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import biz.teltaren.librivox.book.BookBase;
import biz.teltaren.librivox.book.Bookmark;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * The sleep timer from the book menu: its countdown, the shake that extends it, the fade and the
 * stop at a chapter's end.
 */
@RunWith(RobolectricTestRunner.class)
// The app's own clock reads follow the test's clock
@Config(instrumentedPackages = "biz.teltaren.librivox")
public class SleepTimerTest {
    /**
     * Both tests read playing state, volume and the current chapter from this rule's player field.
     */
    @Rule
    public ServerRule server = new ServerRule();

    private final Context app = RuntimeEnvironment.getApplication();

    /** Plays a book whose chapters last the given time, and sets the sleep dialog's choice. */
    private BookTabsActivity sleepAfter(int chapterLength, int minutes, boolean chapterEnd) {
        // Every data source the shadow player gets reports chapterLength ms as its duration and
        // 500 ms to prepare, so each test sets the chapter length it needs.
        ShadowMediaPlayer.setMediaInfoProvider(
                source -> new ShadowMediaPlayer.MediaInfo(chapterLength, 500));
        BookTabsActivity book = ListenTest.open(101);
        ListenTest.play(book, server);
        shadowOf(book).clickMenuItem(R.id.menu_sleep);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker time = (TimePicker) dialog.findViewById(R.id.time_picker);
        // The hour is zero, so the timer length is the minutes alone; stopsAtTheChapterEnd passes
        // zero minutes and relies on the chapter-end box.
        time.setCurrentHour(0);
        time.setCurrentMinute(minutes);
        if (chapterEnd) {
            dialog.findViewById(R.id.chapter_check_box).performClick();
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive click posted, so the timer, toast and countdown exist before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
        return book;
    }

    @Test
    public void countsDownExtendsOnAShakeAndFadesOut() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // One-hour chapters, so no chapter ends inside the one-minute timer or its ten-minute
        // extension.
        BookTabsActivity book = sleepAfter(3600000, 1, false);
        assertEquals(app.getString(R.string.shake_to_extend), ShadowToast.getTextOfLatestToast());
        TextView countdown = (TextView) book.findViewById(R.id.sleepTime);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals("1:00", countdown.getText().toString());
        // Twenty seconds pass: 1:00 minus 0:20 leaves 0:40.
        advance(20000);
        assertEquals("0:40", countdown.getText().toString());

        // A shake adds ten minutes
        for (int sample = 0; sample < 8; sample++) {
            // Eight samples with 20 on each axis, 50,000,000 ns (50 ms) apart; each has a
            // magnitude of about 34.6, well above gravity's 9.8.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {20, 20, 20})
                    .setTimestamp(sample * 50000000L).build());
        }
        ShadowLooper.idleMainLooper();
        // 0:40 left plus ten minutes gives 10:40, so only the leading "10:" is checked.
        assertTrue(countdown.getText().toString().startsWith("10:"));

        // At the end the volume fades in 0.05 steps, then the player pauses at full volume
        advance(640000);
        // 640,000 ms is the 10:40 just shown, so the countdown has run out but playback goes on
        // while the fade runs.
        assertTrue(server.player.isPlaying());
        advance(1000);
        ShadowMediaPlayer player = shadowOf(server.player.mediaPlayer);
        // One second into the fade the volume is near 0.75; the 0.06 tolerance allows about one
        // step either way.
        assertEquals(0.75, player.getLeftVolume(), 0.06);
        advance(4000);
        assertFalse(server.player.isPlaying());
        assertEquals(1, player.getLeftVolume(), 0.001);
        assertEquals(View.INVISIBLE, countdown.getVisibility());
        // Once the timer ends, the shake detector is no longer registered with the sensor manager.
        assertFalse(shadowOf(sensors).hasListener(server.player.shakeDetector));
    }

    @Test
    public void stopsAtTheChapterEnd() {
        // One-minute chapters, zero minutes and the chapter-end box ticked, so only the end of
        // chapter 1 can stop playback.
        BookTabsActivity book = sleepAfter(60000, 0, true);
        assertEquals(View.VISIBLE, book.findViewById(R.id.sleepTime).getVisibility());
        // This first minute reaches the end of chapter 1.
        advance(60000);
        // The next chapter does not start
        advance(60000);
        assertFalse(server.player.isPlaying());
        // The player has moved on to chapter 2 even though it is stopped.
        assertEquals(2, server.player.getCurrentChapter().getChapterId());
        assertEquals(View.INVISIBLE, book.findViewById(R.id.sleepTime).getVisibility());
        // The book resumes at the start of chapter 2, not at the end of chapter 1
        assertTrue(ServerRule.waitFor(ServerRule::backgroundIdle));
        // The bookmark is read only after background work has gone idle, as the waitFor assertion
        // above requires.
        Bookmark resume = BookBase.forId(101, app).getCurrentBookmark();
        assertEquals(2, resume.getChapter());
        assertEquals(0, resume.getPosition());
    }
}
