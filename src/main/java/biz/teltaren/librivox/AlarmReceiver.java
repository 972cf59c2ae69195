/*
 * Handles the scheduled "alarm" broadcast by waking the screen and opening LibriVoxActivity with
 * the alarm's book and a flag asking it to play. It then reads all alarms from BookDatabase
 * again and schedules the next one, because each AlarmManager.set call fires only once. Scheduling
 * runs after the try block, so the chain continues even if starting playback fails.
 */
package biz.teltaren.librivox;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import biz.teltaren.librivox.book.BookDatabase;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;
import com.google.analytics.tracking.android.Tracker;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AlarmReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {


        try {
            // The "lvid" extra comes from the PendingIntent built in scheduleAlarms or
            // AlarmActivity.onPause.
            int lvid = intent.getExtras().getInt("lvid");

            // Turn on the screen
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is taken, and ON_AFTER_RELEASE
            // keeps it on for a short time after release.
            final PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "TAG");
            wakeLock.acquire();
    
            Intent startIntent = new Intent(context, LibriVoxActivity.class);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startIntent.putExtra("lvid", lvid);
            startIntent.putExtra("biz.teltaren.librivox.FORCE_PLAY", true);
            context.startActivity(startIntent);

            // The lock is released 30 seconds later on the thread that created the Handler, which
            // gives the started activity time to come up.
            Runnable task = new Runnable() {
                @Override public void run() {
                    wakeLock.release();
                }
            };
            (new Handler()).postDelayed(task, 30000);
        } catch (Exception e) {
            // Failures are reported to the analytics tracker as non-fatal and logged.
            Tracker t = EasyTracker.getInstance(context);
            t.send(MapBuilder.createException(
                    new StandardExceptionParser(context, null).getDescription(Thread.currentThread().getName(), e), 
                    false).build());
            Log.e("LibriVox","Error receiving alarm intent");
        }

        scheduleAlarms(context);
    }

    /**
     * Follows the same steps as AlarmActivity.onPause, with its own database helper opened and
     * closed here since the receiver keeps no state.
     */
    private void scheduleAlarms(Context context) {
        BookDatabase mDbHelper = new BookDatabase(context);
        mDbHelper.open();
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Cursor alarmCursor = mDbHelper.getAlarms();
        PendingIntent alarmPIntent = null;
        // The one-day bound is replaced by the first enabled alarm, and then by any later one that
        // comes sooner.
        long nextAlarm = System.currentTimeMillis() + 1000 * 60 * 60 * 24;
        boolean alarmRequested = false;
        alarmCursor.moveToFirst();
        while (alarmCursor.getPosition() < alarmCursor.getCount()) {
            long alarmTime = alarmCursor.getLong(alarmCursor.getColumnIndexOrThrow("time"));
            int lvid = alarmCursor.getInt(alarmCursor.getColumnIndexOrThrow("lvid"));
            if (alarmCursor.getInt(alarmCursor.getColumnIndexOrThrow("enabled")) == 1) {
                alarmRequested = true;
                Calendar midnight =  new GregorianCalendar();
                midnight.set(Calendar.HOUR_OF_DAY,0);
                midnight.set(Calendar.MINUTE, 0);
                midnight.set(Calendar.SECOND,0);
                midnight.set(Calendar.MILLISECOND, 0);
                // Alarm times are offsets from local midnight; any that have passed today are
                // moved to tomorrow, so an alarm that has just fired is rescheduled for the next
                // day.
                if ((midnight.getTimeInMillis() + alarmTime) < System.currentTimeMillis())
                    midnight.add(Calendar.DATE, 1);
                alarmTime += midnight.getTimeInMillis();
                if (alarmTime < nextAlarm) {
                    Intent requestIntent = new Intent(context, AlarmReceiver.class);
                    requestIntent.putExtra("lvid", lvid);
                    requestIntent.setAction("alarm");
                    // Request code 0 and the fixed action reuse the same PendingIntent, and its
                    // "lvid" is updated to the earliest alarm's book.
                    alarmPIntent = PendingIntent.getBroadcast(context, 0, requestIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    nextAlarm = alarmTime;
                }
            }
            alarmCursor.moveToNext();
        }
        // Nothing is scheduled when every alarm is disabled, which ends the chain until the alarm
        // screen is left again.
        if (alarmRequested)
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarm, alarmPIntent);
        alarmCursor.close();
        mDbHelper.close();
    }
}
