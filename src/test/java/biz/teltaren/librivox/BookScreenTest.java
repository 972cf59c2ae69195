/*
 * Drives BookTabsActivity and the ways into it against ServerRule's server: a cover on the home
 * screen, a search result and the shortcut it leaves, outside links and spoken search,
 * notification and alarm intents, plus the options menu, the cover context menu, reloading stale
 * books and load errors. Most paths end at next(), which polls until an activity start is recorded
 * and checks that it targets BookTabsActivity, and open(), which builds the screen from that
 * intent and idles the looper. Some tests stop and restart the server to force the offline and
 * error paths, and texts with collect flatten a list tab's rows into their strings for assertions.
 */
package biz.teltaren.librivox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import biz.teltaren.catalogbase.CatalogDetailsActivity;
import biz.teltaren.catalogbase.CatalogRequest;
import biz.teltaren.librivox.book.BookBase;
import biz.teltaren.librivox.book.BookDatabase;
import server.StandInServer;

/**
 * The book screen against the stand-in server: the ways in, its tabs, its menu and the book
 * context menu.
 */
@RunWith(RobolectricTestRunner.class)
public class BookScreenTest {
    /**
     * Gives every test the server, set up around it by the rule.
     */
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    @Config(qualifiers = "h1200dp")
    public void aCoverOnTheHomeScreenOpensTheBookInFourTabs() {
        LibriVoxActivity home = LibriVoxActivityTest.start();
        RecyclerView row = firstRow(home);
        assertEquals("The Clockmaker's Apprentice", ServerRule.firstTitle(row));
        // Tapping the first cover loads the book before the screen starts, so next() polls for it.
        row.getChildAt(0).performClick();
        BookTabsActivity screen = open(next(home));

        BookTabsPagerAdapter tabs = (BookTabsPagerAdapter) screen.pager.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getCount(); i++) {
            titles.add(tabs.getPageTitle(i).toString());
        }
        assertEquals(Arrays.asList("Listen", "Description", "Contents", "Related books"), titles);
        // Listen: the chapters to play
        Spinner chapters = (Spinner) tabs.getItem(0).getView().findViewById(R.id.chapter_spinner);
        assertEquals(3, chapters.getCount());
        // Description: details, rating row and description, then the review
        List<String> details = texts((ListFragment) tabs.getItem(1));
        assertTrue(details.containsAll(Arrays.asList("by Owen Pike", "read by Anna Marsh",
                "An apprentice repairs the town clock and finds a map inside it.", "Clever")));
        // Contents: the chapter list
        screen.pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        List<String> contents = texts((ListFragment) tabs.getItem(2));
        assertTrue(contents.containsAll(Arrays.asList("The Workshop", "The Map", "The Journey")));
        // Related: similar books, the author's and the reader's, each row from the server
        screen.pager.setCurrentItem(3);
        ShadowLooper.idleMainLooper();
        CatalogActivity related = (CatalogActivity) tabs.getItem(3);
        // The screen is tall enough that the window lays out all three rows
        ListView rows = (ListView) related.getView().findViewById(android.R.id.list);
        String[] firsts = {"The Salt Road Chronicles", "Verses for a Rainy Year", "A Quiet Murder in Fenwick"};
        int[] types = {9, 5, 10};
        RecyclerView[] books = new RecyclerView[types.length];
        for (int i = 0; i < types.length; i++) {
            // The related tab's requests are in the same order as its rows.
            assertEquals(types[i], related.requests.get(i).getType());
            books[i] = (RecyclerView) rows.getChildAt(i).findViewById(R.id.listings);
        }
        for (int i = 0; i < types.length; i++) {
            RecyclerView list = books[i];
            // A copy per pass, so the lambda captures an effectively final value.
            String first = firsts[i];
            // Each row loads on its own, so each is polled until its first cover shows.
            assertTrue(ServerRule.waitFor(() -> first.equals(ServerRule.firstTitle(list))));
        }
    }

    @Test
    public void aSearchResultOpensTheBookAndLeavesAShortcutToIt() {
        // setClass sends the search straight to the grid activity.
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "lighthouse")
                .setClass(RuntimeEnvironment.getApplication(), CatalogDetailsActivity.class);
        CatalogDetailsActivity grid = Robolectric.buildActivity(CatalogDetailsActivity.class, search).setup().get();
        RecyclerView results = (RecyclerView) grid.findViewById(R.id.listings);
        assertTrue(ServerRule.waitFor(() -> "The Lighthouse at Gull Point".equals(ServerRule.firstTitle(results))));
        results.getChildAt(0).performClick();
        assertEquals("The Lighthouse at Gull Point", open(next(grid)).getTitle());

        ShortcutManager shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        // The shortcut is added in the background after the book opens, so it is polled for.
        assertTrue(ServerRule.waitFor(() -> shortcuts.getDynamicShortcuts().size() == 1));
        ShortcutInfo shortcut = shortcuts.getDynamicShortcuts().get(0);
        // The shortcut's id is the book's id as a string.
        assertEquals("101", shortcut.getId());
        // The shortcut's own intent is enough to open the book.
        assertEquals("The Lighthouse at Gull Point", open(shortcut.getIntent()).getTitle());
    }

    @Test
    public void linksAndSearchesFromOutsideFetchTheBookAndOpenIt() {
        // A book link with a number fetches that book, opens it and finishes the home screen.
        LibriVoxActivity home = start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://books.example/book/102")));
        assertEquals("A Quiet Murder in Fenwick", open(next(home)).getTitle());
        assertTrue(home.isFinishing());

        // A book link without a number opens the library
        assertFalse(start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://books.example/book/gull"))).isFinishing());

        // A link with a retail key resolves to its book the same way.
        home = start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://books.example/retail/rb-201")));
        assertEquals("The Salt Road Chronicles", open(next(home)).getTitle());

        // A spoken search opens its first match the same way
        home = start(new Intent("com.google.android.gms.actions.SEARCH_ACTION")
                .putExtra(SearchManager.QUERY, "almanac"));
        assertEquals("The Cheerful Almanac", open(next(home)).getTitle());
    }

    @Test
    public void theNotificationAndAnAlarmOpenABookByItsId() {
        // Stores the book's details so its id alone can open it.
        new BookCatalog(RuntimeEnvironment.getApplication()).loadBookDetails(101);
        // The SHOW_PLAY action with lvid is the intent the notification uses.
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), BookTabsActivity.class)
                .setAction("biz.teltaren.librivox.SHOW_PLAY").putExtra("lvid", 101);
        assertEquals("The Lighthouse at Gull Point", open(notification).getTitle());

        // The alarm's intent opens the book and plays it from its first chapter
        LibriVoxActivity home = start(new Intent().putExtra("lvid", 101)
                .putExtra("biz.teltaren.librivox.FORCE_PLAY", true));
        Intent book = next(home);
        // Clears services started earlier, so getNextStartedService returns the one the book
        // screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        open(book);
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocalAudioService.class.getName(), play.getComponent().getClassName());
        assertEquals(101, play.getIntExtra("lvid", 0));
        // Opened this way it plays from chapter 1, as no position is stored for the book.
        assertEquals(1, play.getIntExtra("chid", 0));
    }

    @Test
    public void theMenuStarsSharesAndFindsTheEbook() {
        BookTabsActivity screen = openStored(101);
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        // onPrepareOptionsMenu sets which items show, so both menu calls are made before the
        // checks.
        screen.onPrepareOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.menu_download));
        assertNotNull(menu.findItem(R.id.menu_sleep));

        // Star: the book joins the starred list and the server hears a like and a star
        PreferenceManager.getDefaultSharedPreferences(screen).edit().putBoolean("no_wifi_download", true).commit();
        // With no_wifi_download set just before, starring marks the book downloaded, and the
        // server records a star and one like.
        shadowOf(screen).clickMenuItem(R.id.menu_star);
        // The star reaches the server in the background, so it is polled for.
        assertTrue(ServerRule.waitFor(() -> StandInServer.starred("101")));
        assertEquals(1, StandInServer.likes("101"));
        assertTrue(BookBase.forId(101, screen).isDownloaded());
        // Unstar: out of the list and off the server
        shadowOf(screen).clickMenuItem(R.id.menu_star);
        assertTrue(ServerRule.waitFor(() -> !StandInServer.starred("101")));
        // Unstarring also clears the downloaded mark.
        assertFalse(BookBase.forId(101, screen).isDownloaded());

        shadowOf(screen).clickMenuItem(R.id.menu_share);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the book's public link.
        assertEquals("http://books.example/book/101", share.getStringExtra(Intent.EXTRA_TEXT));

        // No e-book app: a dialog offers to get it
        shadowOf(screen).clickMenuItem(R.id.menu_ebook);
        // With no app for the e-book search intent, the menu shows a dialog instead of starting
        // anything.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // With one, it searches for the title and the author
        Intent ebook = new Intent("biz.teltaren.gutebooks.SEARCH");
        // Registers an app that resolves the e-book search intent, so the same menu item now
        // starts it.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new android.content.pm.ActivityInfo();
        app.activityInfo.packageName = "biz.teltaren.gutebooks";
        app.activityInfo.name = "Search";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(ebook, app);
        shadowOf(screen).clickMenuItem(R.id.menu_ebook);
        // The query is the title, a space, then the author.
        assertEquals("The Lighthouse at Gull Point Harriet Vale",
                shadowOf(screen).getNextStartedActivity().getStringExtra("query"));

        shadowOf(screen).clickMenuItem(R.id.menu_preferences);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theContextMenuOfAHomeRowCoverAddsARowOfTheReadersBooks() {
        LibriVoxActivity home = LibriVoxActivityTest.start();
        RecyclerView row = firstRow(home);
        assertNotNull(ServerRule.firstTitle(row));
        // The first fragment of the home screen is the library's CatalogActivity.
        CatalogActivity library = (CatalogActivity) home.getSupportFragmentManager().getFragments().get(0);
        ContextMenuBuilder menu = new ContextMenuBuilder(home);
        row.getChildAt(0).createContextMenu(menu);
        // Item -3, the reader's books, adds a request of type 10 with the reader's name as subtype
        // at the front of the requests.
        library.onContextItemSelected(menu.findItem(-3));
        CatalogRequest first = library.requests.get(0);
        assertEquals(10, first.getType());
        assertEquals("Anna Marsh", first.getSubtype());
        // Idling lets the new first row lay out before firstRow waits for its cover.
        ShadowLooper.idleMainLooper();
        RecyclerView readers = firstRow(home);
        assertTrue(ServerRule.waitFor(() -> "A Quiet Murder in Fenwick".equals(ServerRule.firstTitle(readers))));
    }

    @Test
    public void aStaleBookIsLoadedAgainBeforeItOpensWhenOnline() throws Exception {
        LibriVoxActivity home = LibriVoxActivityTest.start();
        new BookCatalog(home).loadBookDetails(101);
        ConnectivityManager connectivity = home.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Keeps the current network info so the test can go back online later.
        ShadowConnectivityManager network = shadowOf(connectivity);
        // A book loaded today opens at once, the server not asked
        StandInServer.stop();
        // With the server stopped, a book loaded today still opens, so no request was needed.
        BookBase.forId(101, home).openOrDownload(home, false);
        assertNotNull(shadowOf(home).getNextStartedActivity());
        // Six days later, offline: it opens with what is stored
        age(101);
        // No active network counts as offline.
        network.setActiveNetworkInfo(null);
        BookBase.forId(101, home).openOrDownload(home, false);
        assertNotNull(shadowOf(home).getNextStartedActivity());
        // Offline, the stored details are used and the book stays stale.
        assertTrue(BookBase.forId(101, home).isStale());
        // Online: it is loaded again first
        network.setActiveNetworkInfo(online);
        StandInServer.start(StandInServer.DEFAULT_PORT, new File(StandInServer.DEFAULT_DATA));
        // Online, a stale book is reloaded before anything starts, so no activity has started yet.
        BookBase.forId(101, home).openOrDownload(home, false);
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        // next() waits for the start that follows the reload.
        next(home);
        assertFalse(BookBase.forId(101, home).isStale());
    }

    @Test
    public void aBookThatCannotBeLoadedShowsTheLoadError() {
        LibriVoxActivity home = LibriVoxActivityTest.start();
        RecyclerView row = firstRow(home);
        // Stopping the server after the first row has loaded makes the tap's book load fail.
        StandInServer.stop();
        row.getChildAt(0).performClick();
        String error = home.getString(R.string.load_error);
        // The failure shows as a toast with the load error, and no screen starts.
        assertTrue(ServerRule.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void theStarIsKeptInTheDatabaseAndTheOpenScreenFollowsIt() {
        new BookCatalog(RuntimeEnvironment.getApplication()).loadBookDetails(101);
        // Built with only an lvid extra; the controller is kept so the test can pause and resume
        // it.
        ActivityController<BookTabsActivity> controller = Robolectric.buildActivity(BookTabsActivity.class,
                new Intent().putExtra("lvid", 101)).setup();
        BookTabsActivity screen = controller.get();
        assertFalse(screen.book.isDownloaded());
        // Set so that the star from elsewhere marks the book downloaded.
        PreferenceManager.getDefaultSharedPreferences(screen).edit().putBoolean("no_wifi_download", true).commit();
        // Starred from elsewhere while the screen shows: its notice reaches the screen
        BookBase.forId(101, screen).checkNetworkAndDownload(screen);
        // Polls until the server has the star from the download call.
        assertTrue(ServerRule.waitFor(() -> StandInServer.starred("101")));
        // Idling delivers the notice to the open screen, which updates its own book.
        ShadowLooper.idleMainLooper();
        assertTrue(screen.book.isDownloaded());
        // Unstarred while the screen is away: it reads the database again when it comes back
        controller.pause();
        // Resets the downloads through another BookBase instance while the screen is paused.
        BookBase.forId(101, screen).resetDownloads();
        assertTrue(ServerRule.waitFor(() -> !StandInServer.starred("101")));
        ShadowLooper.idleMainLooper();
        // While paused, the screen's book keeps its old downloaded state.
        assertTrue(screen.book.isDownloaded());
        controller.resume();
        // On resume the screen reads the database again and sees the reset.
        assertFalse(screen.book.isDownloaded());
    }

    /** Makes the stored book six days old. */
    static void age(int lvid) {
        BookDatabase db = new BookDatabase(RuntimeEnvironment.getApplication());
        db.open();
        // Writes the time six days back, 518,400,000 ms, into the stored book through the static
        // db handle opened above.
        BookDatabase.db.execSQL("UPDATE books SET lastupdate = ? WHERE lvid = ?",
                new Object[] {System.currentTimeMillis() - 6 * 24 * 3600 * 1000L, lvid});
        db.close();
    }

    static RecyclerView firstRow(LibriVoxActivity home) {
        ListView rows = (ListView) home.findViewById(android.R.id.list);
        // The first child of the home list is the top row, whose listings hold its covers.
        RecyclerView row = (RecyclerView) rows.getChildAt(0).findViewById(R.id.listings);
        assertTrue(ServerRule.waitFor(() -> ServerRule.firstTitle(row) != null));
        return row;
    }

    static LibriVoxActivity start(Intent intent) {
        // setClass makes any intent, even one with only an action and data, reach
        // LibriVoxActivity.
        intent.setClass(RuntimeEnvironment.getApplication(), LibriVoxActivity.class);
        return Robolectric.buildActivity(LibriVoxActivity.class, intent).setup().get();
    }

    /** The activity the given one starts next, once the book has loaded. */
    static Intent next(android.app.Activity activity) {
        // A one-slot array lets the lambda keep the intent it found.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is stored on the call that
        // finds it.
        assertTrue(ServerRule.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null));
        assertEquals(BookTabsActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    static BookTabsActivity open(Intent intent) {
        BookTabsActivity screen = Robolectric.buildActivity(BookTabsActivity.class, intent).setup().get();
        // Runs the work the screen posted while starting, such as filling its tabs.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** The book screen for a book that the server's details were saved for. */
    static BookTabsActivity openStored(int lvid) {
        // Loads and stores the book's details first, so the OPEN_BOOK intent with just an lvid can
        // open it.
        new BookCatalog(RuntimeEnvironment.getApplication()).loadBookDetails(lvid);
        return open(new Intent(RuntimeEnvironment.getApplication(), BookTabsActivity.class)
                .setAction("biz.teltaren.librivox.OPEN_BOOK").putExtra("lvid", lvid));
    }

    /** The texts of every row of a list tab. */
    static List<String> texts(ListFragment tab) {
        List<String> texts = new ArrayList<>();
        ListAdapter rows = tab.getListAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Builds each row through the adapter with the tab's list as parent, so no layout pass
            // is needed.
            collect(rows.getView(i, null, tab.getListView()), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Walks the view tree depth first; every TextView, including subclasses such as buttons,
        // adds its text, and views that are neither text nor groups are skipped.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
