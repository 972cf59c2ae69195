/*
 * Handles the positive button of the rating dialog. It first turns off the rate prompt in the
 * default preferences, then opens this package's page in the store, and shows a long toast when no
 * app can open that page.
 */
package biz.teltaren.librivox;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

/**
 * Opens the app's page in the store to rate it; the question is not asked again.
 */
class RateClickListener implements DialogInterface.OnClickListener {
    final LibriVoxActivity activity;

    RateClickListener(LibriVoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag is cleared before the store is tried, so even a failed launch stops further
        // prompts.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(LibriVoxActivity.RATE_ASK, false).apply();
        try {
            // The page address is the google_market_url string with the package name appended.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    activity.getString(R.string.google_market_url) + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.no_market, Toast.LENGTH_LONG).show();
        }
    }
}
