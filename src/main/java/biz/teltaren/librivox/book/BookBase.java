/*
 * Holds the behaviour shared by every book type on top of the catalog item. It covers factories
 * that build DbBook for positive ids and RetailBook otherwise, and reads of chapters, bookmarks
 * and listening progress from BookDatabase. It also runs the open-or-download flow. Each database
 * read opens its own BookDatabase and closes it in a finally block. openOrDownload and
 * downloadChapters set progressDialog and downloadPurpose before starting LoadBookTask, which
 * reads both back when it finishes, so they must be set first. Writes that change list or catalog
 * state go to background tasks that use the stored context.
 */
package biz.teltaren.librivox.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import biz.teltaren.catalogbase.Author;
import biz.teltaren.catalogbase.BookItem;
import biz.teltaren.catalogbase.CatalogDetailsActivity;
import biz.teltaren.librivox.BaseLibriVoxActivity;
import biz.teltaren.librivox.BookCatalog;
import biz.teltaren.librivox.BookTabsActivity;
import biz.teltaren.librivox.CategoryManager;
import biz.teltaren.librivox.ChapterFileManager;
import biz.teltaren.librivox.resources.StringIds;
import biz.teltaren.librivox.resources.StyleIds;
import biz.teltaren.librivox.support.AskDialogs;
import biz.teltaren.librivox.support.ShortcutHelper;

import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Base class for books.
 */

public abstract class BookBase extends BookItem implements Serializable {
    /**
     * Used for every database read and by the background tasks; being transient, it is not carried
     * through Java serialization and is null in a deserialized copy until set again.
     */
    protected transient Context context;

    /**
     * Last computed progress fraction; together with progressTime, the compute time in
     * milliseconds, it lets getProgress reuse the value for 30 seconds.
     */
    private transient double progress = 0d;
    private transient long progressTime = 0L;
    /**
     * Filled by the first getChapterCount call and never cleared in this class, so later chapter
     * changes in the database are not seen by this object.
     */
    private transient Integer cachedChapterCount = null;

    /**
     * Shown while LoadBookTask runs; both LoadBookTask and showLoadError cancel it, so it must be
     * assigned before either can run.
     */
    transient ProgressDialog progressDialog;
    /**
     * Read by LoadBookTask when loading ends: 0 leads to checkNetworkAndDownload, 1 to
     * openBookScreen, and any other value throws.
     */
    transient int downloadPurpose;

    /**
     * Starts at construction time; isStale measures the book's age from it.
     */
    Date lastUpdated = new Date();

    /**
     * Raw list that getAuthors hands out and setSingleItem replaces.
     */
    List chapters;
    /**
     * Tri-state cache for isDownloaded: null means not yet read. startLoad sets it to true and
     * resetDownloads to false without a database query.
     */
    private Boolean chaptersDownloaded = null;

    /**
     * The book's reviews, as Review items.
     */
    public abstract List getReviews();

    public abstract String getDescription();

    public abstract int getLibrivoxId();

    /**
     * Factory: generate a book instance with the correct subclass, reading from local database
     * @param bookId Book ID in the relevant database
     * @return The loaded book
     */
    public static BookBase forId(int bookId, Context context) {
        // Positive ids become DbBook and zero or negative ids go to RetailBook; for example 42
        // gives a DbBook and -3 a RetailBook.
        return bookId > 0 ?
                new DbBook(bookId, context) :
                RetailBook.loadByBookId(bookId, context);
    }

    /**
     * Factory: generate a book instance with the correct subclass, reading from local database
     * @param bookId Book ID in the relevant database
     * @return The loaded book
     */
    public static BookBase forId(int bookId, Context context, BookDatabase db) {
        // Same split as above, but reuses the caller's open database instead of letting each book
        // open its own.
        return bookId > 0 ?
                new DbBook(bookId, context, db) :
                RetailBook.loadFromDatabase(bookId, context, db);
    }

    /**
     * Factory: generate a list of book instances with the correct subclass, reading from local
     * database cursor
     * @param bookCursor A cursor that contains the book data
     * @return a list of book instances
     */
    public static List fromCursor(Cursor bookCursor, Context context) {
        return fromCursor(bookCursor, context, null);
    }

