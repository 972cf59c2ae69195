/*
 * Tests the remove-ads purchase against the local billing service that is bound before each test.
 * launchPurchase opens the home screen, picks the remove-ads menu entry and confirms it, so that
 * the activity issues an IntentSender request with code 10001. Each test then hands the activity a
 * result by hand through callOnActivityResult. That result comes either from a
 * LocalCheckoutActivity run or from the answer built by paid(). The tests check that the app is
 * still not ad-free, which toast appears (or none), and that the home screen is not rebuilt.
 */
package biz.teltaren.librivox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.android.vending.billing.LocalBillingService;
import com.android.vending.billing.LocalCheckoutActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The remove-ads purchase from the home screen's menu, against the store stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {
    /**
     * Runs the server and resets the app's shared state around each test.
     */
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void bindStore() {
        // Binds under the app's own package name; other callers of the static overload can pass
        // another package.
        bindStore(RuntimeEnvironment.getApplication().getPackageName());
    }

    /**
     * Binds the store stand-in as the system would bind the service the helper finds.
     */
    static void bindStore(String pkg) {
        // The bind intent is matched as a whole, action plus explicit class, so a bindService call
        // with an equal intent receives the binder registered below.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setClassName(pkg, LocalBillingService.class.getName());
        // Robolectric runs onCreate before onBind is asked for the binder handed to the shadow
        // application.
        LocalBillingService store = Robolectric.buildService(LocalBillingService.class, bind)
                .create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(pkg, LocalBillingService.class.getName()), store.onBind(bind));
    }

    @Test
    public void purchaseEndsUnpaid() {
        LibriVoxActivity activity = launchPurchase();
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        // 10001 is the request code of the purchase; every result below is delivered with that
        // same code so that it matches the request.
        assertEquals(10001, request.requestCode);
        // The buy screen the IntentSender points to is recorded as a started activity, and its
        // "sku" extra names the item being bought.
        Intent checkout = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalCheckoutActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("no_ads", checkout.getStringExtra("sku"));

        // The store's buy screen takes no payment
        Activity store = Robolectric.buildActivity(LocalCheckoutActivity.class, checkout).setup().get();
        // Passes the buy screen's own result code and result intent back to the home screen, as
        // the system does when the buy screen returns.
        shadowOf(activity).callOnActivityResult(10001, shadowOf(store).getResultCode(),
                shadowOf(store).getResultIntent());
        assertFalse(SettingsActivity.isAdFree(activity));
        assertFalse(activity.isFinishing());
        // A checkout that ends unpaid shows no toast at all, unlike the refused and failed answers
        // below.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aPaidAnswerWhoseSignatureDoesNotVerifyIsRefused() {
        LibriVoxActivity activity = launchPurchase();
        // The answer reports success with purchase data, so only the signature check stands
        // between it and the ad-free state.
        shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_OK, paid());
        // The app's key is a placeholder, so no signature verifies against it
        assertEquals(activity.getString(R.string.payment_confirmation_fail), ShadowToast.getTextOfLatestToast());
        // The key must be absent, not merely false.
        assertFalse(StartPromptsTest.prefs().contains("ads_disabled"));
        assertFalse(SettingsActivity.isAdFree(activity));
        // The home screen is not built again
        assertFalse(activity.isFinishing());
    }

    /**
     * The buy screen's answer for a purchase of the item: the test answers in the store's place.
     */
    static Intent paid() {
        // RESPONSE_CODE 0 is the in-app billing success code, and the purchase JSON names the same
        // no_ads sku that the checkout asked for.
        return new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"no_ads\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk");
    }

    @Test
    public void settingsEntryBuysTheSameItem() {
        // A fresh SettingsTest gives an empty broadcasts list, and open needs a home screen whose
        // start prompts are answered.
        SettingsFragment settings = new SettingsTest().open(StartPromptsTest.startAnswered());
        SettingsTest.click(settings, "ads");
        // The same request code shows that the settings entry starts the same purchase as the home
        // menu.
        assertEquals(10001, shadowOf(settings.activity).getLastIntentSenderRequest().requestCode);
        shadowOf(settings.activity).callOnActivityResult(10001, Activity.RESULT_OK, paid());
        assertEquals(settings.activity.getString(R.string.payment_confirmation_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(SettingsActivity.isAdFree(settings.activity));
        // After a refused purchase the remove-ads entry stays in the settings list.
        assertNotNull(settings.findPreference("ads"));
    }

    @Test
    public void storeErrorsAreShownAndLeaveTheAppUnpaid() {
        LibriVoxActivity activity = launchPurchase();
        // RESPONSE_CODE 6 is the billing error code; the answer carries no purchase data, and it
        // still ends with the failure toast.
        shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_OK,
                new Intent().putExtra("RESPONSE_CODE", 6));
        assertFalse(SettingsActivity.isAdFree(activity));
        assertEquals(activity.getString(R.string.payment_confirmation_fail), ShadowToast.getTextOfLatestToast());

        // No store to bind: the purchase does not start
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeService(
                new ComponentName(activity, LocalBillingService.class));
        // Clears the earlier toast so that the next check sees only the one from the failed bind.
        ShadowToast.reset();
        // Kept so that the test can prove no new IntentSender request is made once binding fails.
        ShadowActivity.IntentSenderRequest before = shadowOf(activity).getLastIntentSenderRequest();
        // Calls the confirm listener directly, with no dialog, as if its positive button had been
        // pressed.
        new PurchaseClickListener(activity).onClick(null, DialogInterface.BUTTON_POSITIVE);
        // The bind outcome and its toast are handled on the main looper, so the looper must run
        // before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.payment_confirmation_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(before, shadowOf(activity).getLastIntentSenderRequest());
    }

    /**
     * Opens the home screen, chooses the menu's remove-ads entry and confirms it.
     */
    static LibriVoxActivity launchPurchase() {
        LibriVoxActivity activity = StartPromptsTest.startAnswered();
        // clickMenuItem returns false if the menu has no such entry, so this also checks that the
        // entry is shown.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_ad_free));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the service connection and the purchase request complete before
        // the caller inspects them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
