/*
 * Copies the seek bar's value into a text label as a formatted time.
 */
package biz.teltaren.librivox;

import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.util.Date;

class SeekProgressListener implements OnSeekBarChangeListener {

    final BookmarkActivity activity;
    final TextView timeText;

    SeekProgressListener(BookmarkActivity activity, TextView timeText) {
        this.activity = activity;
        this.timeText = timeText;
    }

    @Override
    public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
        // Progress is read as milliseconds and wrapped in a Date for the activity's formatter, so
        // 90000 stands for 1 minute 30 seconds. The label updates for changes made by code as well
        // as by the user.
        Date testDate = new Date((long) arg1);
        timeText.setText(activity.formatTime(testDate));
    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar arg0) {
    }

}
