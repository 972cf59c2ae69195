/*
 * Builds the preference screen from xml/preferences, attaches its listeners and keeps the
 * summaries of the language and account entries current. The listener classes get this fragment
 * and reach the host activity and the default preferences through its fields. This fragment itself
 * handles changes to normalize_volume and country. While ads_disabled is unset it also starts an
 * IabHelper whose setup and purchase results come back here. The two create methods build the
 * remove-downloads and normalization-level dialogs.
 */
package biz.teltaren.librivox;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import biz.teltaren.librivox.support.billing.IabHelper;
import biz.teltaren.librivox.support.billing.IabResult;
import biz.teltaren.librivox.support.billing.OnIabPurchaseFinishedListener;
import biz.teltaren.librivox.support.billing.OnIabSetupFinishedListener;
import biz.teltaren.librivox.support.billing.Purchase;

/**
 * The preferences (xml/preferences). The check boxes and the country list store themselves; the
 * other entries open dialogs or screens through their click listeners. A change of the volume
 * normalization reaches a playing book at once, and a change of country rebuilds the screens that
 * show the catalog.
 */
public class SettingsFragment extends PreferenceFragment implements
        Preference.OnPreferenceChangeListener, OnIabSetupFinishedListener,
        OnIabPurchaseFinishedListener {

    /**
     * Request code checked in onActivityResult; any other code leaves the account summary alone.
     */
    static final int GOOGLE_ACCOUNT = 8390675;

    /**
     * The cast in onCreate fails if the fragment is hosted by another activity.
     */
    SettingsActivity activity;
    SharedPreferences preferences;
    /**
     * The remove-ads purchase; null once it is made.
     */
    IabHelper purchaseHelper;
    /**
     * Defaults to this fragment, so onIabPurchaseFinished hears the purchase unless the field is
     * replaced.
     */
    OnIabPurchaseFinishedListener purchaseListener = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (SettingsActivity) getActivity();
        // preferences is read by showLanguages and passed to the display-name listener below, so
        // it is set before them.
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The screen must be inflated before any findPreference call; until then each lookup
        // returns null.
        addPreferencesFromResource(R.xml.preferences);

        findPreference("languages").setOnPreferenceClickListener(
                new DialogPreferenceClickListener(this));
        showLanguages();
        findPreference("download_location").setOnPreferenceClickListener(
                new DownloadDirPreferenceClickListener(this));
        Preference displayName = findPreference("display_name");
        UserNamePreferenceClickListener nameListener =
                new UserNamePreferenceClickListener(this, preferences, displayName);
        displayName.setOnPreferenceClickListener(nameListener);
        // Runs the updater once now so the display-name summary is right before any click.
        new DisplayNameSummaryUpdater(nameListener).run();
        // Only normalize_volume and country report changes here; onPreferenceChange tells them
        // apart by key.
        findPreference("normalize_volume").setOnPreferenceChangeListener(this);
        findPreference("volume_normalization_level").setOnPreferenceClickListener(
                new ShowOtherDialogPreferenceClickListener(this));
        findPreference("remove_downloads").setOnPreferenceClickListener(
                new ShowDialogPreferenceClickListener(this));
        findPreference("country").setOnPreferenceChangeListener(this);
        findPreference("google_account").setOnPreferenceClickListener(
                new GoogleAccountPreferenceClickListener(this));
        showAccount();

        // When the purchase is recorded, no IabHelper is made and purchaseHelper stays null, which
        // both onDestroy and SettingsActivity.onActivityResult check.
        if (SettingsActivity.isAdFree(activity)) {
            getPreferenceScreen().removePreference(findPreference("ads"));
        } else {
            findPreference("ads").setOnPreferenceClickListener(new PurchaseAdClickListener(this));
            purchaseHelper = new IabHelper(activity, "YOUR_BASE64_PUBLIC_KEY");
            // The result comes back through onIabSetupFinished, at once when no billing service is
            // found on the device.
            purchaseHelper.startSetup(this);
        }
    }

    @Override
    public void onDestroy() {
        if (purchaseHelper != null) {
            purchaseHelper.dispose();
        }
        super.onDestroy();
    }

    void showLanguages() {
        String languages = preferences.getString("languages", null);
        // Single quotes are stripped for display, so a stored 'English','French' shows as
        // English,French. With nothing stored, the generic summary is shown.
        findPreference("languages").setSummary(languages == null
                ? getString(R.string.languages_summary)
                : getString(R.string.selected_languages, languages.replace("'", "")));
    }

    private void showAccount() {
        String account = ((LibriVoxApplication) activity.getApplication()).getAccount();
        findPreference("google_account").setSummary(account == null
                ? getString(R.string.google_account_summary) : account);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the account request is handled here; purchase results reach the helper through
        // SettingsActivity.
        if (requestCode == GOOGLE_ACCOUNT) {
            showAccount();
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if ("country".equals(preference.getKey())) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("countrychange"));
        } else {
            // Any other key is normalize_volume, whose new value is a Boolean. The stored gain is
            // sent along, so switching normalization on with 300 stored sends VOLUME_BOOST with
            // vol 300.
            sendVolume((Boolean) newValue, preferences.getInt("normalized_volume", 0));
        }
        // Returning true lets the preference store the new value.
        return true;
    }

    /**
     * Tells the player the normalization gain in millibels, or that normalization is off.
     */
    void sendVolume(boolean normalize, int gain) {
        // The gain is attached even when normalization is being switched off.
        Intent intent = new Intent(normalize ? "biz.teltaren.librivox.VOLUME_BOOST"
                : "biz.teltaren.librivox.VOLUME_BOOST_DISABLE");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent.putExtra("vol", gain));
    }

    /**
     * Asks before every downloaded chapter file is deleted.
     */
    AlertDialog createDialog() {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.remove_downloads)
                .setMessage(R.string.remove_downloads_summary)
                .setPositiveButton(android.R.string.ok, new RemoveDownloadsClickListener(this))
                .setNegativeButton(android.R.string.cancel, new DismissClickListener(this))
                .create();
    }

    /**
     * The normalization level, from -10 dB to +10 dB in steps of 1 dB.
     */
    AlertDialog createOtherDialog() {
        View layout = activity.getLayoutInflater().inflate(R.layout.volume_dialog, null);
        SeekBar level = (SeekBar) layout.findViewById(R.id.volume_seekbar);
        level.setMax(20);
        // Progress 0 to 20 maps to -1000 to +1000 millibels. A stored 300 gives 300 / 100 + 10 =
        // 13. Integer division truncates, so 250 shows as 12.
        level.setProgress(preferences.getInt("normalized_volume", 0) / 100 + 10);
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.volume_normalization_level)
                .setMessage(R.string.volume_normalization_explanation)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new VolumeLevelClickListener(this, level))
                .setNegativeButton(android.R.string.cancel, new DismissClickListener(this))
                .create();
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        // On failure the ads entry is disabled, so no purchase can start; the helper is still
        // disposed in onDestroy.
        if (result.isFailure()) {
            Log.w("LibriVox", "In-app billing unavailable: " + result);
            findPreference("ads").setEnabled(false);
        }
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        // On any failure purchase is null, but the && stops before it is read. A success for
        // another SKU falls to the toast, since its response is 0.
        if (result.isSuccess() && "no_ads".equals(purchase.getSku())) {
            preferences.edit().putBoolean("ads_disabled", true).apply();
            // Later visits skip this entry because isAdFree now returns true.
            getPreferenceScreen().removePreference(findPreference("ads"));
        } else if (result.getResponse() != -1005) {
            // -1005: the buyer left the store's screen
            Toast.makeText(activity, R.string.payment_confirmation_fail, Toast.LENGTH_LONG).show();
        }
    }
}
