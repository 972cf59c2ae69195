package biz.teltaren.librivox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import biz.teltaren.catalogbase.CatalogDetailsActivity;

/**
 * The home rows from the app's start, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeRowsTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void rowsLoadChangeAddAndExpand() {
        LibriVoxActivity activity = LibriVoxActivityTest.start();
        ListView rows = (ListView) activity.findViewById(android.R.id.list);
        View top = rows.getChildAt(0);
        RecyclerView listings = (RecyclerView) top.findViewById(R.id.listings);
        // The first row is the top books, as the server ranks them
        assertTrue(ServerRule.waitFor(() -> listings.getAdapter().getItemCount() > 0));
        assertEquals("Top books", ((Spinner) top.findViewById(R.id.category)).getSelectedItem());

        // The spinner switches the row to the newest books
        Spinner spinner = (Spinner) top.findViewById(R.id.category);
        spinner.setSelection(indexOf(spinner, "New books"));
        assertTrue(ServerRule.waitFor(() -> listings.getAdapter() != null
                && listings.getAdapter().getItemCount() > 0
                && "The Cheerful Almanac".equals(ServerRule.firstTitle(listings))));

        // A row is added at the end
        int count = rows.getAdapter().getCount();
        rows.getAdapter().getView(count - 1, null, rows).findViewById(R.id.add_button).performClick();
        assertEquals(count + 1, rows.getAdapter().getCount());

        // "More" opens the row as a grid with its category
        top.findViewById(R.id.expand).performClick();
        Intent grid = shadowOf(activity).getNextStartedActivity();
        assertEquals(CatalogDetailsActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals(6, grid.getIntExtra("type", -1));
    }

    static int indexOf(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (name.equals(spinner.getItemAtPosition(i))) {
                return i;
            }
        }
        throw new AssertionError(name + " not in the spinner");
    }
}
