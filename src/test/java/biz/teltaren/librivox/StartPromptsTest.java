/*
 * Robolectric tests of the chain of dialogs the home activity shows when it starts, plus helpers
 * other tests use to seed or answer those questions. Each answer lands in the default
 * SharedPreferences, so the tests check both the stored value and the dialog or activity that
 * follows. The first test walks a fresh install through country, coach mark, languages, Google
 * sign-in and the settings offer. The second seeds everything but the rating and turns on
 * restricted background data, then sees the rating and the data notice, and checks that a further
 * start adds no dialog.
 */
package biz.teltaren.librivox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The questions the home screen asks when the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPromptsTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * The test application's default preferences, where every start-up answer is read and seeded.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * The home screen from the launcher, every start-up question answered on an earlier run.
     */
    static LibriVoxActivity startAnswered() {
        // commit writes synchronously, so the answers are stored before the activity starts and
        // reads them.
        answerAllButRating().putBoolean(LibriVoxActivity.RATE_ASK, false).commit();
        return LibriVoxActivityTest.start();
    }

    static SharedPreferences.Editor answerAllButRating() {
        // Returns the editor uncommitted, so the caller decides on the rating flag: startAnswered
        // adds RATE_ASK false, while laterRunsAskForARatingAndTellOfRestrictedData commits without
        // it so the rating is still asked.
        return prefs().edit().putString("country", "GB").putBoolean(LibriVoxActivity.COACH_ASK, false)
                .putBoolean(LibriVoxActivity.LANGUAGE_ASK, false)
                .putBoolean(LibriVoxActivity.GLOGIN_ASK, false);
    }

    static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idling the main looper after the click lets whatever the click posts, such as the next
     * dialog or a started activity, happen before the caller checks.
     */
    static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Only works for dialogs whose layout has an R.id.description TextView.
     */
    static CharSequence askText(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.description)).getText();
    }

    @Test
    public void firstRunAsksOneQuestionAfterTheOther() {
        LibriVoxActivity first = LibriVoxActivityTest.start();
        // The country comes first, and the screen is built again for the one picked
        latest().getListView().performItemClick(null, 6, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("GB", prefs().getString("country", null));
        assertTrue(first.isFinishing());
        // Robolectric only records the restart intent, so the new home screen is built by hand
        // from it below.
        Intent again = shadowOf(first).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, again.getAction());
        LibriVoxActivity home = Robolectric.buildActivity(LibriVoxActivity.class, again).setup().get();
        ShadowLooper.idleMainLooper();

        // The coach mark, not shown again once its box is ticked
        Dialog coach = ShadowDialog.getLatestDialog();
        ((CheckBox) coach.findViewById(R.id.checkbox)).setChecked(true);
        coach.findViewById(R.id.got_it).performClick();
        ShadowLooper.idleMainLooper();
        // The default of true makes the assertion fail if the key was never written.
        assertFalse(prefs().getBoolean(LibriVoxActivity.COACH_ASK, true));

        // The languages, asked once
        AlertDialog languages = latest();
        // Ticks the first language before OK, which stores it in the quoted form checked next.
        languages.getListView().performItemClick(null, 0, 0);
        answer(languages, DialogInterface.BUTTON_POSITIVE);
        assertEquals("'nl'", prefs().getString("languages", null)); // Dutch, listed first
        assertFalse(prefs().getBoolean(LibriVoxActivity.LANGUAGE_ASK, true));

        // Google sign-in opens the account screen
        AlertDialog signIn = latest();
        assertEquals(home.getString(R.string.google_dialog_secondary), askText(signIn));
        answer(signIn, DialogInterface.BUTTON_POSITIVE);
        Intent account = shadowOf(home).getNextStartedActivity();
        assertEquals(GoogleAccountActivity.class.getName(), account.getComponent().getClassName());
        // The default of true means only an explicit false extra passes.
        assertFalse(account.getBooleanExtra("silent", true));

        // The settings offer opens the settings; then nothing more is asked
        answer(latest(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The dialog shown last is closed and nothing new replaced it, so the chain has ended.
        assertFalse(latest().isShowing());
    }

    @Test
    public void laterRunsAskForARatingAndTellOfRestrictedData() {
        answerAllButRating().commit();
        // Turning on restricted background data is what brings up the notice after the rating
        // question.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
        LibriVoxActivity home = LibriVoxActivityTest.start();

        AlertDialog rate = latest();
        assertEquals(home.getString(R.string.rate_app_question), askText(rate));
        answer(rate, DialogInterface.BUTTON_POSITIVE);
        // The positive answer opens the app's store page by its package id.
        assertEquals("market://details?id=biz.teltaren.librivox",
                shadowOf(home).getNextStartedActivity().getDataString());
        assertFalse(prefs().getBoolean(LibriVoxActivity.RATE_ASK, true));

        AlertDialog notice = latest();
        assertTrue(notice.isShowing());
        answer(notice, DialogInterface.BUTTON_POSITIVE);
        // Answering the notice stores a time above zero, which marks it as told.
        assertTrue(prefs().getLong("notify_restricted_data_time", 0) > 0);

        // Answered: the next start asks nothing
        int shown = ShadowDialog.getShownDialogs().size();
        LibriVoxActivityTest.start();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
