/*
 * Tests wake-up alarms end to end under Robolectric: rows written with BookDatabase, the
 * AlarmActivity screen that lists and edits them, the system alarm read through
 * ShadowAlarmManager, and AlarmReceiver, which after each broadcast schedules the next enabled
 * alarm. Alarm times are milliseconds after local midnight, so the zone is set to UTC around each
 * test and expected trigger times are worked out as now plus an offset modulo a day. The screen
 * schedules the system alarm only when paused, so tests pause it before reading the schedule.
 */
package biz.teltaren.librivox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import biz.teltaren.librivox.book.BookDatabase;

/**
 * Wake-up alarms: the alarm screen, the system alarm it sets, and the receiver that plays the book.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /**
     * One hour in milliseconds; DAY is 86,400,000.
     */
    static final long HOUR = 3600000;
    static final long DAY = 24 * HOUR;

    @Rule
    public ServerRule server = new ServerRule();

    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's shadow of the system AlarmManager records scheduled alarms so tests can read
     * and fire them.
     */
    final ShadowAlarmManager alarmManager = shadowOf(context.getSystemService(AlarmManager.class));
    private TimeZone zone;

    @Before
    public void noSummerTime() {
        // Alarm times are kept from local midnight; a day of this zone is always 24 hours long
        zone = TimeZone.getDefault();
        // Runs before each test; restoreZone puts the old zone back so other classes see it
        // unchanged.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void alarmSetFromSettingsOpensTheBookAndPlaysIt() {
        // The book was played last, in its second chapter
        assertEquals(3, new BookCatalog(context).loadBookDetails(101));
        // Saves chapter 2 at position 500 for book 101, which the play intent later carries as
        // chid 2.
        BookDatabase database = new BookDatabase(context).open();
        database.saveCurrentPosition(101, 2, 500);
        database.close();

        // The settings screen's alarms entry names the screen and no book
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Clicks the settings entry keyed "alarms"; the started intent opens the alarm screen
        // without a book.
        SettingsTest.click(settings.settings(), "alarms");
        Intent entry = shadowOf(settings).getNextStartedActivity();
        ActivityController<AlarmActivity> screen = Robolectric.buildActivity(AlarmActivity.class, entry)
                .setup();
        AlarmActivity alarms = screen.get();
        assertFalse(alarms.isFinishing());
        assertEquals(View.VISIBLE, alarms.findViewById(R.id.empty_message).getVisibility());
        alarms.findViewById(R.id.add).performClick();
        Calendar inAnHour = Calendar.getInstance();
        // Adds an hour to the current time; the picker keeps only its hour and minute, so seconds
        // are dropped.
        inAnHour.add(Calendar.HOUR_OF_DAY, 1);
        // Returns the dialog the add button opened.
        Dialog dialog = ManagedDialogs.show(alarms);
        TimePicker picker = (TimePicker) dialog.findViewById(R.id.alarm_time);
        picker.setHour(inAnHour.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(inAnHour.get(Calendar.MINUTE));
        dialog.findViewById(R.id.ok).performClick();
        ListView list = alarms.getListView();
        // Builds the first row through the adapter, so no layout pass is needed.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("The Lighthouse at Gull Point", ((TextView) row.findViewById(R.id.book_name)).getText());
        assertEquals(View.GONE, alarms.findViewById(R.id.empty_message).getVisibility());

        // Leaving the screen sets the system alarm, to the minute
        screen.pause();
        ShadowAlarmManager.ScheduledAlarm alarm = alarmManager.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        long wait = alarm.triggerAtTime - System.currentTimeMillis();
        // Seconds are dropped, so the alarm can come up to a minute early: at 10:15:42 it is set
        // for 11:15:00 and wait is 3,600,000 minus 42,000; the window from an hour less 61 seconds
        // to one hour covers any seconds value and a little run time.
        assertTrue(wait > HOUR - 61000 && wait <= HOUR);

        // It goes off: the home screen opens the book, which plays where it was left
        alarmManager.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        Intent wake = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LibriVoxActivity.class.getName(), wake.getComponent().getClassName());
        LibriVoxActivity home = Robolectric.buildActivity(LibriVoxActivity.class, wake).setup().get();
        ShadowLooper.idleMainLooper();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(BookTabsActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(BookTabsActivity.class, open).setup();
        Intent play = null;
        for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            // Keeps the last started service that carries an lvid extra and skips the others.
            play = started.hasExtra("lvid") ? started : play;
        }
        assertEquals(LocalAudioService.class.getName(), play.getComponent().getClassName());
        assertEquals(101, play.getIntExtra("lvid", 0));
        assertEquals(2, play.getIntExtra("chid", 0));
        // The receiver set the alarm again
        assertEquals(1, alarmManager.getScheduledAlarms().size());
    }

    @Test
    public void receiverSetsTheNextEnabledAlarm() {
        long now = System.currentTimeMillis();
        // A day count from the epoch in UTC, which matches local midnight because the zone is UTC.
        long sinceMidnight = now % DAY;
        BookDatabase database = new BookDatabase(context).open();
        // Keeps the row id to update this alarm later. With now at 10:00, book 101 rings at 12:00,
        // book 102 at 09:00, already past so tomorrow, 23 hours away, and book 103 at 11:00 but
        // switched off.
        long first = database.setAlarm(101, (sinceMidnight + 2 * HOUR) % DAY, 1);
        // Its time has passed today, so it rings tomorrow
        database.setAlarm(102, (sinceMidnight + DAY - HOUR) % DAY, 1);
        // Sooner, but switched off
        database.setAlarm(103, (sinceMidnight + HOUR) % DAY, 0);

        ring(now + 2 * HOUR, 101);
        // Switches off 101, so the next enabled alarm is 102's, 23 hours from now.
        database.updateAlarm(first, 101, (sinceMidnight + 2 * HOUR) % DAY, 0);
        ring(now + 23 * HOUR, 102);
        database.close();
    }

    /**
     * Sends the alarm broadcast, then checks the alarm that the receiver sets in its place.
     */
    private void ring(long expected, int lvid) {
        // The broadcast always carries book 101; the lvid parameter is only the book the
        // rescheduled alarm is expected to carry.
        context.sendBroadcast(new Intent(context, AlarmReceiver.class).setAction("alarm")
                .putExtra("lvid", 101));
        ShadowLooper.idleMainLooper();
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarmManager.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // Allows ten seconds for the time that passed since now was read.
        assertTrue(Math.abs(scheduled.get(0).triggerAtTime - expected) < 10000);
        // Reads the book from the intent saved in the alarm's pending intent.
        assertEquals(lvid, shadowOf(scheduled.get(0).operation).getSavedIntent().getIntExtra("lvid", 0));
    }

    @Test
    public void alarmsAreEditedSwitchedOffAndDeleted() {
        assertEquals(3, new BookCatalog(context).loadBookDetails(101));
        BookDatabase database = new BookDatabase(context).open();
        // 07:30 after midnight, switched off.
        database.setAlarm(101, 7 * HOUR + 30 * 60000, 0);
        database.close();
        ActivityController<AlarmActivity> screen = Robolectric.buildActivity(AlarmActivity.class,
                new Intent(context, AlarmActivity.class).putExtra("lvid", 101)).setup();
        AlarmActivity alarms = screen.get();
        ListView list = alarms.getListView();

        // A tap edits the time, and saving switches the alarm on
        list.performItemClick(list.getChildAt(0), 0, 0);
        Dialog dialog = ManagedDialogs.show(alarms);
        TimePicker picker = (TimePicker) dialog.findViewById(R.id.alarm_time);
        assertEquals(7, picker.getHour());
        assertEquals(30, picker.getMinute());
        picker.setHour(6);
        dialog.findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
        CheckBox enabled = (CheckBox) list.getChildAt(0).findViewById(R.id.enabled);
        assertTrue(enabled.isChecked());
        screen.pause();
        long wait = alarmManager.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        // Expected wait is 06:30 minus the time of day, plus a day so it stays positive before the
        // modulo: at 10:00 that is (6.5 − 10 + 24) hours, 20.5 hours.
        assertEquals((6 * HOUR + 30 * 60000 - System.currentTimeMillis() % DAY + DAY) % DAY, wait, 10000);

        // Switched off, nothing rings
        screen.resume();
        // With the alarm unchecked, the next pause schedules nothing.
        enabled.performClick();
        screen.pause();
        assertTrue(alarmManager.getScheduledAlarms().isEmpty());

        // Deleted from the context menu
        screen.resume();
        // A long click opens the row's context menu as an AlertDialog with a list.
        list.getChildAt(0).performLongClick();
        ShadowLooper.idleMainLooper();
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 of that list deletes the alarm.
        items.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, alarms.findViewById(R.id.empty_message).getVisibility());
    }
}
