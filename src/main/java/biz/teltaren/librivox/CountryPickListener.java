/*
 * Saves the country picked in a list dialog to default preferences. It then sends a local
 * countrychange broadcast so that listening screens rebuild with the new value.
 */
package biz.teltaren.librivox;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

class CountryPickListener implements DialogInterface.OnClickListener {
    final LibriVoxActivity activity;
    final String[] countries;

    CountryPickListener(LibriVoxActivity activity, String[] countries) {
        this.activity = activity;
        this.countries = countries;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        // which is the clicked row index and is used directly on countries, so the array must hold
        // the dialog's items in the same order.
        preferences.putString("country", countries[which]);
        preferences.apply();
        // The open screens are built again (countrychange)
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("countrychange"));
    }
}