    /**
     * Builds one book per row from its "lvid" column and consumes the cursor, closing it even when
     * the column is missing and getColumnIndexOrThrow throws. An empty cursor is already past the
     * end after moveToFirst, so it gives an empty list.
     */
    static List fromCursor(Cursor bookCursor, Context context, BookDatabase bdb) {
        try {
            bookCursor.moveToFirst();
            List books = new ArrayList(bookCursor.getCount());
            final int libIndex = bookCursor.getColumnIndexOrThrow("lvid");

            while (!bookCursor.isAfterLast()) {
                final int lvid = bookCursor.getInt(libIndex);
                // Without a shared database each book opens and closes its own connection.
                if (bdb == null) {
                    books.add(BookBase.forId(lvid, context));
                } else {
                    books.add(BookBase.forId(lvid, context, bdb));
                }

                bookCursor.moveToNext();
            }
            return books;
        } finally {
            bookCursor.close();
        }
    }

    public abstract void saveToDatabase(BookDatabase bdb);

    /**
     * isDownloaded uses this id; a null result makes isDownloaded report false without a query.
     */
    Integer getBookIdForDb(BookDatabase bdb) {
        return getLibrivoxId();
    }

    public void onUpdate() {
    }

    @Override
    public List getAuthors() {
        // The chapters list is what callers get as the author list; after setSingleItem it holds
        // one Author.
        return chapters;
    }

    /**
     * Replaces the list with a single entry built from the given path.
     * @param filePath The name of the external file as originally entered.
     *
     */
    public void setSingleItem(String filePath) {
        // Both Author fields get the same path, and the singleton list cannot be added to
        // afterwards.
        chapters = Collections.singletonList
                (new Author(filePath, filePath));
    }

    public List getRelatedBooks() {
        return null;
    }

    /**
     * Yields 0 when the catalog's loadBookDetails returns a positive count and -1 otherwise;
     * LoadBookTask treats 0 as a successful load.
     */
    public int findBookmarkIndex(BookCatalog catalog) {
        int index = -1;
        if (catalog.loadBookDetails(getLibrivoxId()) > 0) {
            index = 0;
        }
        return index;
    }

    @Override
    public double getProgress() {
        long now = System.currentTimeMillis();
        // Within 30000 ms of the last computation the stored value is returned with no database
        // access.
        if (progressTime + 30000L > now) return progress;

        // The timestamp and zero are stored before any lookup, so each early return below yields
        // 0, and that 0 is also cached for 30 seconds.
        progressTime = now;
        progress = 0d;

        final int bookId = getLibrivoxId();
        BookDatabase bdb = new BookDatabase(context);
        bdb.open();
        try {
            // Get the current chapter
            Cursor cursor = bdb.getCurrentPositionBookmark(bookId);
            int currentChapter;
            long currentPosition;

            try {
                // With no current-position bookmark there is nothing to measure, so progress stays
                // 0.
                if (cursor.getCount() < 1) return progress;
                cursor.moveToFirst();
                currentChapter = cursor.getInt(cursor.getColumnIndexOrThrow("chid"));
                currentPosition =
                        cursor.getInt(cursor.getColumnIndexOrThrow("position"));
            } finally {
                cursor.close();
            }

            // Get the position from the current chapter
            cursor = bdb.getChaptersOfBook(bookId);
            String currentChapterDuration;
            try {
                if (cursor.getCount() < 1) {
                    Log.w("LibriVox", "Book " + getLibrivoxId() + " has bookmarks, but no chapters!");
                    return progress;
                }
                final int chapterCount = cursor.getCount();
                cursor.moveToFirst();
                int chapterIndex = cursor.getColumnIndexOrThrow("chid");

                // Linear scan for the bookmarked chapter id; if it is not among the book's
                // chapters, progress stays 0.
                for (;;) {
                    if (cursor.getInt(chapterIndex) == currentChapter) {
                        currentChapterDuration = cursor.getString(cursor.getColumnIndexOrThrow("duration"));
                        break;
                    }
                    cursor.moveToNext();
                    if (cursor.isAfterLast()) {
                        Log.w("LibriVox", "Could not find chapter number from bookmark in cursor.");
                        return progress;
                    }
                }

                long totalTime = 0L;
                if (null != currentChapterDuration) {
                    // Parsing minutes:seconds in GMT makes the Date's epoch milliseconds equal the
                    // chapter length; "5:0" gives 300000. A parse failure leaves totalTime at 0,
                    // so only whole chapters count.
                    final SimpleDateFormat format = new SimpleDateFormat("m:s", Locale.US);
                    format.setTimeZone(TimeZone.getTimeZone("GMT"));
                    try {
                        totalTime = format.parse(currentChapterDuration).getTime();
                    } catch (ParseException e) {
                        Log.e("LibriVox", "Unable to parse time string " + currentChapterDuration);
                    }
                }

                // Finished chapters count fully, then the fraction of the current one is added.
                // Example: 10 chapters, chapter 3, duration "5:0" (300000 ms), position 60000
                // gives 2/10 + 60000/300000/10 = 0.22. The position is treated as milliseconds,
                // and the part is added only while it is below the duration.
                progress = (double)(currentChapter - 1) / chapterCount;
                if (totalTime > currentPosition) {
                    progress += (double)currentPosition / totalTime / chapterCount;
                }
            } finally {
                cursor.close();
            }
        } finally {
            bdb.close();
        }

        return progress;
    }

