/*
 * Lets the user manage daily wake-up alarms that start playback of a book, and keeps the system
 * alarm in step with the stored list. onCreate loads the book from the "lvid" extra and shows the
 * alarms from BookDatabase through AlarmAdapter. Tapping a row, the context-menu edit item or
 * the add button all open dialog 0, and mCurrentAlarm tells onPrepareDialog whether to edit a row
 * or add a new one. Every change is written to the database and the list is rebuilt. onPause then
 * cancels the pending broadcast and schedules AlarmReceiver for the earliest enabled alarm.
 */
package biz.teltaren.librivox;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import biz.teltaren.librivox.base.R;
import biz.teltaren.librivox.book.BookBase;
import biz.teltaren.librivox.book.BookDatabase;
import biz.teltaren.librivox.book.Bookmark;
import biz.teltaren.librivox.support.ActionBarListActivity;

import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class AlarmActivity extends ActionBarListActivity {

    /**
     * Opened in onCreate and closed only in onDestroy, so it stays usable through onPause.
     */
    private BookDatabase mDbHelper;
    private SimpleCursorAdapter mCursorAdapter;
    /**
     * Shared by the adapter, the dialog and the context menu, which all position it by list index;
     * updateAdapter replaces it.
     */
    private Cursor mAlarmCursor;
    private BookBase mBook;
    /**
     * List position of the alarm being edited, or -1 when the dialog should create a new alarm;
     * each dialog button puts it back to -1.
     */
    private int mCurrentAlarm = -1;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bookmarks);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mDbHelper = new BookDatabase(getApplicationContext());
        mDbHelper.open();

        Bundle extras = getIntent().getExtras();
        // A new alarm is always tied to mBook, so the activity needs the book's id; without it the
        // activity closes. The settings screen names no book: the alarm is then for the book played
        // last.
        Bookmark lastPlayed = Bookmark.findFirst(mDbHelper);
        if (extras != null && extras.containsKey("lvid")) {
            int lvid = extras.getInt("lvid");
            mBook = BookBase.forId(lvid, getApplicationContext());
        } else if (lastPlayed != null) {
            mBook = BookBase.forId(lastPlayed.getListId(), getApplicationContext());
        } else {
            Log.e("LibriVox", "Alarm activity called without a book being specified");
            finish();
        }

        TextView emptyText = (TextView)findViewById(R.id.empty_message);
        Button addButton =  (Button)findViewById(R.id.add);
        Button okButton = (Button)findViewById(R.id.ok);
        ListView listView = (ListView)findViewById(android.R.id.list);
        emptyText.setText(R.string.no_alarms);
        registerForContextMenu(listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                mCurrentAlarm = position;
                showDialog(0);
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mCurrentAlarm = -1;
                showDialog(0);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        updateAdapter();
    }

    /**
     * Runs whenever the user leaves the screen, so any edit, delete or toggle is turned into a
     * single system alarm for the earliest enabled entry.
     */
    @Override protected void onPause() {
        // Clear any pending intents...
        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // Its own cursor: the list's stays open for when the screen comes back.
        Cursor mAlarmCursor = mDbHelper.getAlarms();
        Intent alarmIntent = new Intent(getApplicationContext(), AlarmReceiver.class);
        alarmIntent.setAction("alarm");
        // The cancel matches any alarm set earlier because PendingIntent matching ignores extras,
        // and every alarm uses the same receiver, action "alarm" and request code 0.
        PendingIntent alarmPIntent= PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
        alarmManager.cancel(alarmPIntent);
        // ...and set up new ones
        long nextAlarm = System.currentTimeMillis() + 1000 * 60 * 60 * 24;
        boolean alarmRequested = false;
        mAlarmCursor.moveToFirst();
        while (mAlarmCursor.getPosition() < mAlarmCursor.getCount()) {
            long alarmTime = mAlarmCursor.getLong(mAlarmCursor.getColumnIndexOrThrow("time"));
            int lvid = mAlarmCursor.getInt(mAlarmCursor.getColumnIndexOrThrow("lvid"));
            if (mAlarmCursor.getInt(mAlarmCursor.getColumnIndexOrThrow("enabled")) == 1) {
                alarmRequested = true;
                Calendar midnight =  new GregorianCalendar();
                midnight.set(Calendar.HOUR_OF_DAY,0);
                midnight.set(Calendar.MINUTE, 0);
                midnight.set(Calendar.SECOND,0);
                midnight.set(Calendar.MILLISECOND, 0);
                // The stored time is an offset from local midnight. If today's time has already
                // passed it moves to tomorrow: at 22:00, an alarm at 07:30 (27,000,000 ms) is set
                // for 07:30 the next day.
                if ((midnight.getTimeInMillis() + alarmTime) < System.currentTimeMillis())
                    midnight.add(Calendar.DATE, 1);
                alarmTime += midnight.getTimeInMillis();
                if (alarmTime < nextAlarm) {
                    Intent requestIntent = new Intent(getApplicationContext(), AlarmReceiver.class);
                    requestIntent.putExtra("lvid", lvid);
                    requestIntent.setAction("alarm");
                    // FLAG_UPDATE_CURRENT swaps the extras on the shared PendingIntent, so the
                    // book of the alarm that wins is the one that ends up in "lvid".
                    alarmPIntent = PendingIntent.getBroadcast(this, 0, requestIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    nextAlarm = alarmTime;
                }
            }
            mAlarmCursor.moveToNext();
        }
        // With no enabled alarms nothing is set, so the cancel above is left as the only result.
        if (alarmRequested)
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarm, alarmPIntent);
        mAlarmCursor.close();
        super.onPause();
    }

    @Override protected void onDestroy() {
        mDbHelper.close();
        super.onDestroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.alarm_menu, menu);
    }

    @Override public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == R.id.menu_edit) {
            mCurrentAlarm = info.position;
            showDialog(0);
        } else if (item.getItemId() == R.id.menu_delete) {
            // The context menu gives a list position, which indexes the same cursor that feeds the
            // adapter.
            mAlarmCursor.moveToPosition(info.position);
            mDbHelper.deleteAlarm(mAlarmCursor.getLong(mAlarmCursor.getColumnIndexOrThrow("_id")));
            updateAdapter();
        }
        return true;
    }

    /**
     * Runs again after every change, swapping in a new cursor and adapter so the list shows the
     * current rows; startManagingCursor ties the cursor to the activity's lifecycle.
     */
    private void updateAdapter() {
        mAlarmCursor = mDbHelper.getAlarms();
        startManagingCursor(mAlarmCursor);
        mCursorAdapter = new AlarmAdapter(this, R.layout.alarm_row,
                mAlarmCursor,
                new String[] {"lvid", "lvid", "time", "enabled"},
                new int[] {R.id.cover_image, R.id.book_name, R.id.alarm_time, R.id.enabled},
                0);
        getListView().setAdapter(mCursorAdapter);
    }

    /**
     * One dialog instance is built for id 0 and reused, so all state-dependent setup goes in
     * onPrepareDialog.
     */
    @SuppressLint("InflateParams") @Override protected Dialog onCreateDialog(int id, Bundle args) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.alarm_dialog, null);
        builder.setView(layout);
        return builder.create();
    }

    /**
     * Runs before each showing of the reused dialog, so the picker values and the button listeners
     * are set again for the current mCurrentAlarm.
     */
    @Override protected void onPrepareDialog(int id, final Dialog dialog, Bundle args) {
        Button positiveButton = (Button)dialog.findViewById(R.id.ok);
        Button negativeButton = (Button)dialog.findViewById(R.id.cancel);
        final TimePicker timePicker = (TimePicker)dialog.findViewById(R.id.alarm_time);

        if (mCurrentAlarm > -1) {
            mAlarmCursor.moveToPosition(mCurrentAlarm);
            long time = mAlarmCursor.getLong(mAlarmCursor.getColumnIndexOrThrow("time"));
            // Splits the offset back into hour and minute: 27,000,000 ms gives 27,000,000 /
            // 3,600,000 = 7 hours, and 1,800,000 ms left over gives 30 minutes.
            int hour = (int) (time / 3600000);
            int minute = (int) ((time - (hour * 1000 * 60 * 60)) / 60000);
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minute);
        }

        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stores the time as milliseconds after midnight: 07:30 becomes 60,000 × (7 × 60 +
                // 30) = 27,000,000.
                long alarmTime = 1000 * 60* (timePicker.getCurrentHour() * 60 + timePicker.getCurrentMinute());
                if (mCurrentAlarm > -1) {
                    mAlarmCursor.moveToPosition(mCurrentAlarm);
                    long rowId = mAlarmCursor.getLong(mAlarmCursor.getColumnIndexOrThrow("_id"));
                    int lvid = mAlarmCursor.getInt(mAlarmCursor.getColumnIndexOrThrow("lvid"));
                    BookBase book = BookBase.forId(lvid, getApplicationContext());
                    // An edit keeps the row id and book and marks the alarm enabled, so saving a
                    // disabled alarm switches it back on.
                    mDbHelper.updateAlarm(rowId, book.getLibrivoxId(), alarmTime, 1);
                } else {
                    // A new alarm belongs to the book this activity was opened for and starts
                    // enabled.
                    mDbHelper.setAlarm(mBook.getLibrivoxId(), alarmTime, 1);
                }
                updateAdapter();
                mCurrentAlarm = -1;
                dialog.cancel();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mCurrentAlarm = -1;
                dialog.cancel();
            }
        });
    }

    /**
     * Draws each row itself from mAlarmCursor by position rather than relying on
     * SimpleCursorAdapter's column-to-view binding.
     */
    private class AlarmAdapter extends SimpleCursorAdapter {

        public AlarmAdapter(Context context, int layout, Cursor c, String[] from,
                int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            mAlarmCursor.moveToPosition(position);
            BookBase book = BookBase.forId(mAlarmCursor.getInt(mAlarmCursor.getColumnIndexOrThrow("lvid")), getApplicationContext());
            View view;
            if (convertView == null)
                view = View.inflate(AlarmActivity.this,R.layout.alarm_row, null);
            else
                view = convertView;

            TextView titleView  = (TextView)view.findViewById(R.id.book_name);
            titleView.setText(book.getTitle());

            TextView timeView  = (TextView)view.findViewById(R.id.alarm_time);
            // The time is a midnight offset, so it is read as a GMT instant and formatted in GMT;
            // 27,000,000 then shows as 7:30 in the short locale format whatever the device's time
            // zone.
            Date date = new Date(mAlarmCursor.getInt(mAlarmCursor.getColumnIndexOrThrow("time")));
            DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            timeView.setText(format.format(date));

            ImageView imageView = (ImageView)view.findViewById(R.id.cover_image);
            String coverUrlName = book.getCoverUrl();
            // The default logo address is shown as a bundled drawable instead of being loaded
            // through Picasso.
            if (coverUrlName.equals("http://librivox.org/librivox_logo.jpg"))
                imageView.setImageResource(R.drawable.ic_fiction);
            else {
                // For images served from that host, appends "=s" and the icon dimension in pixels
                // to the address so the image comes back at icon size.
                if (coverUrlName.contains(".ggpht.com")) {
                    int iconSize = (int)getResources().getDimension(R.dimen.module_and_a_quarter);
                    coverUrlName = coverUrlName + "=s" + iconSize;
                }
                Picasso.with(AlarmActivity.this).load(coverUrlName).into(imageView);
            }

            CheckBox checkBox = (CheckBox)view.findViewById(R.id.enabled);
            // The tag holds this row's position for the listener, which is detached while the
            // stored state is applied so that redrawing a row writes nothing back.
            checkBox.setTag(position);
            checkBox.setOnCheckedChangeListener(null);
            if (mAlarmCursor.getInt(mAlarmCursor.getColumnIndexOrThrow("enabled")) == 1) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            // Toggling rewrites the row with its current book and time and only the enabled flag
            // changed; the system alarm follows in onPause.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int position = (Integer)buttonView.getTag();
                    mAlarmCursor.moveToPosition(position);
                    long id = mAlarmCursor.getLong(mAlarmCursor.getColumnIndexOrThrow("_id"));
                    int lvid = mAlarmCursor.getInt(mAlarmCursor.getColumnIndexOrThrow("lvid"));
                    long time = mAlarmCursor.getLong(mAlarmCursor.getColumnIndexOrThrow("time"));
                    int enabled = isChecked ? 1 : 0;
                    mDbHelper.updateAlarm(id, lvid, time, enabled);
                }
            });

            return view;
        }
    }
}
