/*
 * Starts the in-app purchase flow for the no_ads item with request code 10001, using the
 * fragment's purchase helper and listener. A PurchaseException is only logged, and both paths
 * return false.
 */
package biz.teltaren.librivox;

import android.preference.Preference;
import android.util.Log;

import biz.teltaren.librivox.support.billing.PurchaseException;

class PurchaseAdClickListener implements Preference.OnPreferenceClickListener {

	PurchaseAdClickListener(SettingsFragment settingsFragment) {
		fragment = settingsFragment;
	}

	final SettingsFragment fragment;
	public boolean onPreferenceClick(Preference preference) {
		try {
			fragment.purchaseHelper.launchPurchaseFlow(fragment.activity, "no_ads",
					10001, fragment.purchaseListener, "Payload String");
		} catch (PurchaseException e) {
			Log.e("LibriVox", "Unable to complete purchase of ad free version", e);
		}
		return false;
	}
	
}
