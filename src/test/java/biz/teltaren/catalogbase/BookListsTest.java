package biz.teltaren.catalogbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import biz.teltaren.librivox.LibriVoxActivity;
import biz.teltaren.librivox.ServerRule;
import biz.teltaren.librivox.book.BookList;

/**
 * Book lists from the app's start against the stand-in server: the lists browser, the list
 * dialog, the book menu's list entries, and the lists the server sends.
 */
@RunWith(RobolectricTestRunner.class)
public class BookListsTest {
    @Rule
    public ServerRule server = new ServerRule();

    static LibriVoxActivity home() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("biz.teltaren.librivox");
        LibriVoxActivity activity = Robolectric.buildActivity(LibriVoxActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The lists browser once its entries have loaded. */
    static CatalogFragment browser(FragmentActivity activity) {
        assertTrue(ServerRule.waitFor(() -> {
            CatalogFragment f = (CatalogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("catalog_fragment");
            return f != null && f.entries != null && !f.searchController.loading;
        }));
        return (CatalogFragment) activity.getSupportFragmentManager().findFragmentByTag("catalog_fragment");
    }

    static List<String> names(CatalogFragment browser) {
        List<String> names = new ArrayList<>();
        for (Object entry : browser.entries) {
            names.add(((CatalogEntry) entry).getName());
        }
        return names;
    }

    /** The row that shows the entry with this name, laid out. */
    static View row(CatalogFragment browser, String name) {
        ListView list = browser.listView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(names(browser).indexOf(name));
    }

    static BookList ownList(String name) {
        BookList list = new BookList();
        list.setId(name);
        list.refresh();
        return list;
    }

    @Test
    public void homeRowBrowsesFiltersAndOpensAList() {
        ownList("Road trip");
        LibriVoxActivity activity = home();
        ListView rows = (ListView) activity.findViewById(android.R.id.list);
        Spinner spinner = (Spinner) rows.getChildAt(0).findViewById(biz.teltaren.librivox.R.id.category);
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
        assertEquals(List.of("Stormy evenings", "Poems to fall asleep to"),
                names.subList(names.size() - 2, names.size()));

        ((EditText) browser.rootView.findViewById(R.id.search_box)).setText("poems");
        browser = browser(activity);
        assertEquals(List.of("Poems to fall asleep to"), names(browser));

        // A tapped row shows the list's books and the button that opens it
        View row = row(browser, "Poems to fall asleep to");
        row.performClick();
        RecyclerView books = (RecyclerView) row.findViewById(R.id.books);
        assertTrue(ServerRule.waitFor(() -> books.getAdapter() != null && books.getAdapter().getItemCount() == 2));
        row.findViewById(R.id.open_button).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView listings = (RecyclerView) rows.getChildAt(0).findViewById(biz.teltaren.librivox.R.id.listings);
        assertTrue(ServerRule.waitFor(() -> listings.getAdapter() != null && listings.getAdapter().getItemCount() == 2));
    }
}
