/*
 * Base for a book record: subclasses supply the metadata, and this layer reads and writes the
 * book's local database rows through short-lived BooksDbAdapter instances, each opened and closed
 * within one call. Reading progress is worked out from the current-position bookmark and the
 * chapter durations, then cached for thirty seconds. Starring and unstarring update the database
 * and send a local broadcast, then repeat the change on the server in a background AsyncTask.
 * mContext must be set before any concrete method runs, because every database, file and broadcast
 * call goes through it.
 */
package biz.teltaren.librivox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Class containing book data and accessor methods
 */
public abstract class Book {

    public static final int NOT_PURCHASED = 0;
    public static final int PURCHASED = 1;
    public static final int PAID_PURCHASE_INCOMPLETE = 2;

    /**
     * Compared against each chapter's "downloaded" column; removeDownloads and cancelDownloads
     * treat any value above 1 (partial or in progress) as an unfinished download.
     */
    public static final int NOT_DOWNLOADED = 0;
    public static final int DOWNLOADED = 1;
    public static final int PARTIALLY_DOWNLOADED = 2;
    public static final int IN_PROGRESS = 3;

    /**
     * Marked transient, so Java serialization leaves it out; it has to be assigned again before
     * the methods below are used.
     */
    protected transient Context mContext;

    /**
     * Cached result of percentComplete, refreshed at most once per COMPLETE_UPDATE_INTERVAL.
     */
    private double mPercentComplete = 0;

    /**
     * Time of the last refresh in milliseconds since the epoch; 0 forces a database read on the
     * first call.
     */
    private long mCompleteUpdateTime = 0;

    private static final long COMPLETE_UPDATE_INTERVAL = 30 * 1000; // 30 seconds

    public abstract String getAuthor();

    public abstract float getRating();

    public abstract int getLvid();

    public abstract String getTitle();

    public abstract String getReader();

    public abstract String getDescription();

    public abstract String getImage();

    public abstract void save(BooksDbAdapter db);

    public abstract boolean starred();

    public abstract boolean opened();

    public abstract int downloadStatus();

    public abstract int purchaseStatus();

    public abstract List<Review> getReviews();

