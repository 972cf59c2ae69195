/*
 * Runs when a chapter is picked in the bookmark dialog. It reads that chapter's duration from the
 * shared cursor, shows it, and sets the seek bar's maximum to it in milliseconds. The thumb goes
 * to the bookmark's saved position only when the picked chapter is the bookmark's own chapter.
 */
package biz.teltaren.librivox;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.SeekBar;
import android.widget.TextView;

import biz.teltaren.librivox.book.Bookmark;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class DurationSelectedListener implements OnItemSelectedListener {

    final BookmarkActivity activity;
    final Cursor cursor;
    final TextView durationText;
    final SeekBar seekBar;
    final Bookmark bookmark;

    DurationSelectedListener(BookmarkActivity activity, Cursor cursor,
            TextView durationText, SeekBar seekBar, Bookmark bookmark) {
        this.activity = activity;
        this.cursor = cursor;
        this.durationText = durationText;
        this.seekBar = seekBar;
        this.bookmark = bookmark;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int pos,
            long id) {
        // The duration column is read at the cursor's current row. If that value is null, neither
        // the label nor the seek bar is touched.
        String durationString = cursor.getString(cursor
                .getColumnIndex("duration"));
        if (durationString != null) {
            // The hours:minutes:seconds format is tried first, in GMT, so "1:02:03" parses to
            // 3723000 ms from the epoch, which is a plain length in milliseconds.
            SimpleDateFormat formatter = new SimpleDateFormat("h:m:s",
                    Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            // If both formats fail to parse, this zero date remains, giving a duration of zero.
            Date testDate = new Date(0L);
            try {
                testDate = formatter.parse(durationString);
            } catch (ParseException ex) {
                // Fallback for minutes:seconds strings; for example, "4:05" gives 245000 ms.
                formatter = new SimpleDateFormat("m:s", Locale.US);
                formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                try {
                    testDate = formatter.parse(durationString);
                } catch (ParseException pe) {
                    Log.e("LibriVox", "Couldn't parse time: "
                            + durationString);
                }
            }
            durationText.setText(activity.formatTime(testDate));
            // The int cast holds lengths up to Integer.MAX_VALUE ms, about 24.8 days.
            seekBar.setMax((int) testDate.getTime());
            // Positions in the adapter view start at 0 while chapters start at 1, so position 0
            // matches chapter 1.
            if (pos + 1 == bookmark.getChapter()) {
                seekBar.setProgress((int) bookmark
                        .getPosition());
            } else {
                seekBar.setProgress(0);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView arg0) {
    }

}
