/*
 * Starts the launcher activity with native graphics and checks the first screen: one row per
 * display category plus the add row, a hidden now-playing bar, and a first row filled from the
 * server. The helpers are shared. start() is how other tests reach home, screenTexts() walks the
 * visible view tree depth first, and screenshot() draws the window into a PNG.
 */
package biz.teltaren.librivox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import biz.teltaren.catalogbase.CatalogRequest;

/**
 * Starts the app the way the launcher does and looks at its first screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibriVoxActivityTest {
    @org.junit.Rule
    public ServerRule server = new ServerRule();

    @Test
    public void launcherShowsOneRowPerCategory() throws IOException {
        LibriVoxActivity activity = start();
        assertTrue(activity.getApplication() instanceof LibriVoxApplication);

        // One row per category, each with a spinner set to its category, then the "add" row
        List<CatalogRequest> categories = new CategoryManager(activity).getDisplayCategories();
        assertFalse(categories.isEmpty());
        ListView rows = (ListView) activity.findViewById(android.R.id.list);
        // The adapter has one more row than there are categories: the add row at the end.
        assertEquals(categories.size() + 1, rows.getAdapter().getCount());
        assertTrue(rows.getChildCount() > 0);
        // Only rows that have been laid out exist as child views, so the loop stops at whichever
        // count is smaller. With six categories and four visible rows, four spinners are checked.
        for (int i = 0; i < rows.getChildCount() && i < categories.size(); i++) {
            Spinner spinner = (Spinner) rows.getChildAt(i).findViewById(R.id.category);
            assertEquals(categories.get(i).toString(), spinner.getSelectedItem());
        }
        // Nothing plays yet, so the now-playing bar is hidden
        assertEquals(View.GONE, activity.findViewById(R.id.now_playing_wrapper).getVisibility());

        // The first row's books come from the server
        RecyclerView listings = (RecyclerView) rows.getChildAt(0).findViewById(R.id.listings);
        assertTrue(ServerRule.waitFor(() -> ServerRule.firstTitle(listings) != null));
        // The listings arrived after the first layout. A new pass is requested and run so the
        // texts and the drawing include them.
        rows.requestLayout();
        ShadowLooper.idleMainLooper();

        List<String> texts = screenTexts(activity);
        System.out.println("First screen: " + texts);
        assertTrue(texts.contains(categories.get(0).toString()));
        assertTrue(screenshot(activity, "home").length() > 1000);
    }

    /**
     * The launcher activity that the manifest declares, started with the launcher's intent.
     */
    static LibriVoxActivity start() {
        // The intent comes from the package manager, so the activity starts with the action and
        // category of the manifest's launcher entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("biz.teltaren.librivox");
        LibriVoxActivity activity = Robolectric.buildActivity(LibriVoxActivity.class, launch)
                .setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Every text shown on the screen, the action bar included, in layout order.
     */
    static List<String> screenTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden view ends the walk for its whole subtree, so a visible child of a GONE or
        // INVISIBLE parent is never collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views are left out. A view's own text is added before its children's, which
        // gives depth-first layout order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Draws the window into target/screenshots/name.png.
     */
    static File screenshot(Activity activity, String name) throws IOException {
        // Bitmap.createBitmap rejects a zero width or height, so the window must already be laid
        // out when this runs.
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and an existing file of that name is
        // overwritten.
        File png = new File("target/screenshots/" + name + ".png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
