/*
 * Tests CatalogDetailsActivity's book grid under Robolectric against ServerRule's server: category
 * changes from the action bar's drop-down, paging, search with saved suggestions, the error view
 * with its reload button, the genre chooser and the book context menu. open, grid, idle and
 * indexOf are static because BookListsTest and BookScreenTest reuse them. A grid counts as idle
 * when its BookAdapter has books and no controller, that is, no request running, so tests poll
 * idle before reading books.
 */
package biz.teltaren.catalogbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import biz.teltaren.librivox.ServerRule;
import server.StandInServer;

/**
 * The catalog grid against the stand-in server: its drop-down, paging, search and load errors.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogGridTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * The "type" extra picks the category the grid starts on; setup runs the activity through
     * create, start and resume.
     */
    static CatalogDetailsActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatalogDetailsActivity.class)
                .putExtra("type", type);
        return Robolectric.buildActivity(CatalogDetailsActivity.class, intent).setup().get();
    }

    static RecyclerView grid(CatalogDetailsActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.listings);
    }

    static boolean idle(BookAdapter adapter) {
        // controller is non-null while a page request runs, and books stays null until the first
        // page arrives.
        return adapter.controller == null && adapter.books != null;
    }

    @Test
    public void dropDownSwitchesCategoryAndScrollingAsksForTheNextPage() {
        CatalogDetailsActivity activity = open(2);
        BookAdapter top = activity.catalogAdapter;
        assertTrue(ServerRule.waitFor(() -> idle(top)));
        // The server has eight books: one page, so the next one starts at 40
        assertEquals(8, top.books.size());
        // pageIndex is where the next page starts, 40 after one page, although this page held only
        // eight books.
        assertEquals(40, top.pageIndex);
        // Showing the cards reaches the last ten, which asks for the page at 40: it is empty, so
        // paging stops with the eight books
        assertEquals("The Clockmaker's Apprentice", ServerRule.firstTitle(grid(activity)));
        // After the empty page, controller is cleared while loading stays true, which the test
        // takes as paging having stopped.
        assertTrue(ServerRule.waitFor(() -> top.controller == null && top.loading));
        assertEquals(8, top.books.size());
        assertEquals(40, top.pageIndex);

        // The drop-down's "New books" entry gives the grid a new adapter for that category
        activity.getSupportActionBar().setSelectedNavigationItem(indexOf(activity, "New books"));
        // Polls because picking the entry swaps adapters in the background; the query type
        // expected for "New books" is 6.
        assertTrue(ServerRule.waitFor(() -> activity.catalogQuery.getType() == 6
                && activity.catalogAdapter != top && idle(activity.catalogAdapter)));
        assertEquals("The Cheerful Almanac", ServerRule.firstTitle(grid(activity)));
    }

    @Test
    public void searchShowsMatchesAndKeepsTheQueryAsASuggestion() {
        CatalogDetailsActivity activity = open(2);
        // onNewIntent with ACTION_SEARCH and a query makes the same activity show a search, type
        // 8, without a restart.
        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "clock"));
        assertEquals(8, activity.catalogQuery.getType());
        assertTrue(ServerRule.waitFor(() -> idle(activity.catalogAdapter)));
        assertEquals(1, activity.catalogAdapter.books.size());
        assertEquals("The Clockmaker's Apprentice", ServerRule.firstTitle(grid(activity)));

        // Queries the app's suggestion provider as the search UI would, at its authority and the
        // standard suggestion path.
        Uri suggest = Uri.parse("content://" + CatalogApplication.getSearchSuggestionAuthority(activity)
                + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        // The typed prefix "clo" goes in as the selection argument; "clock" can come back only
        // because the earlier search was saved.
        try (Cursor c = activity.getContentResolver().query(suggest, null, null, new String[]{"clo"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("clock", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
        }
    }

    @Test
    public void loadErrorShowsItsMessageAndReloadRetries() throws Exception {
        // With the server stopped, the grid's first load fails.
        StandInServer.stop();
        CatalogDetailsActivity activity = open(2);
        TextView empty = (TextView) activity.findViewById(android.R.id.empty);
        View reload = activity.findViewById(R.id.reload_button);
        assertTrue(ServerRule.waitFor(() -> reload.getVisibility() == View.VISIBLE));
        // The empty view shows the server error message.
        assertEquals(activity.getString(R.string.server_error), empty.getText().toString());

        // Restarts the server on its default port with its default data before the retry, so the
        // reload succeeds.
        StandInServer.start(StandInServer.DEFAULT_PORT, new File(StandInServer.DEFAULT_DATA));
        reload.performClick();
        assertTrue(ServerRule.waitFor(() -> idle(activity.catalogAdapter)));
        assertEquals(8, activity.catalogAdapter.books.size());
        // The reload button is hidden again once a load succeeds.
        assertEquals(View.GONE, reload.getVisibility());
    }

    @Test
    public void genreChooserFillsTheRequestBeforeTheGridLoads() {
        CatalogDetailsActivity activity = open(2);
        activity.getSupportActionBar().setSelectedNavigationItem(indexOf(activity, "Genres"));
        // The genre chooser is the same CatalogFragment as the list browser, so
        // BookListsTest.browser waits for its entries.
        CatalogFragment chooser = BookListsTest.browser(activity);
        ListView genres = chooser.listView;
        // Measuring and laying out the list creates its rows so getChildAt can find the genre's
        // row.
        genres.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        genres.layout(0, 0, 1080, 1920);
        // Stays -1 if no entry is named "Mystery", and getChildAt(-1) then gives null.
        int mystery = -1;
        for (int i = 0; i < chooser.entries.size(); i++) {
            if ("Mystery".equals(chooser.entries.get(i).toString())) {
                mystery = i;
            }
        }
        View row = genres.getChildAt(mystery);
        // The first click expands the row, which shows its open button.
        row.performClick();
        row.findViewById(R.id.open_button).performClick();
        ShadowLooper.idleMainLooper();
        // The chosen genre is kept in the query as a lowercase machine name.
        assertEquals("mystery", activity.catalogQuery.getMachineType());
        assertTrue(ServerRule.waitFor(() -> idle(activity.catalogAdapter)));
        assertEquals(2, activity.catalogAdapter.books.size());
    }

    @Test
    public void contextMenuOpensAuthorReaderAndSimilarBooks() {
        CatalogDetailsActivity activity = open(2);
        assertTrue(ServerRule.waitFor(() -> idle(activity.catalogAdapter)));
        BookItem lighthouse = null;
        for (BookItem book : activity.catalogAdapter.books) {
            if (book.getTitle().equals("The Lighthouse at Gull Point")) {
                lighthouse = book;
            }
        }
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        activity.itemSelectionHandler.createContextMenu(menu, lighthouse, null);
        // Similar books (-1), books by the author (-2) and read by the reader (-3) each open a grid
        int[] items = {-1, -2, -3};
        // Each item id maps to the query type its grid must have: -1 to 9, -2 to 5 and -3 to 10.
        int[] types = {9, 5, 10};
        for (int i = 0; i < items.length; i++) {
            activity.onContextItemSelected(menu.findItem(items[i]));
            // The item starts the new grid for a result, and the shadow records that intent so a
            // grid can be built from it.
            Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
            CatalogDetailsActivity grid = Robolectric.buildActivity(CatalogDetailsActivity.class, next)
                    .setup().get();
            assertEquals(types[i], grid.catalogQuery.getType());
            assertTrue(ServerRule.waitFor(() -> idle(grid.catalogAdapter)));
            assertTrue(grid.catalogAdapter.books.size() > 0);
        }
    }

    static int indexOf(CatalogDetailsActivity activity, String name) {
        // Reads the app's catalog list, which fills the drop-down in the same order, so a position
        // here is a navigation index.
        java.util.List list = ((CatalogApplication) activity.getApplication()).getCatalogList();
        for (int i = 0; i < list.size(); i++) {
            if (name.equals(list.get(i).toString())) {
                return i;
            }
        }
        // Fails with the missing name instead of returning -1.
        throw new AssertionError(name);
    }
}
