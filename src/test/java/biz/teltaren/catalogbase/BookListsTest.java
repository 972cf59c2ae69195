/*
 * Drives the book-list features through real activities under Robolectric while ServerRule keeps
 * an HTTP server with fixture data running, and checks both what the screens show and what the
 * server then reports. The static helpers are shared with CatalogGridTest: home and gridBrowser
 * reach the CatalogFragment that browses lists, browser waits until its entries have loaded, row
 * lays out its ListView so that row views exist, and get, shared and serverBooks query the
 * server's API directly. Each test follows one order: act on a view, idle the main looper so
 * posted work runs, then poll with ServerRule.waitFor until background work and server state catch
 * up.
 */
package biz.teltaren.catalogbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import biz.teltaren.librivox.LibriVoxActivity;
import biz.teltaren.librivox.ServerRule;
import biz.teltaren.librivox.book.BookDatabase;
import biz.teltaren.librivox.book.BookList;

/**
 * Book lists from the app's start against the stand-in server: the lists browser, the list
 * dialog, the book menu's list entries, and the lists the server sends.
 */
@RunWith(RobolectricTestRunner.class)
public class BookListsTest {
    /**
     * As a rule field, the server is set up around every test in this class.
     */
    @Rule
    public ServerRule server = new ServerRule();

