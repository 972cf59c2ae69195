/*
 * Dialog button listener that tries to open another app's store listing through a market: URI,
 * then dismisses the dialog.
 */
package biz.teltaren.librivox;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class GetAppClickListener implements DialogInterface.OnClickListener {
    final BookTabsActivity activity;

    GetAppClickListener(BookTabsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
            // ACTION_VIEW with a market: URI is resolved by whichever installed app handles that
            // scheme; if none does, startActivity throws ActivityNotFoundException.
            final Intent launchIntent = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("market://details?id=biz.teltaren.gutebooks"));
            try {
                activity.startActivity(launchIntent);
            } catch (ActivityNotFoundException e) {
                // No app can open the store listing; just close the dialog.
            }
            // The dialog is dismissed whether or not the launch worked, because the catch above
            // swallows the failure.
            dialog.dismiss();
    }
}
