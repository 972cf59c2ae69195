/*
 * Drives GoogleAccountActivity through an interactive sign-in started from the settings screen,
 * and through silent sign-ins. Robolectric only records each activity started for a result. The
 * test therefore builds each requested screen itself and passes its result back with
 * receiveResult: from settings to the sign-in activity, to the picker, and back. Server
 * registration ends asynchronously, so the test awaits the activity's finish before checking
 * preferences, credentials and the summary.
 */
package biz.teltaren.librivox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.LocalSignInActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import biz.teltaren.librivox.book.OverDriveCredentials;
import server.StandInServer;

/**
 * Signing in with the local account of the sign-in stand-in, and registering it with the server.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleAccountTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Sets up the activity and then drains the main looper. Anything posted during creation, such
     * as starting the picker or finishing, has then happened before the caller looks.
     */
    static GoogleAccountActivity start(Intent intent) {
        GoogleAccountActivity activity = Robolectric.buildActivity(GoogleAccountActivity.class, intent)
                .setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void settingsSignInRegistersTheAccount() {
        SettingsFragment settings = new SettingsTest().open(StartPromptsTest.startAnswered());
        SettingsTest.click(settings, "google_account");
        ShadowActivity.IntentForResult account = shadowOf(settings.activity).getNextStartedActivityForResult();
        // The default of true means this passes only if the extra is present and false, which
        // marks an interactive sign-in.
        assertFalse(account.intent.getBooleanExtra("silent", true));

        // Nobody signed in on this device yet: the sign-in screen lets the user pick the account
        GoogleAccountActivity activity = start(account.intent);
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker is built from the activity's own request intent. Its result code and data are
        // then handed back the way the framework would deliver them.
        Activity picker = Robolectric.buildActivity(LocalSignInActivity.class, signIn).setup().get();
        shadowOf(activity).receiveResult(signIn, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        // Finishing waits on registration with the server, so the test polls for it instead of
        // checking at once.
        assertTrue(ServerRule.waitFor(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, StartPromptsTest.prefs().getInt("google_account_status", 0));
        assertTrue(new OverDriveCredentials(activity).isLoggedIn());

        // Settings gets its result by hand too. Its summary must then show the account name stored
        // in preferences.
        shadowOf(settings.activity).receiveResult(account.intent, Activity.RESULT_OK, null);
        assertEquals(StartPromptsTest.prefs().getString("google_account", null),
                settings.findPreference("google_account").getSummary());
    }

    @Test
    public void silentSignInShowsNothing() {
        Intent silent = new Intent().putExtra("silent", true);
        GoogleAccountActivity none = start(silent);
        assertTrue(none.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
        assertNull(shadowOf(none).getNextStartedActivity());

        // Signed in on this device before, but the server can't be reached
        Robolectric.buildActivity(LocalSignInActivity.class).setup();
        // The picker built just above has signed an account in locally. Stopping the server makes
        // the next silent attempt fail at registration.
        StandInServer.stop();
        GoogleAccountActivity offline = start(silent);
        assertTrue(ServerRule.waitFor(offline::isFinishing));
        assertNull(shadowOf(offline).getNextStartedActivity());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(offline).getResultCode());
        assertEquals(offline.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
        // The default of -1 shows that a failed silent sign-in stores 0 rather than leaving the
        // status unset.
        assertEquals(0, StartPromptsTest.prefs().getInt("google_account_status", -1));
    }
}
