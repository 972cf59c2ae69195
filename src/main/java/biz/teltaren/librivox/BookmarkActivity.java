package biz.teltaren.librivox;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import biz.teltaren.librivox.book.BookBase;
import biz.teltaren.librivox.book.BookDatabase;
import biz.teltaren.librivox.book.Bookmark;
import biz.teltaren.librivox.resources.LayoutIds;
import biz.teltaren.librivox.resources.MenuIds;
import biz.teltaren.librivox.resources.StringIds;
import biz.teltaren.librivox.resources.ViewIds;
import biz.teltaren.librivox.support.ActionBarListActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The bookmarks of the book in the "lvid" extra, opened from the Listen tab. Tapping a bookmark
 * returns its id as the result code, and the book screen plays from it. New opens dialog 0 on the
 * current position, the context menu edits a bookmark in the same dialog or deletes it, and Done
 * returns RESULT_OK.
 */
public class BookmarkActivity extends ActionBarListActivity {

    BookBase book;
    List<Bookmark> bookmarks;
    BookmarkListAdapter bookmarkAdapter;
    /**
     * The bookmark that the dialog edits, or null when it makes a new one.
     */
    Bookmark editedBookmark;
    private BookDatabase database;
    private Cursor chapterCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.bookmarks);
        setTitle(StringIds.bookmarks);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        database = new BookDatabase(this);
        database.open();
        book = BookBase.forId(getIntent().getIntExtra("lvid", 0), this, database);
        bookmarks = book.getBookmarks();
        bookmarkAdapter = new BookmarkListAdapter(this);

        ((TextView) findViewById(ViewIds.empty_message)).setText(StringIds.no_bookmarks);
        ListView listView = getListView();
        listView.setAdapter(bookmarkAdapter);
        listView.setOnItemClickListener(new BookmarkClickListener(this));
        registerForContextMenu(listView);
        findViewById(ViewIds.add).setOnClickListener(new NewBookmarkClickListener(this));
        findViewById(ViewIds.ok).setOnClickListener(new BookmarkDoneClickListener(this));
    }

    @Override
    protected void onDestroy() {
        if (chapterCursor != null) {
            chapterCursor.close();
        }
        database.close();
        super.onDestroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getMenuInflater().inflate(MenuIds.bookmark_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        if (item.getItemId() == ViewIds.menu_edit) {
            editedBookmark = bookmarks.get(position);
            showDialog(0);
        } else if (item.getItemId() == ViewIds.menu_delete) {
            book.removeBookmarkRow(bookmarks.get(position));
            bookmarks = book.getBookmarks();
            bookmarkAdapter.notifyDataSetChanged();
        }
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        return new AlertDialog.Builder(this).setView(LayoutIds.bookmark_dialog).create();
    }

    /**
     * Fills the reused dialog for the edited bookmark, or for a new one at the current position;
     * its name "Current Position" is replaced by the default name on saving.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        Bookmark bookmark = editedBookmark != null ? editedBookmark : book.getCurrentBookmark();
        if (bookmark == null) {
            bookmark = new Bookmark("Current Position", 1, 0);
        }
        EditText nameText = (EditText) dialog.findViewById(ViewIds.bookmark_name);
        nameText.setText(bookmark.getBookmarkName());
        SeekBar seekBar = (SeekBar) dialog.findViewById(ViewIds.seekBar);
        seekBar.setOnSeekBarChangeListener(
                new SeekProgressListener(this, (TextView) dialog.findViewById(ViewIds.time)));

        if (chapterCursor == null) {
            chapterCursor = database.getChaptersOfBook(book.getLibrivoxId());
        }
        SimpleCursorAdapter chapters = new SimpleCursorAdapter(this,
                android.R.layout.simple_spinner_item, chapterCursor, new String[] {"title"},
                new int[] {android.R.id.text1}, 0);
        chapters.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = (Spinner) dialog.findViewById(ViewIds.chapter_spinner);
        spinner.setAdapter(chapters);
        spinner.setOnItemSelectedListener(new DurationSelectedListener(this, chapterCursor,
                (TextView) dialog.findViewById(ViewIds.duration), seekBar, bookmark));
        spinner.setSelection(bookmark.getChapter() - 1);

        dialog.findViewById(ViewIds.ok).setOnClickListener(
                new SaveBookmarkClickListener(this, nameText, spinner, seekBar, dialog));
        dialog.findViewById(ViewIds.cancel).setOnClickListener(
                new DismissDialogClickListener(this, dialog));
    }

    /**
     * A time from zero in milliseconds, as the Listen tab shows it: m:ss, or H:mm:ss from an hour.
     */
    String formatTime(Date time) {
        SimpleDateFormat format = new SimpleDateFormat(time.getTime() >= 3600000 ? "H:mm:ss" : "m:ss",
                Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(time);
    }

    String getDefaultBookmarkName() {
        return getString(StringIds.bookmark);
    }
}
