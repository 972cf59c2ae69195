/*
 * Dialog button listener that asks DownloadService to resume by starting it with a resume action,
 * and logs an error when the service cannot be started.
 */
package biz.teltaren.librivox;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

class ResumeDownloadClickListener implements DialogInterface.OnClickListener {
    final BookTabsActivity activity;

    ResumeDownloadClickListener(BookTabsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {// start download
        Intent i = new Intent(activity.getApplicationContext(),
                DownloadService.class);
        // DownloadService receives this action string with the start request; it shares its prefix
        // with the cancel and notification broadcasts used elsewhere.
        i.setAction("biz.teltaren.librivox.dl.RESUME_DOWNLOAD");
        // Context.startService returns null when the named service does not exist; in that case
        // only a log entry is written and the user sees nothing.
        ComponentName cName = activity.getApplicationContext().startService(i);
        if (cName == null) {
            Log.e("LibriVox", "Unable to start download service");
        }
    }
}
