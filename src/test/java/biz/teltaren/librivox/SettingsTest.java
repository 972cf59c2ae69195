/*
 * Tests the settings screen opened from the home screen's menu. open() taps the menu entry and
 * builds SettingsActivity from the started intent. It also registers a local receiver that appends
 * each countrychange and volume-boost broadcast to broadcasts, so tests refer to them by arrival
 * index. click() finds an entry in the screen's root adapter by identity and taps it, as the user
 * does. The tests check the titles and order of the entries, the preference keys and values
 * written, the broadcasts sent, and the effects of the dialog entries.
 */
package biz.teltaren.librivox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.SeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import biz.teltaren.librivox.book.BookDatabase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The settings screen, opened from the home screen's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Runs the server and resets the shared state around each test; it also resets the local
     * broadcast hub, so only this test's receivers hear.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * The app's default preferences, read to check what each entry stored.
     */
    final SharedPreferences prefs = StartPromptsTest.prefs();
    /**
     * Broadcasts in arrival order: a test that makes changes in sequence reads them at indexes 0,
     * 1, 2 and so on.
     */
    final List<Intent> broadcasts = new ArrayList<>();

    /**
     * The settings screen as the home menu opens it.
     */
    SettingsFragment open(LibriVoxActivity home) {
        assertTrue(shadowOf(home).clickMenuItem(R.id.menu_preferences));
        // The menu tap only records the intent; the settings activity is built from it by hand.
        Intent open = shadowOf(home).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        // Registered on the settings activity's context, after setup, so only broadcasts sent from
        // here on are collected.
        LocalBroadcastManager.getInstance(settings).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter("countrychange", "biz.teltaren.librivox.VOLUME_BOOST",
                "biz.teltaren.librivox.VOLUME_BOOST_DISABLE"));
        // Returns the fragment that the activity shows.
        return settings.settings();
    }

    static IntentFilter filter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            // One filter matches any of the given actions.
            filter.addAction(action);
        }
        return filter;
    }

    /**
     * Taps an entry of the list, as the user does.
     */
    static void click(SettingsFragment fragment, String key) {
        PreferenceScreen screen = fragment.getPreferenceScreen();
        ListAdapter entries = screen.getRootAdapter();
        for (int i = 0; i < entries.getCount(); i++) {
            // The match is by identity against the entry found by key, so the tapped position is
            // the one the screen itself lists.
            if (entries.getItem(i) == fragment.findPreference(key)) {
                // The position is passed as both the position and the id; the parent and view are
                // left null.
                screen.onItemClick(null, null, i, i);
                // Runs work that the tap posted, such as opening a dialog, before returning.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // A key that is not in the visible list fails the test.
        throw new AssertionError(key + " is not listed");
    }

    @Test
    public void homeMenuOpensTheSettings() {
        SettingsFragment settings = open(StartPromptsTest.startAnswered());
        List<String> titles = new ArrayList<>();
        ListAdapter entries = settings.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < entries.getCount(); i++) {
            titles.add(((Preference) entries.getItem(i)).getTitle().toString());
        }
        // Checks both which entries are shown and their order.
        assertEquals("[Book languages, Country, Download location, Remove downloads, "
                + "Volume normalization, Normalization level, Shake to extend the sleep timer, "
                + "Alarms, Google account, Display name, Remove ads]", titles.toString());

        click(settings, "alarms");
        // The alarms entry starts AlarmActivity and opens no dialog.
        assertEquals("biz.teltaren.librivox.AlarmActivity",
                shadowOf(settings.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void valuesAreStoredUnderTheKeysTheAppReads() {
        // The preferences are committed before the home screen is built, so it reads them when it
        // is created.
        StartPromptsTest.answerAllButRating().putBoolean(LibriVoxActivity.RATE_ASK, false).commit();
        ActivityController<LibriVoxActivity> home = Robolectric.buildActivity(LibriVoxActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        SettingsFragment settings = open(home.get());
        // The home screen is stopped while the settings are in front, so the restart below runs
        // its return path.
        home.pause().stop();

        // Normalization off, then on again: the player hears of each change
        click(settings, "normalize_volume");
        assertFalse(prefs.getBoolean("normalize_volume", true));
        // Turning it off sends the disable broadcast, and turning it back on sends VOLUME_BOOST.
        assertEquals("biz.teltaren.librivox.VOLUME_BOOST_DISABLE", broadcasts.get(0).getAction());
        click(settings, "normalize_volume");
        assertTrue(prefs.getBoolean("normalize_volume", true));
        assertEquals("biz.teltaren.librivox.VOLUME_BOOST", broadcasts.get(1).getAction());

        click(settings, "sleep_timer_shake");
        assertFalse(prefs.getBoolean("sleep_timer_shake", true));

        // The level, an int in millibels
        click(settings, "volume_normalization_level");
        AlertDialog level = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) level.findViewById(R.id.volume_seekbar)).setProgress(13);
        // The level is saved only when the dialog is confirmed.
        level.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(300, prefs.getInt("normalized_volume", 0));
        // The broadcast carries the same value as the stored preference in its "vol" extra.
        assertEquals(300, broadcasts.get(2).getIntExtra("vol", 0));

        // A new country: the home screen is built again when it comes back
        click(settings, "country");
        // Choosing item 2 of the country list stores "FR".
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        assertEquals("FR", prefs.getString("country", null));
        assertEquals("countrychange", broadcasts.get(3).getAction());
        home.restart().resume();
        // On its return the home screen finishes and starts a new LibriVoxActivity in its place.
        assertTrue(home.get().isFinishing());
        assertEquals(LibriVoxActivity.class.getName(),
                shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dialogEntriesActOnTheirAnswers() throws IOException {
        SettingsFragment settings = open(StartPromptsTest.startAnswered());

        // The display name is stored and sent to the server
        click(settings, "display_name");
        // The name dialog is a support AlertDialog, unlike the dialogs of the other entries.
        android.support.v7.app.AlertDialog name = StartPromptsTest.latest();
        ((EditText) name.findViewById(R.id.user_name)).setText("Ann Reader");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The synced flag is set only after the name has been sent to the server in the
        // background.
        assertTrue(ServerRule.waitFor(
                () -> prefs.getBoolean("biz.teltaren.librivox.displaynamesynced", false)));
        assertEquals("Ann Reader", prefs.getString("biz.teltaren.librivox.displayname", null));
        assertEquals(settings.getString(R.string.display_name_details, "Ann Reader"),
                settings.findPreference("display_name").getSummary());

        // The chosen languages show under their entry
        click(settings, "languages");
        android.support.v7.app.AlertDialog languages = StartPromptsTest.latest();
        // Checks list item 1 before confirming; the summary then lists "en".
        languages.getListView().performItemClick(null, 1, 1);
        StartPromptsTest.answer(languages, DialogInterface.BUTTON_POSITIVE);
        assertEquals(settings.getString(R.string.selected_languages, "en"),
                settings.findPreference("languages").getSummary());

        // Removing the downloads deletes their files and marks no book downloaded
        BookDatabase database = new BookDatabase(settings.activity).open();
        File chapter = File.createTempFile("chapter", ".mp3");
        database.insertBook("A Book", "An Author", "A Reader", 7, 4.0, "");
        database.insertChapter(7, 1, "One", "An Author", "http://127.0.0.1/1.mp3", 10, "A Reader",
                "1:00", 0, null);
        database.setChapterFilename(7, 1, chapter.getPath());
        database.setChapterDownloaded(7, 1, 1);
        assertTrue(database.hasDownloadedBooks());
        click(settings, "remove_downloads");
        // Removal happens only after the confirmation dialog is accepted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(settings.getString(R.string.deleted_text), ShadowToast.getTextOfLatestToast());
        assertFalse(chapter.exists());
        // The file is deleted and the database reports no downloaded books.
        assertFalse(database.hasDownloadedBooks());
        // Closes this test's own database handle.
        database.close();
    }
}