    /**
     * Gets an indication of the download status of the book
     */
    @Override
    public boolean isDownloaded() {
        // A cached answer skips the database until resetCachedStatus, startLoad or resetDownloads
        // change it.
        if (null != chaptersDownloaded) return chaptersDownloaded;

        boolean downloaded = false;

        BookDatabase bdb = new BookDatabase(context);
        bdb.open();
        try {
            Integer bookId = getBookIdForDb(bdb);
            if (bookId != null) {
                downloaded = bdb.isBookInListWithFlag(bookId, 1);
            }
            // The cache is written only after the query returns, so a failed query leaves it null.
            chaptersDownloaded = downloaded;
        } finally {
            bdb.close();
        }

        return downloaded;
    }

    /**
     * Whether the book record should be refreshed before the book is opened.
     * @return true if the book record should be updated.
     */
    abstract boolean needsRefresh();

    /**
     * The activity argument is not used; this sync also likes and stars the book in the catalog,
     * while refreshAll skips that step.
     */
    public void refresh(FragmentActivity baseActivity) {
        startLoad(false);
    }

    public void refreshAll() {
        startLoad(true);
    }

    private void startLoad(boolean backgroundOnly) {
        // Set before the task runs so isDownloaded answers true at once, whatever the task later
        // finds.
        chaptersDownloaded = true;
        BookSyncTask task = new BookSyncTask(this, backgroundOnly);
        task.execute();
    }

    public void resetDownloads() {
        // Reports not downloaded at once; BookResetTask then records the reset and unstars the
        // book in the background.
        chaptersDownloaded = false;
        BookResetTask task = new BookResetTask(this);
        task.execute();
    }

    public void saveBookmarkPosition(int chapter, int position) {
        // The write happens on a background thread, so the method returns before the position is
        // stored.
        PositionSaveTask task = new PositionSaveTask(this, chapter, position);
        task.execute();
    }

    /**
     * Marks the book as downloaded, syncs its state, and starts the file download.
     */
    public void cancelDownloads() {
        ChapterFileManager cfm = new ChapterFileManager(context);
        // The list and catalog sync runs in the background while the file download starts right
        // after; which finishes first is not fixed.
        refresh(null);
        cfm.startDownload(getLibrivoxId());
    }