    /**
     * Returns a fraction from 0 to 1. Chapters before the bookmarked one count as finished, and
     * the bookmarked chapter adds its played share. Example: bookmark in chapter 3 of 10 at
     * position 60000 ms, with duration "2:0" (120000 ms), gives 2/10 + 0.5/10 = 0.25.
     */
    public double percentComplete() {
        double result = mPercentComplete;
        long time = System.currentTimeMillis();

        // Inside the thirty-second window the cached value is returned, even if the bookmark has
        // moved since.
        if (mCompleteUpdateTime + COMPLETE_UPDATE_INTERVAL > time) {
            return result;
        }
        // The timestamp is set before the queries, so a result of 0 from a missing bookmark or
        // chapter is also cached for the whole interval.
        mCompleteUpdateTime = time;
        int lvid = this.getLvid();
        BooksDbAdapter bda = new BooksDbAdapter(mContext);
        bda.open();
        Cursor bookmark = bda.fetchCurrentPosition(lvid);
        if (bookmark.getCount() < 1) {
            bookmark.close();
            bda.close();
            mPercentComplete = 0;
            return mPercentComplete;
        }
        bookmark.moveToFirst();
        int chapterNumber = bookmark.getInt(bookmark.getColumnIndexOrThrow("chid"));
        long position = bookmark.getInt(bookmark.getColumnIndexOrThrow("position"));
        bookmark.close();
        Cursor cur = bda.fetchAllChapters(lvid);
        if (cur.getCount() < 1) {
            Log.w("LibriVox", "Book has bookmarks, but no chapters!");
            cur.close();
            bda.close();
            mPercentComplete = 0;
            return mPercentComplete;
        }
        int chapters = cur.getCount();
        cur.moveToFirst();
        int columnIdIdx = cur.getColumnIndexOrThrow("chid");

        // Chapters are matched by their chid value, not by row position, while the count of rows
        // is the divisor; a chid with no matching row ends with a result of 0.
        do {
            int seqNumber = cur.getInt(columnIdIdx);
            if (seqNumber == chapterNumber) {
                String timeString = cur.getString(cur.getColumnIndexOrThrow("duration"));
                cur.close();
                bda.close();
                long length = 0;
                if (timeString != null) {
                    // Parsing "m:s" in GMT makes Date.getTime() give the duration itself in
                    // milliseconds, with no local zone offset; "12:30" becomes 750000.
                    SimpleDateFormat mmssFormatter = new SimpleDateFormat("m:s", Locale.US);
                    mmssFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));

                    try {
                        Date d = mmssFormatter.parse(timeString);
                        length = d.getTime();
                    } catch (ParseException e) {
                        Log.e("LibriVox", "Unable to parse time string " + timeString);
                        length = 0;
                    }
                }
                mPercentComplete = (chapterNumber - 1) / (double)chapters;
                // If the duration is missing or fails to parse (length 0), or the position is at
                // or past it, only the finished chapters count.
                if (length > position) {
                    mPercentComplete += (position / (double)length) / (double)chapters;
                }
                result = mPercentComplete;
                return result;
            }
            cur.moveToNext();
        } while (!cur.isAfterLast());
        Log.w("LibriVox", "Could not find chapter number from bookmark in cursor.");
        cur.close();
        bda.close();
        mPercentComplete = 0;
        return mPercentComplete;
    }

    /**
     * Returns what starBook returns. The local broadcast goes out before the server is told, and
     * the background task both likes and stars the book on the server.
     */
    public int star() {
        BooksDbAdapter bda = new BooksDbAdapter(mContext);
        bda.open();
        int result = bda.starBook(this.getLvid());
        bda.close();
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(mContext);
        Intent intent = new Intent("biz.teltaren.librivox.STAR_NOTIFICATION");
        bm.sendBroadcast(intent);

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                ServerService ss = new ServerService(mContext);
                ss.likeBook(Book.this);
                ss.starBook(Book.this);
                return null;
            }
        };
        task.execute();
        return result;
    }

    /**
     * Undoes only the server star; the like added by star() is not withdrawn here.
     */
    public int unStar() {
        BooksDbAdapter bda = new BooksDbAdapter(mContext);
        bda.open();
        int result = bda.unStarBook(this.getLvid());
        bda.close();
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(mContext);
        Intent intent = new Intent("biz.teltaren.librivox.STAR_NOTIFICATION");
        bm.sendBroadcast(intent);
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                ServerService ss = new ServerService(mContext);
                ss.unstarBook(Book.this);
                return null;
            }
        };
        task.execute();
        return result;
    }

    /**
     * Stars the book first (including the server sync), then hands the download to FileManager.
     */
    public void download() {
        FileManager fm = new FileManager(mContext);
        this.star();
        fm.downloadBook(this.getLvid());
    }

    /**
     * Finished chapter files are deleted. For each unfinished chapter, a CANCEL_DOWNLOAD intent
     * starts BookTabsActivity, but only when an activity is given. The notification broadcast is
     * skipped when the book has no chapters.
     */
    public void removeDownloads(Activity activity) {

        // delete downloaded files and cancel downloads in progress
        FileManager fm = new FileManager(mContext);
        BooksDbAdapter bookDb = new BooksDbAdapter(mContext);
        bookDb.open();
        Cursor chapters = bookDb.fetchAllChapters(this.getLvid());
        int count = chapters.getCount();
        if (count == 0) {
            chapters.close();
            bookDb.close();
            return;
        }
        chapters.moveToFirst();
        // The loop ends when moveToNext steps past the last row, which sets the position to the
        // count.
        while (chapters.getPosition() < chapters.getCount()) {
            int status = chapters.getInt(chapters.getColumnIndex("downloaded"));
            if (status == DOWNLOADED) {
                int chid = chapters.getInt(chapters.getColumnIndex("chid"));
                fm.deleteFile(this.getLvid(), chid);
            }
            else if (status > 1 && activity != null) {
                Intent i = new Intent(mContext.getApplicationContext(), BookTabsActivity.class);
                i.setAction("biz.teltaren.librivox.CANCEL_DOWNLOAD");
                i.putExtra("lvid", this.getLvid());
                activity.startActivity(i);
            }
            chapters.moveToNext();
        }
        chapters.close();
        bookDb.close();
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(mContext);
        Intent intent = new Intent("biz.teltaren.librivox.DOWNLOAD_NOTIFICATION");
        bm.sendBroadcast(intent);
    }

    /**
     * Sets every unfinished chapter back to status 0 in the database only; no files are deleted
     * and no broadcast is sent.
     */
    public void cancelDownloads() {

        BooksDbAdapter bookDb = new BooksDbAdapter(mContext);
        bookDb.open();
        Cursor chapters = bookDb.fetchAllChapters(this.getLvid());
        int count = chapters.getCount();
        if (count < 1) {
            chapters.close();
            bookDb.close();
            return;
        }
        chapters.moveToFirst();
        while (chapters.getPosition() < chapters.getCount()) {
            int status = chapters.getInt(chapters.getColumnIndex("downloaded"));
            int chid = chapters.getInt(chapters.getColumnIndex("chid"));
            if (status > 1)
                bookDb.updateDownloadStatus(this.getLvid(), chid, 0L);
            chapters.moveToNext();
        }
        chapters.close();
        bookDb.close();
    }

    /**
     * On an empty cursor, moveToFirst leaves the position equal to the count of 0, so the loop is
     * skipped and an empty list is returned.
     */
    public List<Bookmark> getBookMarks() {
        List<Bookmark> bookmarks = new ArrayList<Bookmark>();
        BooksDbAdapter bookDb = new BooksDbAdapter(this.mContext);
        bookDb.open();
        Cursor marks = bookDb.fetchAllBookMarks(this.getLvid());
        marks.moveToFirst();
        while (marks.getPosition() < marks.getCount()) {
            int cid = marks.getInt(marks.getColumnIndex("chid"));
            String name = marks.getString(marks.getColumnIndex("bmname"));
            long position = marks.getLong(marks.getColumnIndex("position"));
            Bookmark bookmark = new Bookmark(name, cid, position);
            marks.moveToNext();
            bookmarks.add(bookmark);
        }
        marks.close();
        bookDb.close();
        return bookmarks;
    }

    /**
     * number is a zero-based row index, in fetchAllBookMarks order; an index at or past the count
     * returns null.
     */
    public Bookmark getBookMark(int number) {
        Bookmark bookmark = null;
        BooksDbAdapter bookDb = new BooksDbAdapter(this.mContext);
        bookDb.open();
        Cursor marks = bookDb.fetchAllBookMarks(this.getLvid());
        if (marks.getCount() > number) {
            marks.moveToPosition(number);
            int cid = marks.getInt(marks.getColumnIndex("chid"));
            String name = marks.getString(marks.getColumnIndex("bmname"));
            long position = marks.getLong(marks.getColumnIndex("position"));
            bookmark = new Bookmark(name, cid, position);
        }
        marks.close();
        bookDb.close();
        return bookmark;
    }

    public void addBookmark(Bookmark bookmark) {
        BooksDbAdapter bookDb = new BooksDbAdapter(mContext);
        bookDb.open();
        // The position is cast to int here, the same width percentComplete uses when it reads the
        // current position back with getInt.
        bookDb.newBookmark(this.getLvid(), bookmark.getChapter(), (int)bookmark.getPosition(), bookmark.getName());
        bookDb.close();
    }

    /**
     * The bookmark is found by book id and name only; its chapter and position are not used.
     * Returns the adapter's success flag.
     */
    public boolean deleteBookmark(Bookmark bookmark) {
        BooksDbAdapter bookDb = new BooksDbAdapter(mContext);
        bookDb.open();
        boolean success = bookDb.deleteBookmark(this.getLvid(), bookmark.getName());
        bookDb.close();
        return success;
    }
}