    static LibriVoxActivity home() {
        // Starts the app with the launch intent that the package manager resolves for the app's
        // package, so the activity gets the same intent as a start from the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("biz.teltaren.librivox");
        LibriVoxActivity activity = Robolectric.buildActivity(LibriVoxActivity.class, launch).setup().get();
        // Runs the work the activity posted during setup before the caller looks at its views.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The lists browser once its entries have loaded. */
    static CatalogFragment browser(FragmentActivity activity) {
        // Polls because the fragment is added and filled asynchronously: the lookup can give null
        // at first, entries stay null until the first load, and searchController.loading is true
        // while a query runs. Returning before all three settle would give stale or empty entries.
        assertTrue(ServerRule.waitFor(() -> {
            CatalogFragment f = (CatalogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("catalog_fragment");
            return f != null && f.entries != null && !f.searchController.loading;
        }));
        // Looks the fragment up again because the one found inside the lambda is local to it.
        return (CatalogFragment) activity.getSupportFragmentManager().findFragmentByTag("catalog_fragment");
    }

    static List<String> names(CatalogFragment browser) {
        List<String> names = new ArrayList<>();
        // Every entry is cast to CatalogEntry, so any other entry type fails here.
        for (Object entry : browser.entries) {
            names.add(((CatalogEntry) entry).getName());
        }
        return names;
    }

    /** The row that shows the entry with this name, laid out. */
    static View row(CatalogFragment browser, String name) {
        ListView list = browser.listView;
        // A ListView creates child views only once measured and laid out; an exact 1080 by 1920
        // pixel frame gives it room for rows, so getChildAt can return one.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // indexOf gives the entry's position in entries and getChildAt the visible child at that
        // position, so the two agree when the first entry is the first child shown; a name not in
        // the list gives -1 and so a null row.
        return list.getChildAt(names(browser).indexOf(name));
    }

    /** The lists browser opened from the grid's drop-down. */
    static CatalogFragment gridBrowser() {
        CatalogDetailsActivity activity = CatalogGridTest.open(2);
        // Picks the navigation item by its title through CatalogGridTest.indexOf, so the test does
        // not depend on the drop-down's order.
        activity.getSupportActionBar().setSelectedNavigationItem(CatalogGridTest.indexOf(activity, "Book lists"));
        ShadowLooper.idleMainLooper();
        return browser(activity);
    }

    /** Runs an entry of a row's context menu. */
    static void menuAction(CatalogFragment browser, String name, int item) {
        ContextMenuBuilder menu = new ContextMenuBuilder(browser.getActivity());
        // createContextMenu lets the row's registered listener fill the menu, and the item ids the
        // tests pass are string resource ids such as R.string.edit.
        row(browser, name).createContextMenu(menu);
        // performIdentifierAction returns false when no item has that id, which fails the
        // assertion instead of doing nothing.
        assertTrue(menu.performIdentifierAction(item, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Fills in and saves the list dialog that is open. */
    static void saveList(FragmentActivity activity, String name, boolean shared) {
        // The dialog fragment is shown through a posted transaction, so it cannot be found by its
        // tag until the looper has run.
        ShadowLooper.idleMainLooper();
        ListEditDialogFragment dialog = (ListEditDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("list_dialog");
        ((EditText) dialog.view.findViewById(R.id.list_name)).setText(name);
        ((CheckBox) dialog.view.findViewById(R.id.public_check)).setChecked(shared);
        // The name and the shared box must be set before this click, since saving reads what these
        // views hold.
        dialog.view.findViewById(R.id.ok).performClick();
    }

    static CatalogEntry entry(CatalogFragment browser, String name) {
        // Same lookup as row, by position in entries; a missing name gives index -1 and the get
        // throws.
        return (CatalogEntry) browser.entries.get(names(browser).indexOf(name));
    }

    /** A command's reply from the stand-in server. */
    static JSONObject get(String command) {
        // Asks the server on the local port the rule serves, so checks see the server's own state
        // and not the app's copy; the command is appended as it is, so callers pass plain words.
        try (InputStream in = new URL("http://127.0.0.1:8642/api/" + command).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Rethrows every network or JSON failure unchecked, so the helper can be called inside
            // waitFor lambdas, which cannot throw checked exceptions, and a dead server fails the
            // test.
            throw new AssertionError(e);
        }
    }

    /** The names of the shared lists the server finds for the words. */
    static List<String> shared(String words) {
        // optJSONArray returns null when the reply has no ulists array, and the loop below then
        // throws on lists.length().
        JSONArray lists = get("srchlsts?query=" + words).optJSONArray("ulists");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lists.length(); i++) {
            names.add(lists.optJSONObject(i).optString("name"));
        }
        return names;
    }

    /** How many books the server has on a list, or -1 when it has no such list. */
    static int serverBooks(String key) {
        JSONArray books = get("getlist?key=" + key).optJSONArray("booklist");
        // A reply without a booklist array maps to -1, which lets the tests tell a deleted list
        // from an empty one, which gives 0.
        return books == null ? -1 : books.length();
    }

    static BookList ownList(String name) {
        // The tests call this before any screen opens and expect the list to appear in the browser
        // under this name and to take books from the book menu.
        BookList list = new BookList();
        list.setId(name);
        list.refresh();
        return list;
    }

    @Test
    public void homeRowBrowsesFiltersAndOpensAList() {
        // Made before the home screen starts, so the browser's first load includes it.
        ownList("Road trip");
        LibriVoxActivity activity = home();
        ListView rows = (ListView) activity.findViewById(android.R.id.list);
        // The spinner sits in the first row of the home list, and its id comes from the app's own
        // R class because that row is the app's layout.
        Spinner spinner = (Spinner) rows.getChildAt(0).findViewById(biz.teltaren.librivox.R.id.category);
        // Selects by title, not index; if no entry matches, nothing is selected and browser()
        // later times out.
        for (int i = 0; i < spinner.getCount(); i++) {
            if ("Book lists".equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        ShadowLooper.idleMainLooper();
        CatalogFragment browser = browser(activity);
        // The user's own lists, then the public ones; the private one isn't found
        List<String> names = names(browser);
        assertTrue(names.contains("Road trip"));
        // The two public lists must come last in the server's order; checking only the tail allows
        // any number of own lists before them.
        assertEquals(List.of("Stormy evenings", "Poems to fall asleep to"),
                names.subList(names.size() - 2, names.size()));

        ((EditText) browser.rootView.findViewById(R.id.search_box)).setText("poems");
        // Typing in the search box starts a new query, so the browser is fetched again to wait
        // until loading has finished.
        browser = browser(activity);
        assertEquals(List.of("Poems to fall asleep to"), names(browser));

        // A tapped row shows the list's books and the button that opens it
        View row = row(browser, "Poems to fall asleep to");
        RecyclerView books = (RecyclerView) row.findViewById(R.id.books);
        row.performClick();
        // The books load in the background after the first tap; the fixture list holds two.
        assertTrue(ServerRule.waitFor(() -> books.getAdapter() != null && books.getAdapter().getItemCount() == 2));
        // A second tap closes the row once it has shrunk, and a third opens it again
        row.performClick();
        // Advances the looper clock by a second so the collapse animation ends; the asserts check
        // its end state: hidden, adapter dropped and scale back to 1.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.GONE, books.getVisibility());
        assertEquals(null, books.getAdapter());
        assertEquals(1f, books.getScaleY(), 0);
        row.performClick();
        // The third click has expanded the row again, which is what shows the open button clicked
        // here.
        row.findViewById(R.id.open_button).performClick();
        ShadowLooper.idleMainLooper();
        // Opening the list fills the first home row with the list's books, two for this list.
        RecyclerView listings = (RecyclerView) rows.getChildAt(0).findViewById(biz.teltaren.librivox.R.id.listings);
        assertTrue(ServerRule.waitFor(() -> listings.getAdapter() != null && listings.getAdapter().getItemCount() == 2));
        // Opening someone's list likes it, and the server ranks it first
        assertTrue(ServerRule.waitFor(() -> shared("").get(0).equals("Poems to fall asleep to")));
    }

    @Test
    public void browserLoadsMoreAtTheEndAndShowsEachListOnce() {
        BookDatabase db = new BookDatabase(RuntimeEnvironment.getApplication());
        db.open();
        // Writes 40 lists straight to the database; the assert below expects the browser's first
        // page to hold exactly these 40.
        for (int i = 0; i < 40; i++) {
            BookList list = new BookList();
            list.setId("List " + i);
            list.writeToDb(db);
        }
        // A shared list that is also stored here
        BookList stormy = new BookList("list-stormy");
        stormy.setId("Stormy evenings");
        stormy.writeToDb(db);
        db.close();
        CatalogFragment browser = gridBrowser();
        assertEquals(40, browser.entries.size());
        // Selecting the last row and then laying the list out through row() brings the end into
        // view, which is what makes the browser ask for more; the returned row is not used.
        browser.listView.setSelection(39);
        row(browser, "List 0");
        assertTrue(ServerRule.waitFor(() -> names(browser).contains("Poems to fall asleep to")));
        // After the next page arrives, the list stored here and the same list from the server
        // count as one entry.
        assertEquals(1, java.util.Collections.frequency(names(browser), "Stormy evenings"));
    }

    @Test
    public void listIsMadeRenamedSharedUnsharedAndDeleted() {
        CatalogFragment browser = gridBrowser();
        // The add button opens the list dialog that saveList then fills in.
        browser.rootView.findViewById(R.id.add_button).performClick();
        saveList(browser.getActivity(), "Road trip", false);
        browser = browser(browser.getActivity());
        CatalogEntry trip = entry(browser, "Road trip");
        // Saved with the shared box unchecked, so the entry is described as not shared.
        assertEquals("Not shared", trip.getDescription());
        String key = trip.getId();
        // Even an unshared list is sent to the server, with no books, under the key the entry
        // carries as its id.
        assertTrue(ServerRule.waitFor(() -> serverBooks(key) == 0));
        // An unshared list must not be found by the shared-list search.
        assertTrue(shared("road").isEmpty());

        menuAction(browser, "Road trip", R.string.edit);
        // One save renames and shares the list; the browser reloads, so the fragment is fetched
        // again before reading entries.
        saveList(browser.getActivity(), "Road trips", true);
        CatalogFragment renamed = browser(browser.getActivity());
        assertEquals("Shared", entry(renamed, "Road trips").getDescription());
        assertTrue(ServerRule.waitFor(() -> shared("road").equals(List.of("Road trips"))));

        menuAction(renamed, "Road trips", R.string.edit);
        // Saved again under the same name but unshared, which has to take it out of the server's
        // shared search.
        saveList(browser.getActivity(), "Road trips", false);
        assertTrue(ServerRule.waitFor(() -> shared("road").isEmpty()));

        // Each save reloads the browser, so a fresh one is fetched before the menu is built.
        menuAction(browser(browser.getActivity()), "Road trips", R.string.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(!names(browser(browser.getActivity())).contains("Road trips"));
        // Once deleted, the server has no list under the key, so getlist gives no booklist and
        // serverBooks returns -1.
        assertTrue(ServerRule.waitFor(() -> serverBooks(key) == -1));
    }

    @Test
    public void someoneElsesListIsCopiedWithItsBooks() {
        CatalogFragment browser = gridBrowser();
        ContextMenuBuilder menu = new ContextMenuBuilder(browser.getActivity());
        row(browser, "Stormy evenings").createContextMenu(menu);
        // Only the owner edits or deletes a list
        assertEquals(1, menu.size());
        // Copy opens the list dialog pre-filled from the source list instead of saving at once.
        menuAction(browser, "Stormy evenings", R.string.copy);
        ListEditDialogFragment dialog = (ListEditDialogFragment) browser.getActivity()
                .getSupportFragmentManager().findFragmentByTag("list_dialog");
        EditText name = (EditText) dialog.view.findViewById(R.id.list_name);
        // The dialog's name is derived from the source: "Copy of " followed by the original name.
        assertEquals("Copy of Stormy evenings", name.getText().toString());
        dialog.view.findViewById(R.id.ok).performClick();
        // Polls until the dialog has closed, which happens once the copy has been saved.
        assertTrue(ServerRule.waitFor(() -> dialog.getDialog() == null));
        CatalogEntry copy = entry(browser(browser.getActivity()), "Copy of Stormy evenings");
        // The copy is kept on the device together with all three books of the source list.
        assertTrue(copy.isOffline());
        assertEquals(3, ((BookList) copy).getItems(RuntimeEnvironment.getApplication()).size());
        // The copy is the user's own list under a new key; the server still has the original
        assertTrue(!copy.getId().equals("list-stormy"));
        assertEquals(3, serverBooks("list-stormy"));

        // Closing the browser without a choice puts the grid back on its category
        CatalogDetailsActivity activity = (CatalogDetailsActivity) browser.getActivity();
        // Cancelling the browser's dialog without a choice must return the drop-down to the
        // category the grid opened with.
        browser.getDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(CatalogGridTest.indexOf(activity, "Top books"),
                activity.getSupportActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void bookMenuAddsABookToAListAndRemovesIt() {
        BookList trip = ownList("Road trip");
        CatalogDetailsActivity activity = CatalogGridTest.open(2);
        // Waits until the adapter has books and no load running, so books.get(0) exists.
        assertTrue(ServerRule.waitFor(() -> CatalogGridTest.idle(activity.catalogAdapter)));
        BookItem book = activity.catalogAdapter.books.get(0);
        // Two passes on the same book: the first adds it, and the second, with the book now on the
        // list, finds the remove entry instead; the menu's titles follow the list's content.
        for (String action : new String[]{"Add to Road trip", "Remove from Road trip"}) {
            ContextMenuBuilder menu = new ContextMenuBuilder(activity);
            activity.itemSelectionHandler.createContextMenu(menu, book, null);
            MenuItem item = null;
            // Finds the item by its title; if no title matches, item stays null.
            for (int i = 0; i < menu.size(); i++) {
                if (action.equals(menu.getItem(i).getTitle().toString())) {
                    item = menu.getItem(i);
                }
            }
            activity.onContextItemSelected(item);
            // Expected books on the list after each pass: 1 after adding and 0 after removing,
            // checked on the device and on the server.
            int count = action.startsWith("Add") ? 1 : 0;
            assertEquals(count, trip.getItems(activity).size());
            assertTrue(ServerRule.waitFor(() -> serverBooks(trip.getId()) == count));
        }
    }
}
