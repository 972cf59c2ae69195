/*
 * Checks catalog calls against the server that ServerRule runs on the local machine. The static
 * get helper sends a raw API command there and parses the JSON reply, so a test can set or read
 * the server's state apart from the app. The tests cover the language dialog writing a preference
 * that later narrows loadBooks, the startup check syncing stars, error reports, the expiry of
 * cached replies and sign-in.
 */
package biz.teltaren.librivox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import biz.teltaren.catalogbase.BookItem;
import biz.teltaren.catalogbase.CatalogDetailsActivity;
import biz.teltaren.catalogbase.CatalogRequest;
import biz.teltaren.librivox.book.OverDriveCredentials;
import server.StandInServer;

/**
 * The language filter, the startup check, error reports and the server connection's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogServerTest {
    @Rule
    public ServerRule server = new ServerRule();

    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads the whole reply as UTF-8 and parses it as a single JSON object; try-with-resources
     * closes the stream even when parsing throws.
     */
    static JSONObject get(String command) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:8642/api/" + command).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void languageFilterLimitsWhatTheServerSends() {
        CatalogDetailsActivity activity = Robolectric.buildActivity(CatalogDetailsActivity.class).setup().get();
        // The dialog comes straight from LanguageListLoader, with a real activity as its context.
        AlertDialog dialog = (AlertDialog) new LanguageListLoader().createDialog(activity);
        dialog.show();
        ListView languages = dialog.getListView();
        for (int i = 0; i < languages.getCount(); i++) {
            if ("German".equals(languages.getItemAtPosition(i))) {
                languages.performItemClick(null, i, i);
            }
        }
        // The positive button stores the checked languages in the default preferences.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // German alone is stored as its quoted code, "'de'".
        assertEquals("'de'", PreferenceManager.getDefaultSharedPreferences(context).getString("languages", null));

        // Request 2 returns 8 books without a filter, as the cache test shows; with only German
        // chosen, it returns 1.
        List<BookItem> books = new BookCatalog(context).loadBooks(new CatalogRequest(2), 0);
        assertEquals(1, books.size());
        assertEquals("Der Uhrturm von Lindenau", books.get(0).getTitle());
    }

    @Test
    public void startupCheckAppliesTheServersStars() throws Exception {
        // Another device starred a book that this one has not: the startup check takes it back
        get("star?book=101");
        // The check runs in the background, so the test polls the server until its star list is
        // empty. A failed request counts as not done yet.
        BookCatalog.runStartupCheck(context);
        assertTrue(ServerRule.waitFor(() -> {
            try {
                return get("startup").getJSONArray("starlist").length() == 0;
            } catch (Exception e) {
                return false;
            }
        }));
    }

    @Test
    public void errorReportsReachTheServer() {
        // The report is sent in the background, so the test waits for the server to record it. The
        // report carries the tag, the context text and the exception's message.
        BookCatalog.reportError(new IllegalStateException("disk full"), "Saving chapter", "download-fail");
        assertTrue(ServerRule.waitFor(() -> !StandInServer.reports().isEmpty()));
        String report = StandInServer.reports().get(0);
        assertTrue(report.contains("download-fail"));
        assertTrue(report.contains("Saving chapter"));
        assertTrue(report.contains("disk full"));
    }

    @Test
    public void cachedRepliesServeUntilTheyExpire() {
        BookCatalog catalog = new BookCatalog(context);
        assertEquals(8, catalog.loadBooks(new CatalogRequest(2), 0).size());
        // Stopping the server means the cache is the only source left.
        StandInServer.stop();
        // Within the hour the list comes from the cache; a command that is not cached fails
        assertEquals(8, catalog.loadBooks(new CatalogRequest(2), 0).size());
        // loadBookDetails is not cached: with the server gone it returns -1.
        assertEquals(-1, catalog.loadBookDetails(101));
        // Once expired, the list is asked for again, and the server is gone
        ObjectCache cache = new ObjectCache(context);
        String key = "/getrecs?limit=40&offset=0";
        // Stores the cached reply again under its key with a lifetime of -1, so the entry is
        // already expired. The cast shows that the cache holds the reply as a String.
        cache.putObject(key, (String) cache.getObject(key), -1);
        // A failed fetch makes loadBooks return null rather than an empty list.
        assertEquals(null, catalog.loadBooks(new CatalogRequest(2), 0));
    }

    @Test
    public void signInSavesTheUsersCredentials() {
        // updateGid returns 0 when the server accepts the token, and the credentials then report a
        // signed-in user; an empty token returns -1.
        assertEquals(0, new BookCatalog(context).updateGid("google-token"));
        assertTrue(new OverDriveCredentials(context).isLoggedIn());
        // Without a token the server refuses, and nothing changes
        assertEquals(-1, new BookCatalog(context).updateGid(""));
    }
}
