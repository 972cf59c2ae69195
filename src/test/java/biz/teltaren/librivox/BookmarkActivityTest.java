/*
 * Drives BookmarkActivity under Robolectric against the server that ServerRule runs, and every
 * test starts with book 101 loaded into the database. The tests add bookmarks through the
 * new-bookmark dialog, edit and delete them through a row's context menu, and pick one to send
 * back to the book screen. The helpers open the list for book 101, fill and confirm the add
 * dialog, pick context-menu items by title and read row texts. ShadowLooper.idleMainLooper follows
 * clicks so that posted work and dialogs finish before the checks. The first test plays the whole
 * round trip: the book screen starts the list for a result, and the chosen bookmark's id comes
 * back as the result code and becomes a play request to LocalAudioService.
 */
package biz.teltaren.librivox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import biz.teltaren.librivox.book.Bookmark;

/**
 * The bookmark list of a book, opened from the Listen tab.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so every test sees book 101 and its chapters stored. The assertion
     * expects 3, which matches the three chapters.
     */
    @Before
    public void loadBook() {
        // The book and its three chapters of one second each come into the database
        assertEquals(3, new BookCatalog(context).loadBookDetails(101));
    }

    @Test
    public void pickedBookmarkPlaysOnTheBookScreen() {
        ActivityController<BookTabsActivity> book = Robolectric.buildActivity(BookTabsActivity.class,
                new Intent(context, BookTabsActivity.class).putExtra("lvid", 101)).setup();
        // Lets the book screen finish the work it posted during setup before its button is
        // clicked.
        ShadowLooper.idleMainLooper();
        book.get().findViewById(R.id.bookmarkButton).performClick();
        // The bookmark button starts the list for a result. The recorded request's intent is used
        // twice below: once to build the list activity and once to deliver its result.
        ShadowActivity.IntentForResult request = shadowOf(book.get()).getNextStartedActivityForResult();
        assertEquals(BookmarkActivity.class.getName(), request.intent.getComponent().getClassName());
        // Pauses and stops the book screen the way it would go to the back while the list is in
        // front, so the restart and resume below replay its return.
        book.pause().stop();

        BookmarkActivity bookmarks = Robolectric.buildActivity(BookmarkActivity.class, request.intent)
                .setup().get();
        // No bookmarks exist yet, so the empty message shows; after the first save it must be
        // GONE.
        assertEquals(View.VISIBLE, bookmarks.findViewById(R.id.empty_message).getVisibility());
        Dialog dialog = newBookmark(bookmarks);
        ((Spinner) dialog.findViewById(R.id.chapter_spinner)).setSelection(1);
        // Lets the spinner's selection callback run, so the seek bar is set up for chapter 2
        // before its progress is set.
        ShadowLooper.idleMainLooper();
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(600);
        // Progress 600 is still under one second of this chapter, so the time reads 0:00 while the
        // duration reads 0:01. The same 600 returns below as the play position.
        assertEquals("0:00", text(dialog, R.id.time));
        assertEquals("0:01", text(dialog, R.id.duration));
        // OK saves with the default name "Current Position" left as it is, and the row then shows
        // "Bookmark".
        dialog.findViewById(R.id.ok).performClick();

        ListView list = bookmarks.getListView();
        assertEquals(View.GONE, bookmarks.findViewById(R.id.empty_message).getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bookmark", text(row, R.id.name));
        assertEquals("Ch 2", text(row, R.id.chapter));
        // The click finishes the list with the bookmark's id as the result code and no data
        // intent, so the book screen learns the choice from the code alone.
        list.performItemClick(row, 0, 0);
        Bookmark saved = bookmarks.bookmarks.get(0);
        assertEquals((int) saved.getId(), shadowOf(bookmarks).getResultCode());
        assertTrue(bookmarks.isFinishing());

        // The book screen comes back with the result and plays from the bookmark
        book.restart();
        // The result arrives between restart and resume, the order in which the system delivers
        // it.
        shadowOf(book.get()).receiveResult(request.intent, shadowOf(bookmarks).getResultCode(), null);
        book.resume();
        Intent play = null;
        // Several services may have been started; the loop keeps the last one that carries an lvid
        // extra.
        for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            play = started.hasExtra("lvid") ? started : play;
        }
        assertEquals(LocalAudioService.class.getName(), play.getComponent().getClassName());
        assertEquals(101, play.getIntExtra("lvid", 0));
        assertEquals(2, play.getIntExtra("chid", 0));
        assertEquals(600, play.getIntExtra("position", 0));
    }

    @Test
    public void savingDeDuplicatesNames() {
        // Trace: "Bookmark (2)" is kept as typed; "" becomes "Bookmark" because that name is free;
        // "Current Position" skips "Bookmark" and "Bookmark (2)" and becomes "Bookmark (3)";
        // "Chapter end" is kept. The list is not in save order, because "Bookmark" shows before
        // "Bookmark (2)", which was saved first.
        BookmarkActivity bookmarks = open();
        save(bookmarks, "Bookmark (2)");
        // An empty name, or the current position's, becomes the default name, with the first
        // number that no bookmark has
        save(bookmarks, "");
        save(bookmarks, "Current Position");
        save(bookmarks, "Chapter end");
        assertEquals(List.of("Bookmark", "Bookmark (2)", "Bookmark (3)", "Chapter end"), names(bookmarks));
    }

    @Test
    public void contextMenuEditsAndDeletes() {
        BookmarkActivity bookmarks = open();
        save(bookmarks, "First");
        save(bookmarks, "Second");

        // Row 0 is "First", the row the edit applies to.
        contextMenu(bookmarks, 0, "Edit");
        Dialog dialog = ManagedDialogs.show(bookmarks);
        // The edit dialog starts filled with that row's name.
        EditText name = (EditText) dialog.findViewById(R.id.bookmark_name);
        assertEquals("First", name.getText().toString());
        name.setText("Opening");
        ((Spinner) dialog.findViewById(R.id.chapter_spinner)).setSelection(2);
        ShadowLooper.idleMainLooper();
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(300);
        dialog.findViewById(R.id.ok).performClick();
        // The edited bookmark is still at index 0 with all three new values.
        Bookmark edited = bookmarks.bookmarks.get(0);
        assertEquals("Opening", edited.getBookmarkName());
        assertEquals(3, edited.getChapter());
        assertEquals(300, edited.getPosition());

        // After the rename, row 1 is "Second", so deleting it leaves only "Opening".
        contextMenu(bookmarks, 1, "Delete");
        assertEquals(List.of("Opening"), names(bookmarks));
        // A freshly built list reads the bookmarks again, which shows that the edit and the delete
        // were stored, not only changed in memory.
        assertEquals(List.of("Opening"), names(open()));
    }

    /**
     * Opens the list for book 101 on its own, without the book screen, so nothing waits for its
     * result.
     */
    private BookmarkActivity open() {
        return Robolectric.buildActivity(BookmarkActivity.class,
                new Intent(context, BookmarkActivity.class).putExtra("lvid", 101)).setup().get();
    }

    /**
     * Clicks add, idles until the dialog is up, and checks that the name starts as "Current
     * Position". The caller then fills in and confirms the dialog it returns.
     */
    private static Dialog newBookmark(BookmarkActivity bookmarks) {
        bookmarks.findViewById(R.id.add).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ManagedDialogs.show(bookmarks);
        assertEquals("Current Position", text(dialog, R.id.bookmark_name));
        return dialog;
    }

    /**
     * Saves a new bookmark with the given name at the default chapter and position. Idling after
     * OK lets the list update before the next call.
     */
    private static void save(BookmarkActivity bookmarks, String name) {
        Dialog dialog = newBookmark(bookmarks);
        ((EditText) dialog.findViewById(R.id.bookmark_name)).setText(name);
        dialog.findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Long-presses a row and picks an item of the context menu that opens.
     */
    private static void contextMenu(BookmarkActivity bookmarks, int position, String title) {
        ListView list = bookmarks.getListView();
        // getChildAt indexes the rows currently laid out, which here begin with the first
        // bookmark.
        list.getChildAt(position).performLongClick();
        ShadowLooper.idleMainLooper();
        // The long press shows the framework AlertDialog, not the support one imported above, so
        // the cast names the class in full.
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks every item whose text equals the title; if no item matches, nothing is clicked
        // and no error is raised.
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(items.getItemAtPosition(i).toString())) {
                items.performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static List<String> names(BookmarkActivity bookmarks) {
        ListView list = bookmarks.getListView();
        List<String> names = new ArrayList<>();
        // Builds a fresh row view for each adapter position, so the names come from the adapter's
        // data whether or not the row is on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list), R.id.name));
        }
        return names;
    }

    /**
     * Accepts a Dialog or a View, since both have findViewById but share no type; any other object
     * fails the View cast.
     */
    private static String text(Object parent, int id) {
        View view = parent instanceof Dialog ? ((Dialog) parent).findViewById(id)
                : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