    /**
   	 * Deletes the files of downloaded chapters, and asks for cancellation of
     * chapters still being downloaded.
   	 */
    public void cancelChapterDownloads(Context activity) {
    	// Files and database use the stored context; the argument only decides whether cancel
    	// requests are sent, and with null, in-progress chapters are left alone.
    	ChapterFileManager cfm = new ChapterFileManager(context);
    	BookDatabase db = new BookDatabase(context);
    	db.open();
    	
    	Cursor chapters = db.getChaptersOfBook(getLibrivoxId());
    	
    	try {
	    	// Returning inside the try still runs the finally block, so the cursor and database
	    	// are closed.
	    	if (chapters.getCount() == 0) return;

	    	chapters.moveToFirst();
	    	while (chapters.getPosition() < chapters.getCount()) {
	    		final int status = chapters.getInt(chapters.getColumnIndex("downloaded"));
	    		// Status 1 rows have their chapter file deleted, and rows above 1 get a cancel
	    		// request; one intent is sent for each such chapter, each carrying only the book
	    		// id.
	    		if (status == 1) {
		    		final int chapNo = chapters.getInt(chapters.getColumnIndex("chid"));
	    			cfm.deleteChapterFile(getLibrivoxId(), chapNo);
	    		} else if (status > 1) {
                    if (null != activity) {
                        Intent intent = new Intent(context.getApplicationContext(), BookTabsActivity.class);
                        intent.setAction("biz.teltaren.librivox.CANCEL_DOWNLOAD");
                        intent.putExtra("lvid", getLibrivoxId());
                        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from
                        // a non-Activity context.
                        if (!(activity instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        activity.startActivity(intent);
                    }
	    		}
	    		chapters.moveToNext();
	    	}
    	} finally {
    		chapters.close();
    		db.close();
    	}
    }

    public void clearDownloadMarks() {
        BookDatabase bdb = new BookDatabase(context);
    	bdb.open();
        try {
            Cursor chapters = bdb.getChaptersOfBook(getLibrivoxId());
            try {
                if (chapters.getCount() < 1) return;
                chapters.moveToFirst();
                while (chapters.getPosition() < chapters.getCount()) {
                    final int status =
                            chapters.getInt(chapters.getColumnIndex("downloaded"));
                    final int chapNo = chapters.getInt(chapters.getColumnIndex("chid"));
                    // Only rows with status above 1 are reset to 0; status 1 rows and their files
                    // are untouched.
                    if (status > 1) {
                        bdb.setChapterDownloaded(getLibrivoxId(), chapNo, 0L);
                    }
                    chapters.moveToNext();
                }
            } finally {
                chapters.close();
            }
        } finally {
            bdb.close();
        }
    }

    public List getBookmarks() {
        BookDatabase bdb = new BookDatabase(context);
        bdb.open();
        List bookmarks = new ArrayList();
        try {
            Cursor cursor = bdb.getBookmarks(getLibrivoxId());
            // On an empty cursor this leaves it past the end, so the loop adds nothing and an
            // empty list is returned.
            cursor.moveToFirst();
            try {
                while (!cursor.isAfterLast()) {
                    Bookmark bm = new Bookmark(cursor);
                    // The "Current Position" row is left out here; getCurrentBookmark reads it
                    // instead.
                    if (!"Current Position".equals(bm.getBookmarkName())) {
                        bookmarks.add(bm);
                    }
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
        } finally {
            bdb.close();
        }
        return bookmarks;
    }

    public Bookmark getBookmarkById(long id) {
        BookDatabase bdb = new BookDatabase(context);
        bdb.open();
        try {
            Cursor cursor = bdb.getBookmarkById(id);
            try {
                // null when no bookmark has this id.
                if (cursor.getCount() < 1) return null;
                cursor.moveToFirst();
                return new Bookmark(cursor);
            } finally {
                cursor.close();
            }
        } finally {
            bdb.close();
        }
    }

    public Bookmark getCurrentBookmark() {
        BookDatabase bdb = new BookDatabase(context);
        bdb.open();
        try {
            Cursor cursor = bdb.getCurrentPositionBookmark(getLibrivoxId());
            try {
                if (cursor.getCount() < 1) return null;
                cursor.moveToFirst();
                return new Bookmark(cursor);
            } finally {
                cursor.close();
            }
        } finally {
            bdb.close();
        }
    }

    public boolean addBookmark(Bookmark bookmark) {
        // Creation is delegated to the bookmark itself, tied to this book's id.
        return bookmark.create(context, getLibrivoxId());
    }

    /**
     * This saves the bookmark's changes; removeBookmarkRow deletes it.
     */
    public boolean updateBookmark(Bookmark bookmark) {
        return bookmark.save(context);
    }

    public boolean removeBookmarkRow(Bookmark bookmark) {
        BookDatabase bdb = new BookDatabase(context);
        bdb.open();

        try {
            // The row is removed by the bookmark's id, and the boolean from deleteBookmark is
            // passed through.
            return bdb.deleteBookmark(bookmark.getId());
        } finally {
            bdb.close();
        }
    }

    public boolean isStale() {
        // Older than five days
        return System.currentTimeMillis() - lastUpdated.getTime() > 432000000L;
    }

    @Override
    public void showDetails(FragmentActivity baseActivity) {
        openOrDownload(baseActivity, false);
    }

    /**
     * Opens the book screen straight away when chapters exist locally and needsRefresh is false;
     * otherwise it loads first and opens once the load ends.
     */
    public void openOrDownload(final FragmentActivity baseActivity, final boolean autoPlay) {
        // Preload cover simultaneous with doing anything else
        Picasso.with(baseActivity).load(getCoverUrl()).fetch();

        // See if we need to donwload info
        BookDatabase bdb = new BookDatabase(baseActivity);
        bdb.open();
        try {
            // A book with no stored chapters must be loaded even if needsRefresh says no.
            if (0 == bdb.countChapters(getLibrivoxId()) || needsRefresh()) {
                progressDialog = new ProgressDialog(baseActivity);
                progressDialog.setMessage(baseActivity.getText(StringIds.loading_book));
                progressDialog.show();
                try {
                    // Purpose 1 makes LoadBookTask open the book screen when done. The thread pool
                    // executor lets it run alongside other AsyncTasks instead of queuing behind
                    // them as plain execute does.
                    downloadPurpose = 1;
                    new LoadBookTask(this, autoPlay).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, baseActivity);
                } catch (Exception e) {
                    Log.e("LibriVox", "Could not download chapter information for book: " +
                            getLibrivoxId() + ": " + e.toString());
                    showLoadError(baseActivity);
                }
            } else {
                openBookScreen(baseActivity, autoPlay);
            }
        } finally {
            bdb.close();
        }
    }

    public void resetCachedStatus() {
        // Forces the next isDownloaded call to query the database again.
        chaptersDownloaded = null;
    }

    public int getChapterCount() {
    	// Counted once per object; see cachedChapterCount.
    	if (null == cachedChapterCount) {
    		BookDatabase mDbHelper = new BookDatabase(context);
    		mDbHelper.open();
    		try {
    			cachedChapterCount = mDbHelper.countChapters(getLibrivoxId());
    		} finally {
    			mDbHelper.close();
    		}
    	}
    	return cachedChapterCount;
    }
    
    public Chapter getChapter(int chapterNumber) {
    	// Unlike findChapter, an out-of-range number throws here instead of returning null.
    	Chapter chapter = findChapter(chapterNumber);
    	if (null == chapter) {
    		throw new UnsupportedOperationException("Requested nonexistent chapter " + chapterNumber +
                    " for book " + getTitle());
    	}
    	
    	return chapter;
    }
    
    public Chapter findChapter(int chapterNumber) {
    	// Valid numbers are 1 through the chapter count; with 12 chapters, 0 and 13 give null.
    	if (chapterNumber < 1 || chapterNumber > getChapterCount()) {
    		return null;
    	}
    	return new Chapter(getLibrivoxId(), chapterNumber, context);
    }

    /**
     * Mirrors openOrDownload but ignores needsRefresh, starts the task with the default serial
     * execute, and ends in a network check and download instead of opening the book.
     */
    public void downloadChapters(FragmentActivity baseActivity) {
        BookDatabase bdb = new BookDatabase(baseActivity);
    	bdb.open();
        try {
            if (0 == bdb.countChapters(getLibrivoxId())) {
                progressDialog = new ProgressDialog(baseActivity);
                progressDialog.setMessage(baseActivity.getText(StringIds.loading_book));
                progressDialog.show();
                try {
                    // Purpose 0 makes LoadBookTask call checkNetworkAndDownload once chapters are
                    // known.
                    downloadPurpose = 0;
                    new LoadBookTask(this, false).execute(baseActivity);
                } catch (Exception e) {
                    showLoadError(baseActivity);
                }
            } else {
                checkNetworkAndDownload(baseActivity);
            }
        } finally {
            bdb.close();
        }
    }

    public String getWebUrl() {
        // Built from getLibrivoxId, whereas getAppLinkUri uses getSourceId.
        return "http://books.example/book/" + getLibrivoxId();
    }

    public Uri getWebUri() {
        return Uri.parse(getWebUrl());
    }

    public Uri getAppLinkUri() {
        return Uri.parse("android-app://" + context.getPackageName() + "/http/" +
                "books.example" + "/book/" + getSourceId());
    }

    void openBookScreen(FragmentActivity baseActivity, boolean autoPlay) {
        // Records the book as opened before launching the screen that shows it by id, with the
        // autoplay flag passed along.
        new CategoryManager(baseActivity).recordOpenedBook(this);

        Intent intent = new Intent(baseActivity.getApplicationContext(), BookTabsActivity.class);
        intent.setAction("biz.teltaren.librivox.OPEN_BOOK");
        intent.putExtra("lvid", getLibrivoxId());
        intent.putExtra("biz.teltaren.librivox.PLAY_ON_PREPARED", autoPlay);
        baseActivity.startActivity(intent);
        // Must follow startActivity to apply to that transition.
        baseActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // App shortcuts exist from API level 25, so older systems skip posting one.
        if (Build.VERSION.SDK_INT >= 25) {
            ShortcutHelper.postShortcut(baseActivity, this, intent);
        }
    }

    @Override
    public boolean equals(Object compare) {
        // Books compare equal by id alone, whatever their subclass.
        return (compare instanceof BookBase) &&
                (this.getLibrivoxId() == ((BookBase)compare).getLibrivoxId());
    }

    public void checkNetworkAndDownload(final Context baseActivity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) baseActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

        boolean showServiceError = false;
        // A missing or disconnected active network leads to the no-service dialog and no download.
        if (activeNetInfo == null || !activeNetInfo.isConnected()) {
            // No network connection
            showServiceError = true;
        } else {
            final NetworkInfo netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean doDownload = true;
            // Holds the inverse of the "no_wifi_download" preference, so with the preference unset
            // it is true and a download off Wi-Fi asks first instead of starting.
            boolean noWifi = !PreferenceManager.getDefaultSharedPreferences(baseActivity).
                    getBoolean("no_wifi_download", false);

            if ((netInfo == null || !netInfo.isConnected()) && noWifi) {
                doDownload = false;

                // A failure to show the dialog is logged, not passed up, so the caller still
                // returns normally.
                try {
                    showNoWifiDialog(baseActivity);
                } catch (Exception ex) {
                    Log.e("LibriVox", "Unable to launch no wifi dialog for download", ex);
                }
            }

            if (doDownload) {
                startDownloadWithMessage(baseActivity);
            }
        }

        if (showServiceError) {
            try {
                showNoServiceDialog(baseActivity);
            } catch (Exception ex) {
                Log.e("LibriVox", "Unable to launch no service dialog for download", ex);
            }
        }
    }

    /**
     * Shows a toast naming the book, then starts the download through cancelDownloads.
     */
    public void startDownloadWithMessage(Context baseActivity) {
        Toast.makeText(baseActivity,
                baseActivity.getString(StringIds.downloading) + " " + getTitle(),
                Toast.LENGTH_LONG).show();

        cancelDownloads();
    }

    private void showNoServiceDialog(Context activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, StyleIds.LVDialogTheme);
        // setCancelable(false) blocks dismissal by back press or outside touch, so only the OK
        // button closes the dialog.
        builder.setMessage(activity.getString(StringIds.no_service)).setCancelable(false).
                setPositiveButton(activity.getString(android.R.string.ok), new CancelClickListener(this));
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @SuppressLint("InflateParams")
    private void showNoWifiDialog(Context activity) {
        NoWifiClickListener positiveListener = new NoWifiClickListener(this, activity);
        // A positive answer starts the download through NoWifiClickListener; the key passed is the
        // preference that checkNetworkAndDownload reads.
        AskDialogs.showAskDialog(activity, StringIds.no_wifi,
                StringIds.download_no_wifi, positiveListener, null, "no_wifi_download").show();
    }

    /**
     * Expects progressDialog to have been set by openOrDownload or downloadChapters. Only the two
     * activity types checked below are told of the failure.
     */
    void showLoadError(Context activity) {
        progressDialog.cancel();
        Toast.makeText(activity, activity.getString(StringIds.load_error), Toast.LENGTH_LONG).show();
        if (activity instanceof BaseLibriVoxActivity) {
            ((BaseLibriVoxActivity) activity).handleLoadError();
        } else if (activity instanceof CatalogDetailsActivity) {
            ((CatalogDetailsActivity) activity).onLoadError();
        }
    }
}
