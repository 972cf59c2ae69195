/*
 * Saves the sleep timer choice and arms the timer. A checked box stores sleepchapter as true and
 * calls setSleepTimer(0, true). Otherwise the picker's time is stored in minutes under sleeptime
 * and passed to setSleepTimer in milliseconds. Both paths clear the activity's sleepDialog field.
 */
package biz.teltaren.librivox;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.TimePicker;

class SleepTimerListener implements DialogInterface.OnClickListener {

  final BookTabsActivity activity;
  final CheckBox checkBox;
  final TimePicker timePicker;

  SleepTimerListener(BookTabsActivity activity, CheckBox checkBox, TimePicker timePicker) {
    this.activity = activity;
    this.checkBox = checkBox;
    this.timePicker = timePicker;
  }

  @Override
  public void onClick(DialogInterface dialog, int whichButton) {
    BookTabsActivity a = activity;
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(a);
    SharedPreferences.Editor e = sp.edit();
    int hours;
    int minutes;
    if (checkBox.isChecked()) {
      e.putBoolean("sleepchapter", true);
      a.setSleepTimer(0, true);
    } else {
      e.putBoolean("sleepchapter", false);
      hours = timePicker.getCurrentHour();
      minutes = timePicker.getCurrentMinute();

      e.putInt("sleeptime", 60 * hours + minutes);
      // Minutes become milliseconds here: 1 hour 30 minutes is stored as 90 and passed as 90 * 60
      // * 1000 = 5,400,000.
      a.setSleepTimer((60 * hours + minutes) * 60 * 1000, false);
    }
    // apply writes the preferences asynchronously, after the timer has already been set from the
    // same values.
    e.apply();
    activity.sleepDialog = null;
  }
}
