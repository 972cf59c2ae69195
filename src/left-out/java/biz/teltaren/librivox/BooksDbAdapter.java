/*
 * Stores and queries an audiobook catalogue in one SQLite database. It holds a books table keyed
 * by a unique lvid, one chapter table per book named by a prefix plus that lvid, and shared tables
 * for bookmarks, alarms, reviews, a blob cache, retail data and an activity log. All adapter
 * instances share one static helper and connection: open() builds them for the first caller and
 * close() releases them when the count of open adapters drops back to zero. Every query method
 * uses the static mDb, so open() must come first. Each book's downloaded column is recomputed from
 * its chapter rows whenever a chapter's status changes through updateDownloadStatus. A language
 * list from shared preferences narrows the listing queries.
 */
package biz.teltaren.librivox;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Instances hold only a context; the connection, helper, open count and language filter are static
 * and so are shared by every instance in the process.
 */
public class BooksDbAdapter {

    public static final String KEY_TITLE = "title";
    public static final String KEY_AUTHOR = "author";
    public static final String KEY_READER = "reader";
    /**
     * A book's language is stored in the column named gutenbergurl: newBook writes the language
     * argument there, and each language filter compares against it.
     */
    public static final String KEY_LANGUAGE = "gutenbergurl";
    /**
     * The autoincrement primary key of every table; Android cursor adapters expect a column with
     * this name.
     */
    public static final String KEY_ROWID = "_id";
    public static final String KEY_LVID = "lvid";
    public static final String KEY_GENRE = "genre";
    public static final String KEY_RSS = "rss";
    public static final String KEY_CHID = "chid";
    public static final String KEY_LISTENEDTO = "listenedto";
    public static final String KEY_POSITION = "position";
    /**
     * The bookmark name that marks a book's resume point. fetchCurrentPosition, getRecent and
     * recentCount match rows by this exact name, and the version-5 upgrade renames older rows to
     * it.
     */
    public static final String CURRENT_POSITION = "Current Position";
    public static final String KEY_FILENAME = "filename";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_RATING = "rating";
    public static final String KEY_UPDATE = "lastupdate";
    public static final String KEY_TIME = "time";
    public static final String KEY_ENABLED = "enabled";
    public static final String KEY_CONTENTS = "contents";
    public static final String KEY_REVIEWERNAME = "revname";
    public static final String KEY_DATE = "date";
    /**
     * Same column name as KEY_TITLE; chapter tables and the reviews table both use a "title"
     * column.
     */
    public static final String KEY_CHAPTERTITLE = "title";
    /**
     * Same column name as KEY_TIME, so alarms and the activity log both keep their timestamp in a
     * column called "time".
     */
    public static final String KEY_ALARMTIME = "time";
    public static final String KEY_URL = "url";
    /**
     * Chapter tables reuse the generic url column name.
     */
    public static final String KEY_CHAPTERURL = KEY_URL;
    /**
     * newChapter stores its reader argument in the chapter column named mimetype, and the fetch
     * methods return it under this key.
     */
    public static final String KEY_CHAPTER_READER = "mimetype";
    public static final String KEY_FILESIZE = "filesize";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_DOWNLOADED = "downloaded";
    public static final String KEY_RECENT_CUTOFF = "recentcutoff";
    public static final String KEY_OBJECT_TYPE = "object";
    public static final String KEY_ACTION_TYPE = "action";
    public static final String KEY_LANGUAGES = "languages";
    public static final String KEY_CURRENCY = "currency";
    public static final String KEY_DRM_ID = "drmid";
    public static final String KEY_ORIGIN = "origin";
    public static final String KEY_PRICE = "price";
    public static final String KEY_PURCHASE_STATUS = "purchase_status";
    public static final String KEY_ALBUMCOVERURL = "albumcoverurl";
    public static final String KEY_COVER_URL = "coverurl";
    public static final String KEY_STARRED = "starred";
    public static final String KEY_DISPLAY_NAME = "dispname";
    public static final String KEY_SYSTEM_NAME = "sysname";
    public static final String KEY_RETAIL = "retail";
    public static final String KEY_SKU = "sku";
    public static final String KEY_LICENSE = "license";
    public static final String KEY_LICENSE_URL = "license_url";
    /**
     * Package-private: the bookmark timestamp column, set to the current milliseconds by
     * newBookmark and updateBookmark and used by getRecent to order and filter.
     */
    static final String KEY_UPDATETIME = "updated";
    static final String KEY_BOOKMARKNAME = "bmname";

    /**
     * Cache columns stay private, so the cache table is reached only through saveCache,
     * retrieveCache, isExpired, deleteExpired and clearCache.
     */
    private static final String KEY_CACHE_KEY = "cachekey";
    private static final String KEY_CACHE_DATA = "cachedata";
    private static final String KEY_CACHE_EXPIRATION = "expiration";

    /**
     * Download states are stored in each chapter row and, in aggregate, in books.downloaded.
     * downloadStatus(db, lvid) derives PARTIALLY_DOWNLOADED from the chapter rows.
     */
    public static final int DOWNLOADED = 1;
    public static final int PARTIALLY_DOWNLOADED = 3;
    public static final int NOT_DOWNLOADED = 0;
    public static final int DOWNLOAD_IN_PROCESS = 2;
    /**
     * Shares the value 2 with DOWNLOAD_IN_PROCESS but belongs to the starred column.
     * fetchStarredBooks and starredCount match starred=1 only, so a book holding 2 is not counted
     * there.
     */
    public static final int STARRED_SYNCED = 2;
    public static final int STARRED = 1;
    public static final int NOT_STARRED = 0;

    /**
     * Cover URL that newBook writes for every new book; it stays until updateImage replaces it.
     */
    public static final String DEFAULT_IMAGE =
            "http://librivox.org/librivox_logo.jpg";

    /**
     * Purchase status values for the retail table. getPurchaseStatus returns 0, which equals
     * NOT_PURCHASED, when no row has the SKU.
     */
    public static final int NOT_PURCHASED = 0;
    public static final int PAYMENT_COMPLETE = 16;
    public static final int PURCHASE_COMPLETE = 32;

    public static final int LIKED = 1;
    public static final int NOT_LIKED = 0;

    public static final int ENABLED = 1;
    public static final int NOT_ENABLED = 0;

    /**
     * Action of the local broadcast that setLanguages sends, so receivers in the same process can
     * reload their book lists after the filter changes.
     */
    public static final String DATABASE_UPDATE_NOTIFICATION =
            "biz.teltaren.librivox." + "DATABASE_UPDATE_NOTIFICATION";

    private static final String TAG = "BooksDbAdapter";
    /**
     * Created by open() only when mInstanceCount is zero, and closed by close() when the count
     * returns to zero.
     */
    private static DatabaseHelper mDbHelper;
    /**
     * Null until the first open(). After the last close() it still refers to the closed database,
     * which is why isClosed() checks isOpen() as well as null.
     */
    public static SQLiteDatabase mDb;
    /**
     * Each new adapter overwrites this from preferences, and setLanguages changes it for all
     * instances. It is spliced verbatim inside "IN (...)", so it must already be a comma-separated
     * list of quoted SQL literals; null turns the filter off.
     */
    private static String mLanguages;

    static final String DATABASE_NAME = "librivoxdata";
    private static final String REVIEW_TABLE = "reviews";
    private static final String CACHE_TABLE = "cache";
    private static final String BOOKMARK_TABLE = "bookmarks";
    private static final String ALARM_TABLE = "alarms";
    private static final String ACTIVITY_TABLE = "activity";

    private static final String DATABASE_TABLE = "books";
    private static final String RETAIL_TABLE = "retailbooks";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
     * the stored one is lower. A new version needs a matching "oldVersion <" step in onUpgrade.
     */
    private static final int DATABASE_VERSION = 9;

    /**
     * Chapter tables are named this prefix followed by the lvid; for lvid 47 the name is
     * contents_47. Most methods wrap it in brackets, as [contents_47], when using it as an SQL
     * identifier.
     */
    public final static String CHAPTER_PREFIX = "contents_";

    /**
     * lvid is unique, so newBook's CONFLICT_FAIL insert rejects a second book with the same lvid.
     * The nocase collation on title and author makes ORDER BY title, GROUP BY author and author
     * equality tests case-insensitive.
     */
    private static final String DATABASE_CREATE =
            "create table books (_id integer primary key autoincrement not null,"
                    + " lvid integer not null unique,"
                    + " title text not null collate nocase," + " author text collate nocase,"
                    + " reader text," + " authorurl text," + " genre text,"
                    + " description text," + " rss text," + " starred integer,"
                    + " rating real," + " lastupdate integer,"
                    + " gutenbergurl text," + " albumcoverurl text,"
                    + " downloaded integer);";

    private static final String BOOK_INDEX_CREATE =
            "create index bookindex on books (lvid)";

    /**
     * cachekey is unique, so saveCache's replace overwrites the earlier row for that key instead
     * of adding a second one.
     */
    private static final String CACHE_TABLE_CREATE =
            "create table cache (_id integer primary key autoincrement not null,"
                    + " cachekey text not null unique," + " expiration integer,"
                    + " cachedata blob);";

    private static final String CACHE_INDEX_CREATE =
            "create index cacheindex on cache (cachekey)";

    /**
     * One table shared by all books, with no uniqueness on name. newBookmark can therefore create
     * two rows with the same lvid and name, and getBookmarkRow then returns whichever the query
     * yields first.
     */
    private static final String BOOKMARK_TABLE_CREATE =
            "create table bookmarks (_id integer primary key autoincrement not null,"
                    + " lvid integer not null,"
                    + " chid integer not null," + " position integer not null," + " bmname string,"
                    + " updated integer);";

    /**
     * IF NOT EXISTS matters on upgrade: a version-2 file runs both the "== 2" step and the "< 4"
     * step, and each executes this statement, so a plain CREATE would fail the second time.
     */
    private static final String ALARM_TABLE_CREATE =
            "create table if not exists alarms"
                    + " (_id integer primary key autoincrement not null,"
                    + " lvid integer not null," + " time integer not null,"
                    + " enabled integer not null" + ");";

    /**
     * Also run from both onCreate and the "< 4" upgrade step; IF NOT EXISTS lets the statement
     * succeed when the table is already there.
     */
    private static final String REVIEW_TABLE_CREATE =
            "create table if not exists reviews (_id integer primary key autoincrement not null,"
                    + " rating float not null,"
                    + " revname text, date integer, contents text, title text,"
                    + " lvid integer not null" + ");";

    private static final String REVIEW_INDEX_CREATE =
            "create index reviewindex on reviews (lvid)";

    /**
     * lvid, drmid and sku are each unique. addRetailData's CONFLICT_REPLACE deletes every existing
     * row that clashes on any of them before inserting. The license, license_url and coverurl
     * values set later are then lost, because addRetailData does not write those columns.
     */
    private static final String RETAIL_TABLE_CREATE =
            "create table if not exists retailbooks"
                    + " (_id integer primary key autoincrement not null,"
                    + " lvid integer not null unique," + " drmid text not null unique,"
                    + " sku text not null unique," + " origin text,"
                    + " price float," + " currency text," + " license text,"
                    + " license_url text," + " coverurl text,"
                    + " purchase_status integer);";

    /**
     * action holds the ordinal of the event's action type enum, and getActions maps it back to the
     * enum constant.
     */
    private static final String ACTIVITY_TABLE_CREATE =
            "create table if not exists activity"
                    + " (_id integer primary key autoincrement not null,"
                    + " action integer not null," + " object integer not null,"
                    + " time integer not null,"
                    + " dispname text," + " sysname text);";

    /**
     * Only the column list: createChapterTable appends it to "create table [contents_<lvid>]".
     * chid is unique, so newChapter's replace overwrites a chapter with the same chid and resets
     * its status, filename, listened flag and position.
     */
    private static final String CHAPTER_DATABASE_CREATE =
            " (_id integer primary key autoincrement not null, chid integer not null unique,"
                    + " title text, " + "url text," + " filesize integer, mimetype text,"
                    + " duration text, downloaded integer,"
                    + " filename text, listenedto integer, position integer" + ");";

    /**
     * A string literal, so Java interns it: any code synchronizing on the same "dblock" literal
     * shares this monitor with open() and close().
     */
    public final static String DB_LOCK = "dblock";

    /**
     * Number of open() calls not yet matched by close(). It is read and changed only while holding
     * DB_LOCK.
     */
    static int mInstanceCount = 0;

    /**
     * Used to build the helper, read default shared preferences and send local broadcasts.
     */
    private final Context mCtx;

    /**
     * The framework calls onCreate for a new file and onUpgrade for an older one, from within
     * getWritableDatabase in open().
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("LibriVox", "Creating new database");
            db.execSQL(DATABASE_CREATE);
            db.execSQL(BOOK_INDEX_CREATE);
            db.execSQL(CACHE_TABLE_CREATE);
            db.execSQL(CACHE_INDEX_CREATE);
            db.execSQL(BOOKMARK_TABLE_CREATE);
            db.execSQL(ALARM_TABLE_CREATE);
            db.execSQL(REVIEW_TABLE_CREATE);
            db.execSQL(REVIEW_INDEX_CREATE);
            db.execSQL(RETAIL_TABLE_CREATE);
            db.execSQL(ACTIVITY_TABLE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {

            // Databases older than version 2 are not migrated. Every user table and view, chapter
            // tables included, is dropped and the current schema is rebuilt.
            if (oldVersion < 2) {
                Log.w(TAG,
                        "Upgrading database from version " + oldVersion + " to "
                                + newVersion
                                + ", which will destroy all old data");

                StringBuilder sb = new StringBuilder();

                sb.append("SELECT name FROM sqlite_master ");
                sb.append("WHERE type IN ('table','view') AND name NOT LIKE 'sqlite_%' AND name NOT LIKE 'android_metadata' ");
                sb.append("UNION ALL ");
                sb.append("SELECT name FROM sqlite_temp_master ");
                sb.append("WHERE type IN ('table','view') ");
                sb.append("ORDER BY 1");

                // The query lists user tables and views from the main and temporary schemas and
                // skips SQLite's internal tables and the android_metadata table.
                Cursor c = db.rawQuery(sb.toString(), null);

                c.moveToFirst();
                while (c.getPosition() < c.getCount()) {
                    String table = c.getString(c.getColumnIndex("name"));
                    db.execSQL("DROP TABLE IF EXISTS " + table);

                    c.moveToNext();
                }

                c.close();

                // onCreate already builds the version-9 schema, so returning here prevents the
                // later steps from altering tables that already have those columns.
                onCreate(db);
                return;
            }

            // Matches version 2 exactly, because only that layout kept bookmarks in per-book
            // tables. It first creates the shared tables the move writes into.
            if (oldVersion == 2) {
                db.execSQL(CACHE_TABLE_CREATE);
                db.execSQL(CACHE_INDEX_CREATE);
                db.execSQL(BOOKMARK_TABLE_CREATE);
                db.execSQL(ALARM_TABLE_CREATE);
                db.execSQL("DROP TABLE IF EXISTS newbooks");

                // Move the per-book bookmark tables into the shared bookmark table
                String listTablesQuery =
                        "SELECT name FROM sqlite_master WHERE "
                                + "type IN ('table','view') AND name LIKE 'bookmarks_%' ";

                // LIKE 'bookmarks_%' requires at least one character after "bookmarks" (the
                // underscore is itself a one-character wildcard), so the shared bookmarks table
                // just created is not selected.
                Cursor c = db.rawQuery(listTablesQuery, null);
                c.moveToFirst();

                while (c.getPosition() < c.getCount()) {
                    String table = c.getString(c.getColumnIndex("name"));
                    // Keeps only the digits of the table name, so bookmarks_123 yields lvid 123. A
                    // name with no digits makes Integer.valueOf throw, which aborts the upgrade.
                    String lvidString = table.replaceAll("[^\\d]", "");
                    int lvid = Integer.valueOf(lvidString);

                    Cursor d =
                            db.query(table, new String[]{KEY_ROWID, KEY_CHID,
                                            KEY_POSITION, KEY_BOOKMARKNAME}, null, null, null,
                                    null, null);

                    d.moveToFirst();
                    while (d.getPosition() < d.getCount()) {
                        int chapter = d.getInt(d.getColumnIndex(KEY_CHID));
                        String name =
                                d.getString(d.getColumnIndex(KEY_BOOKMARKNAME));
                        int position =
                                d.getInt(d.getColumnIndex(KEY_POSITION));

                        ContentValues initialValues = new ContentValues();
                        initialValues.put(KEY_LVID, lvid);
                        initialValues.put(KEY_CHID, chapter);
                        initialValues.put(KEY_POSITION, position);
                        initialValues.put(KEY_BOOKMARKNAME, name);
                        // insertOrThrow lets a failed copy abort the upgrade before the old table
                        // is dropped below.
                        db.insertOrThrow(BOOKMARK_TABLE, null,
                                initialValues);

                        d.moveToNext();
                    }

                    d.close();

                    // The old table is dropped only after all its rows are copied, and the outer
                    // loop then moves to the next table.
                    String sq = "DROP TABLE IF EXISTS " + table;
                    db.execSQL(sq);

                    c.moveToNext();

                }
                c.close();
            }

            // Versions 2 and 3 lack the rating and lastupdate columns and the reviews table. The
            // alarm statement repeats here because a version-3 file may still lack that table.
            if (oldVersion < 4) {
                db.execSQL("ALTER TABLE books ADD COLUMN " + KEY_RATING
                        + " REAL;");
                db.execSQL("ALTER TABLE books ADD COLUMN " + KEY_UPDATE
                        + " INTEGER;");
                db.execSQL(REVIEW_TABLE_CREATE);
                db.execSQL(REVIEW_INDEX_CREATE);
                db.execSQL(ALARM_TABLE_CREATE);
            }

            if (oldVersion < 5) {
                // For a version-2 file the "== 2" step just built the bookmarks table with the
                // updated column, so this ALTER fails with a duplicate-column error; swallowing it
                // lets the upgrade continue.
                try {
                    db.execSQL("ALTER TABLE " + BOOKMARK_TABLE + " ADD COLUMN "
                            + KEY_UPDATETIME + " INTEGER;");
                } catch (SQLiteException e) {
                }

                // Rename localized current position bookmarks
                Cursor c =
                        db.query(true, BOOKMARK_TABLE,
                                new String[]{KEY_ROWID},
                                KEY_BOOKMARKNAME + " = ?",
                                new String[]{
                                        "Position actuelle"}, null, null,
                                null, null);

                // Each matching row is renamed to CURRENT_POSITION, so fetchCurrentPosition,
                // getRecent and recentCount find it.
                for (int i = 0; i < c.getCount(); i++) {
                    c.moveToPosition(i);
                    ContentValues args = new ContentValues();
                    args.put(KEY_BOOKMARKNAME, CURRENT_POSITION);
                    db.update(
                            BOOKMARK_TABLE,
                            args,
                            KEY_ROWID
                                    + "= ?",
                            new String[]{String.valueOf(c.getInt(c.getColumnIndexOrThrow(KEY_ROWID)))});
                }

                c.close();
            }
            
            if (oldVersion < 6) {
                db.execSQL("ALTER TABLE books ADD COLUMN " + KEY_READER
                        + " TEXT;");
            }

            if (oldVersion < 7) {
                db.execSQL(RETAIL_TABLE_CREATE);
            }

            // Files created at version 7 or earlier lack the activity table and the lvid index
            // that onCreate now makes.
            if (oldVersion < 8) {
                db.execSQL(ACTIVITY_TABLE_CREATE);
                db.execSQL(BOOK_INDEX_CREATE);
            }

            // Adds the cached per-book status column and fills it by running downloadStatus on
            // every book's chapter table. A book without a chapter table gets NOT_DOWNLOADED.
            if (oldVersion < 9) {
                db.execSQL("ALTER TABLE books ADD COLUMN " + KEY_DOWNLOADED
                        + " INTEGER;");

                Cursor c =
                        db.query(DATABASE_TABLE, new String[]{KEY_ROWID,
                                        KEY_LVID}, null, null, null,
                                null, null);

                c.moveToFirst();
                while (!c.isAfterLast()) {

                    int lvid =
                            c.getInt(c.getColumnIndexOrThrow(KEY_LVID));
                    // Uses the static overload, because inside onUpgrade only the db passed in is
                    // available; mDb has not been assigned yet.
                    int status = downloadStatus(db, lvid);
                    ContentValues args = new ContentValues();
                    args.put(KEY_DOWNLOADED, status);
                    db.update(DATABASE_TABLE, args, KEY_LVID + "=?",
                            new String[]{String.valueOf(lvid)});

                    c.moveToNext();

                }
                c.close();

            }
        }
    }

    /**
     * Does not open the database: open() must be called before any query. Reading the preference
     * here resets the shared language filter for all instances.
     */
    public BooksDbAdapter(Context ctx) {
        this.mCtx = ctx;

        SharedPreferences settings =
                PreferenceManager.getDefaultSharedPreferences(ctx);
        mLanguages =
                settings.getString(KEY_LANGUAGES, null);

    }

    /**
     * Open the books database. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException
     *             if the database could be neither opened or created
     */
    public BooksDbAdapter open() throws SQLException {
        // The first opener creates the helper and opens the file, which may run onCreate or
        // onUpgrade. Later openers reuse the same mDb. Returning this allows new
        // BooksDbAdapter(ctx).open().
        synchronized (DB_LOCK) {
            if (mInstanceCount == 0) {
                mDbHelper = new DatabaseHelper(mCtx);
                mDb = mDbHelper.getWritableDatabase();
            }

            // Counts every call, so each open() must be balanced by exactly one close().
            mInstanceCount++;
        }
        return this;
    }

    public void close() {
        synchronized (DB_LOCK) {

            // The connection closes only when the last outstanding open() is released. For
            // example, two opens and one close leave the count at 1 and the database open for both
            // adapters.
            mInstanceCount--;

            if (mInstanceCount == 0) {
                if (mDbHelper != null) {
                    mDbHelper.close();
                } else
                    Log.e("LibriVox", "Close called on database, but no open "
                            + "database found");
            }
        }
    }

    /**
     * True before the first open() and after the last close(), because mDb keeps referring to the
     * closed database.
     */
    public boolean isClosed() {
        return (mDb == null || !mDb.isOpen());
    }

    /**
     * Changes the filter for every adapter but does not write it to preferences, so the next
     * adapter built reloads the stored value. The broadcast lets screens refresh their lists.
     */
    public void setLanguages(String languages) {
        mLanguages = languages;
        Intent i = new Intent(DATABASE_UPDATE_NOTIFICATION);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(i);
    }

    /**
     * The WHERE 1=0 query returns no rows; it fails only if the name cannot be resolved. Any
     * exception, including a syntax error in tblName, is reported as false. tblName goes into the
     * SQL as given, so chapter names arrive already bracketed.
     */
    public static boolean tableExists(SQLiteDatabase db, String tblName) {
        Cursor cursor = null;
        try {
            cursor =
                    db.rawQuery("SELECT * FROM " + tblName + " WHERE 1=0",
                            null);
            cursor.close();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public void deleteTable(String tblName) {
        // IF EXISTS makes a missing table a no-op rather than an error.
        mDb.execSQL("drop table if exists " + tblName);
        Log.i("LibriVox", "Deleted table: " + tblName);
    }

    /**
     * Walks every table, and for each chapter table deletes the chapter files from storage and
     * marks its rows not downloaded. The per-book downloaded column is not recomputed here.
     */
    public void removeAllDownloads() {
        StringBuilder sb = new StringBuilder();

        sb.append("SELECT name FROM sqlite_master ");
        sb.append("WHERE type IN ('table','view') AND name NOT LIKE 'sqlite_%' AND name NOT LIKE 'android_metadata' ");
        sb.append("UNION ALL ");
        sb.append("SELECT name FROM sqlite_temp_master ");
        sb.append("WHERE type IN ('table','view') ");
        sb.append("ORDER BY 1");

        String s2 = sb.toString();

        Cursor c = mDb.rawQuery(s2, null);

        c.moveToFirst();
        while (c.getPosition() < c.getCount()) {
            // Brackets turn the name into a quoted identifier for the SQL below. The prefix check
            // still works on the bracketed string.
            String table =
                    "[" + c.getString(c.getColumnIndex("name")) + "]";

            if (table.contains(CHAPTER_PREFIX)) {

                String selectFiles = "select " + KEY_FILENAME + " from "
                        + table;

                Cursor f = mDb.rawQuery(selectFiles, null);

                f.moveToFirst();
                while (f.getPosition() < f.getCount()) {
                    String filename =
                            f.getString(f.getColumnIndex(BooksDbAdapter.KEY_FILENAME));

                    // Rows whose filename is null are skipped. A file that cannot be deleted is
                    // logged, and its row is still reset below.
                    if (filename != null) {
                        File file = new File(filename);
                        if (!file.delete()) {
                            Log.e("LibriVox", "Unable to delete file "
                                    + filename);
                        }
                    }
                    f.moveToNext();
                }

                f.close();

                // Resets every chapter of the book to NOT_DOWNLOADED and clears its filename to an
                // empty string.
                String sDownloaded =
                        "UPDATE " + table + " SET " + KEY_DOWNLOADED + " = 0";
                mDb.execSQL(sDownloaded);

                String filenameSql =
                        "UPDATE " + table + " SET " + KEY_FILENAME + " = ''";
                mDb.execSQL(filenameSql);

            }

            c.moveToNext();

        }
        c.close();
    }

    /**
     * Create a new book in the database. If the book is successfully created
     * return the new rowId for that book, otherwise return a -1 to indicate
     * failure.
     */
    public long newBook(String title, String author, String reader, String genre, String rss,
                        int lvid, String language, double rating,
                        String description) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TITLE, title);
        initialValues.put(KEY_AUTHOR, author);
        initialValues.put(KEY_READER, reader);
        initialValues.put(KEY_GENRE, genre);
        initialValues.put(KEY_RSS, rss);
        initialValues.put(KEY_LVID, lvid);
        initialValues.put(KEY_ALBUMCOVERURL, DEFAULT_IMAGE);
        initialValues.put(KEY_STARRED, NOT_STARRED);
        initialValues.put(KEY_LANGUAGE, language);
        initialValues.put(KEY_DESCRIPTION, description);
        initialValues.put(KEY_RATING, rating);
        // lastupdate is wall-clock milliseconds since the epoch.
        initialValues.put(KEY_UPDATE, System.currentTimeMillis());

        long r = -1;

        try {
            r =
                    mDb.insertWithOnConflict(DATABASE_TABLE, null,
                            initialValues, SQLiteDatabase.CONFLICT_FAIL);
        } catch (android.database.SQLException e) {

        }

        return r;
    }

    /**
     * Drops only the chapter table for the book. The name is used unbracketed, which works because
     * contents_<digits> is a plain identifier.
     */
    public void deleteTables(int lvid) {
        String chapterTable = CHAPTER_PREFIX + "" + lvid;
        deleteTable(chapterTable);
    }

    /**
     * Return a Cursor over the list of all books in the database
     * 
     * @return Cursor over all books
     */
    public Cursor fetchAllBooksForDisplay() {

        // If no languages are selected, then don't include them in the
        // selection
        if (mLanguages == null) {
            return mDb.query(DATABASE_TABLE, new String[]{KEY_ROWID,
                    KEY_TITLE, KEY_AUTHOR, KEY_READER, KEY_LVID,
                    KEY_ALBUMCOVERURL, KEY_STARRED}, null, null, null,
                    null, KEY_TITLE);
        }

        String query =
                "select " + KEY_ROWID + "," + KEY_TITLE + "," + KEY_AUTHOR
                        + "," + KEY_READER + "," + KEY_LVID + ","
                        + KEY_ALBUMCOVERURL + "," + KEY_STARRED
                        + " from books where " + KEY_LANGUAGE + " in ("
                        + mLanguages + ") order by " + KEY_TITLE;

        return mDb.rawQuery(query, null);
    }

    /**
     * Fetch all of the unique authors from the database and return them in a
     * Cursor
     * 
     * @return Cursor over the authors
     */
    public Cursor fetchAuthors() {

        if (mLanguages == null) {
            return mDb.rawQuery("SELECT author FROM books GROUP BY author",
                    null);
        }

        String languageWhere =
                KEY_LANGUAGE + " IN (" + mLanguages + ")";

        Cursor q =
                mDb.rawQuery("SELECT " + KEY_AUTHOR + "," + KEY_LANGUAGE
                        + " FROM books" + " WHERE " + languageWhere
                        + " GROUP BY author", null);

        return q;

    }

    /**
     * author is bound as a parameter and compared under the column's nocase collation. The
     * unfiltered branch sorts by title; the filtered raw query has no ORDER BY.
     */
    public Cursor booksByAuthor(String author) {

        if (mLanguages == null) {
            return mDb.query(DATABASE_TABLE, new String[]{KEY_ROWID,
                            KEY_TITLE, KEY_READER, KEY_LVID, KEY_ALBUMCOVERURL,
                            KEY_STARRED}, KEY_AUTHOR + "= ?",
                    new String[]{
                            author}, null, null, KEY_TITLE);
        }

        String languageWhere =
                KEY_LANGUAGE + " IN (" + mLanguages + ")";

        Cursor q =
                mDb.rawQuery("SELECT " + KEY_ROWID + "," + KEY_TITLE + ","
                        + KEY_READER + "," + KEY_LVID
                        + "," + KEY_ALBUMCOVERURL + "," + KEY_STARRED
                        + " FROM books" + " WHERE " + KEY_AUTHOR + "= ? AND "
                        + languageWhere, new String[]{author});

        return q;

    }

    /**
     * Return a Cursor over the book that matches the given LibriVox id
     * 
     * @param lvid id of book to retrieve
     * @return Cursor over the matching book, if found
     * @throws SQLException if the query fails
     */
    public Cursor fetchBook(int lvid)
            throws SQLException {

        // lvid is unique, so the cursor holds zero or one row. The caller must move to the first
        // row before reading and must close the cursor.
        Cursor mCursor =

                mDb.query(true, DATABASE_TABLE, new String[]{KEY_ROWID,
                                KEY_TITLE, KEY_AUTHOR, KEY_READER, KEY_GENRE,
                                KEY_RSS, KEY_LVID, KEY_ALBUMCOVERURL,
                                KEY_STARRED, KEY_LANGUAGE, KEY_RATING,
                                KEY_DESCRIPTION,
                                KEY_UPDATE, KEY_DOWNLOADED},
                        KEY_LVID + "=" + lvid, null, null, null,
                        null, null);

        return mCursor;

    }

    /**
     * Maps an lvid to the book's _id, or -1 when no book has that lvid.
     */
    public int findByLvid(int lvid) {
        Cursor c =
                mDb.query(DATABASE_TABLE, new String[]{KEY_ROWID, KEY_LVID},
                        KEY_LVID + " = " + String.valueOf(lvid), null,
                        null, null, null);

        if (c.getCount() == 0) {
            c.close();
            return -1;
        }

        c.moveToFirst();

        int r = c.getInt(c.getColumnIndex(KEY_ROWID));

        c.close();

        return r;

    }

    /**
     * The reverse of findByLvid: maps an _id to its lvid, or -1 when the row does not exist.
     */
    public int findByRowId(int rowId) {
        Cursor c =
                mDb.query(DATABASE_TABLE, new String[]{KEY_ROWID, KEY_LVID},
                        KEY_ROWID + " = " + String.valueOf(rowId), null,
                        null, null, null);

        if (c.getCount() == 0) {
            c.close();
            return -1;
        }

        c.moveToFirst();

        int r = c.getInt(c.getColumnIndex(KEY_LVID));

        c.close();

        return r;

    }

    /**
     * Update the description of the book with the given LibriVox id
     * 
     * @param lvid id of book to update
     * @param description new description
     * @return number of rows updated
     */
    public int updateDescription(int lvid, String description) {
        ContentValues args = new ContentValues();
        args.put(KEY_DESCRIPTION, description);

        // Returns 1 when the book exists and 0 otherwise, because lvid is unique.
        return mDb.update(DATABASE_TABLE, args, KEY_LVID + "=" + lvid, null);

    }

    /**
     * Also stamps lastupdate with the current time, which updateDescription and updateImage do not
     * do.
     */
    public int updateRating(int lvid, float rating) {
        ContentValues args = new ContentValues();
        args.put(KEY_RATING, rating);
        args.put(KEY_UPDATE, System.currentTimeMillis());

        return mDb.update(DATABASE_TABLE, args, KEY_LVID + "=" + lvid, null);

    }

    public int updateImage(int lvid, String imageUrl) {
        ContentValues args = new ContentValues();
        args.put(KEY_ALBUMCOVERURL, imageUrl);

        return mDb.update(DATABASE_TABLE, args, KEY_LVID + "=" + lvid, null);

    }

    /**
     * Returns null when no book has this lvid.
     */
    public String getImage(int lvid) {

        Cursor cursor =
                mDb.query(true, DATABASE_TABLE, new String[]{KEY_ALBUMCOVERURL},
                        KEY_LVID + "=" + lvid, null, null, null,
                        null, null);

        String imageURL = null;

        if (cursor.getCount() >= 1) {
            cursor.moveToFirst();
            imageURL =
                    cursor.getString(cursor.getColumnIndex(BooksDbAdapter.KEY_ALBUMCOVERURL));
        }
        cursor.close();

        return imageURL;
    }

    /**
     * Sets STARRED (1); the return value is the number of rows changed, 0 or 1.
     */
    public int starBook(int lvid) {
        ContentValues args = new ContentValues();
        args.put(KEY_STARRED, STARRED);

        return mDb.update(DATABASE_TABLE, args, KEY_LVID + "=" + lvid, null);

    }

    public int unStarBook(int lvid) {
        ContentValues args = new ContentValues();
        args.put(KEY_STARRED, NOT_STARRED);

        return mDb.update(DATABASE_TABLE, args, KEY_LVID + "=" + lvid, null);

    }

    /**
     * Returns the raw starred value (0, 1 or 2), or -1 when the book is missing or the cursor
     * cannot be read. An IllegalStateException from the cursor is logged and also mapped to -1.
     */
    public int starred(int lvid) {

        Cursor cursor;

        try {
            cursor =
                    mDb.query(true, DATABASE_TABLE, new String[]{KEY_STARRED},
                            KEY_LVID + "=?",
                            new String[]{String.valueOf(lvid)}, null, null,
                            null, null);
            if (cursor == null) {
                Log.e("LibriVox", "Null cursor returned by starred.");
                return -1;
            } else if (cursor.getCount() < 1) {
                cursor.close();
                return -1;
            }
            cursor.moveToFirst();

            int result = cursor.getInt(cursor.getColumnIndex(KEY_STARRED));

            cursor.close();

            return result;

        } catch (IllegalStateException e) {
            Log.e("LibriVox",
                    "IllegalStateException in BooksDbAdapter.starred() "
                            + e.toString());

            return -1;
        }

    }

    public Cursor fetchStarredBooks() {

        // Matches starred=1 only, so books holding STARRED_SYNCED are left out.
        return mDb.query(DATABASE_TABLE, new String[]{KEY_ROWID,
                KEY_TITLE, KEY_AUTHOR, KEY_READER,
                KEY_LVID, KEY_ALBUMCOVERURL, KEY_STARRED,
                KEY_RATING}, KEY_STARRED + "=1", null, null,
                null, KEY_TITLE);

    }

    public int starredCount() {

        // count(*) always yields exactly one row, so moveToFirst below always finds a row.
        String sCount = "select count(*) from books where " + KEY_STARRED + "=1";

        Cursor c = mDb.rawQuery(sCount, null);

        c.moveToFirst();
        int count = c.getInt(0);

        c.close();

        return count;
    }

    /**
     * Reads the cached aggregate in books.downloaded rather than scanning chapters. It returns
     * NOT_DOWNLOADED when no book has this lvid.
     */
    public int getDownloadStatus(int lvid) {

        Cursor cursor;
        int result = NOT_DOWNLOADED;

        cursor =
                mDb.query(DATABASE_TABLE, new String[]{KEY_DOWNLOADED},
                        KEY_LVID + "=?",
                        new String[]{String.valueOf(lvid)}, null, null,
                        null, null);

        if (cursor != null) {
            if (cursor.getCount() < 1) {
                cursor.close();
                return result;
            }

            cursor.moveToFirst();

            result =
                    cursor.getInt(
                            cursor.getColumnIndex(KEY_DOWNLOADED));

            cursor.close();

        }

        return result;

    }

    public Cursor fetchDownloadedBooks() {

        return mDb.query(DATABASE_TABLE, new String[]{KEY_ROWID,
                KEY_TITLE, KEY_AUTHOR, KEY_READER,
                KEY_LVID, KEY_ALBUMCOVERURL, KEY_STARRED,
                KEY_RATING}, KEY_DOWNLOADED + "<>0", null, null,
                null, KEY_TITLE);

    }

    /**
     * True when at least one book has a non-zero, non-NULL downloaded value; the cursor is only
     * checked for a first row.
     */
    public boolean hasDownloaded() {

        boolean result = false;

        Cursor downloadCursor = fetchDownloadedBooks();

        downloadCursor.moveToFirst();

        if (!downloadCursor.isAfterLast())
            result = true;

        downloadCursor.close();

        return result;
    }

    /**
     * Plain CREATE TABLE, so calling it for a book whose chapter table already exists logs the
     * error and returns false.
     */
    public boolean createChapterTable(int lvid) {

        boolean result = true;

        String tableTitle = "[" + CHAPTER_PREFIX + lvid + "]";

        Log.i("LibriVox", "Creating new table: " + tableTitle);

        try {
            mDb.execSQL("create table " + tableTitle
                    + CHAPTER_DATABASE_CREATE);
        } catch (Exception e) {
            Log.e("LibriVox", "Could not create table " + tableTitle
                    + e.toString());
            result = false;

        }
        return result;

    }

    /**
     * CONFLICT_REPLACE on the unique chid means re-adding a chapter overwrites it, with
     * downloaded, listenedto and position reset to 0 and filename null. The book's downloaded
     * column is not recomputed here. A missing chapter table causes an SQLException that is caught
     * and reported as -1.
     */
    public long newChapter(int lvid, int chid, String title, String url, int fileSize,
                           String reader, String duration) {
        String tableTitle = "[" + CHAPTER_PREFIX + lvid + "]";

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_CHID, chid);
        initialValues.put(KEY_CHAPTERTITLE, title);
        initialValues.put(KEY_CHAPTERURL, url);
        initialValues.put(KEY_FILESIZE, fileSize);
        initialValues.put(KEY_CHAPTER_READER, reader);
        initialValues.put(KEY_DURATION, duration);
        initialValues.put(KEY_DOWNLOADED, 0);
        initialValues.put(KEY_LISTENEDTO, 0);
        initialValues.put(KEY_POSITION, 0);

        long r = -1;

        try {

            r =
                    mDb.insertWithOnConflict(tableTitle, null,
                            initialValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (android.database.SQLException e) {

        }

        return r;
    }

    /**
     * Looks up a chapter by its chid; fetchChapterById below uses the table's _id instead.
     */
    public Cursor fetchChapter(int lvid, int chid) {

        String tableTitle = "[" + CHAPTER_PREFIX + lvid + "]";

        return mDb.query(tableTitle, new String[]{KEY_ROWID, KEY_CHID,
                        KEY_CHAPTERTITLE, KEY_CHAPTERURL, KEY_FILESIZE, KEY_CHAPTER_READER,
                        KEY_DURATION, KEY_DOWNLOADED, KEY_FILENAME, KEY_LISTENEDTO, KEY_POSITION},
                KEY_CHID + "=?", new String[]{String.valueOf(chid)}, null,
                null, null, null);

    }

    public Cursor fetchChapterById(int lvid, int cursor_id) {

        String tableTitle = "[" + CHAPTER_PREFIX + lvid + "]";

        return mDb.query(tableTitle, new String[]{KEY_ROWID, KEY_CHID,
                        KEY_CHAPTERTITLE, KEY_CHAPTERURL, KEY_FILESIZE, KEY_CHAPTER_READER,
                        KEY_DURATION, KEY_DOWNLOADED, KEY_FILENAME, KEY_LISTENEDTO, KEY_POSITION},
                KEY_ROWID + "=?", new String[]{String.valueOf(cursor_id)}, null,
                null, null, null);

    }

    /**
     * Return a Cursor over all chapters of the given book
     * 
     * @return Cursor over all chapters, ordered by chapter id
     */
    public Cursor fetchAllChapters(int lvid) {

        // Delegates to the static overload with the shared connection.
        return BooksDbAdapter.fetchAllChapters(mDb, lvid);

    }

    /**
     * Static so that onUpgrade and downloadStatus can use it with a database handle before mDb is
     * set. Querying a book without a chapter table throws, so callers check chapterTableExists
     * first.
     */
    public static Cursor fetchAllChapters(SQLiteDatabase db, int lvid) {

        String tableTitle = "[" + CHAPTER_PREFIX + lvid + "]";

        return db.query(tableTitle, new String[]{KEY_ROWID, KEY_CHID,
                        KEY_CHAPTERTITLE, KEY_CHAPTERURL, KEY_FILESIZE, KEY_CHAPTER_READER,
                        KEY_DURATION,
                        KEY_DOWNLOADED, KEY_FILENAME, KEY_LISTENEDTO, KEY_POSITION}, null,
                null, null, null, KEY_CHID);

    }

    /**
     * Writes the chapter's status first, then recomputes the book's aggregate. Reversing the order
     * would store an aggregate that misses this change. It returns true whether or not any row
     * matched.
     */
    public boolean updateDownloadStatus(long lvid, long chid, long status) {
        String tableTitle = "[" + CHAPTER_PREFIX + lvid + "]";

        ContentValues args = new ContentValues();

        args.put(KEY_DOWNLOADED, status);

        mDb.update(tableTitle, args, KEY_CHID + "=" + chid, null);
        
        int bookStatus = downloadStatus(mDb, (int) lvid);
        
        ContentValues args1 = new ContentValues();
        args1.put(KEY_DOWNLOADED, bookStatus);

        mDb.update(DATABASE_TABLE, args1, KEY_LVID + "=" + lvid, null);

        return true;

    }

    /**
     * True only for DOWNLOADED (1). A chapter in progress, a chapter not found, and a chid with no
     * row all give false.
     */
    public boolean downloadStatus(long lvid, long chid) {
        String tableTitle = "[" + CHAPTER_PREFIX + lvid + "]";

        Cursor cursor;

        cursor =
                mDb.query(tableTitle, new String[]{KEY_DOWNLOADED}, KEY_CHID + "="
                        + chid, null, null, null, null, null);

        if (cursor.getCount() < 1) {
            cursor.close();
            return false;
        }

        cursor.moveToFirst();

        if (cursor.getInt(cursor.getColumnIndex(KEY_DOWNLOADED)) == 1) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }

    }

    /**
     * Aggregates chapter states for one book. Any chapter in progress returns DOWNLOAD_IN_PROCESS
     * at once. Otherwise, statuses 1,0,1 give three chapters with two downloaded, so
     * PARTIALLY_DOWNLOADED; 1,1,1 give DOWNLOADED; all 0 give NOT_DOWNLOADED. A missing or empty
     * chapter table yields NOT_DOWNLOADED.
     */
    private static int downloadStatus(SQLiteDatabase db, int lvid) {

        int r = NOT_DOWNLOADED;
        int statusCount = 0;
        int dlCount = 0;

        boolean exists = BooksDbAdapter.chapterTableExists(db, lvid);

        if (exists) {

            Cursor c = BooksDbAdapter.fetchAllChapters(db, lvid);

            if (c.getCount() == 0) {
                c.close();
                return r;
            }

            c.moveToFirst();
            while (c.getPosition() < c.getCount()) {
                statusCount++;
                int downloadStatus =
                        c.getInt(c.getColumnIndex(KEY_DOWNLOADED));
                switch (downloadStatus) {
                    case DOWNLOADED:
                        dlCount += 1;
                        break;
                    case DOWNLOAD_IN_PROCESS:
                        r = DOWNLOAD_IN_PROCESS;
                        c.close();
                        return r;
                    // A chapter whose stored value is 0, 3 or anything else counts toward the
                    // total but not as downloaded.
                    default:
                        break;
                }

                c.moveToNext();

            }

            c.close();

            if (statusCount == dlCount)
                r = DOWNLOADED;
            else if (dlCount != 0)
                r = PARTIALLY_DOWNLOADED;

        }

        return r;

    }

    /**
     * Returns true only when a chapter row with this chid exists, since update reports the number
     * of rows changed.
     */
    public boolean updateFileName(long lvid, long chid, String name) {
        String tableTitle = "[" + CHAPTER_PREFIX + lvid + "]";

        ContentValues args = new ContentValues();

        args.put(KEY_FILENAME, name);

        int r = mDb.update(tableTitle, args, KEY_CHID + "=" + chid, null);

        return (r > 0);

    }

    public boolean chapterTableExists(int lvid) {

        // Builds the bracketed name, because tableExists places it directly into the SQL.
        String tableName = "[" + BooksDbAdapter.CHAPTER_PREFIX + lvid + "]";

        if (tableExists(mDb, tableName))
            return true;
        else
            return false;
    }

    /**
     * Static twin of the method above, for callers that have only a database handle, such as
     * onUpgrade.
     */
    private static boolean chapterTableExists(SQLiteDatabase db, int lvid) {

        String tableName = "[" + BooksDbAdapter.CHAPTER_PREFIX + lvid + "]";

        if (tableExists(db, tableName))
            return true;
        else
            return false;
    }

    public void deleteChapterTable(int lvid) {

        // Bracketed form of the drop; deleteTables does the same with the bare name.
        String tableName = "[" + BooksDbAdapter.CHAPTER_PREFIX + lvid + "]";

        deleteTable(tableName);
    }

    /**
     * Loads every chapter just to count them, and throws if the book has no chapter table.
     */
    public int chapterCount(int lvid) {
        Cursor c = fetchAllChapters(lvid);

        int r = c.getCount();

        c.close();

        return r;
    }

    /**
     * Returns all of the book's bookmarks, the current-position row included, in no stated order.
     */
    public Cursor fetchAllBookMarks(int lvid) {
        return mDb.query(
                BOOKMARK_TABLE,
                new String[]{KEY_ROWID, KEY_CHID, KEY_POSITION,
                        KEY_BOOKMARKNAME}, KEY_LVID + "=" + lvid, null, null,
                null, null);

    }

    /**
     * Normally returns zero or one row. newBookmark does not prevent duplicates, so more rows are
     * possible.
     */
    public Cursor fetchCurrentPosition(int lvid) {
        return mDb.query(BOOKMARK_TABLE, new String[]{KEY_CHID,
                        KEY_POSITION}, KEY_LVID + " = ? and " + KEY_BOOKMARKNAME
                        + " = ?",
                new String[]{String.valueOf(lvid), CURRENT_POSITION},
                null, null, null);

    }

    /**
     * Always inserts a new row, even if one with this lvid and name exists. To keep a single row
     * per name, call updateBookmark first and fall back to this method when it returns false.
     */
    public long newBookmark(int lvid, int chapter, int position, String name) {

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_LVID, lvid);
        initialValues.put(KEY_CHID, chapter);
        initialValues.put(KEY_POSITION, position);
        initialValues.put(KEY_BOOKMARKNAME, name);
        initialValues.put(KEY_UPDATETIME, System.currentTimeMillis());

        long r = -1;

        try {
            r = mDb.insertOrThrow(BOOKMARK_TABLE, null, initialValues);
        } catch (android.database.SQLException e) {
            Log.e("LibriVox", "Could not create bookmark " + e.toString());
            r = -1;

        }

        return r;
    }

    /**
     * Changes only an existing row found by lvid and name, and returns false without inserting
     * when none exists. Only the first matching row is updated.
     */
    public boolean updateBookmark(int lvid, int chapter, int position,
            String name) {

        ContentValues args = new ContentValues();
        args.put(KEY_LVID, lvid);
        args.put(KEY_CHID, chapter);
        args.put(KEY_POSITION, position);
        args.put(KEY_BOOKMARKNAME, name);
        args.put(KEY_UPDATETIME, System.currentTimeMillis());

        long row = getBookmarkRow(lvid, name);

        return (row != -1 && mDb.update(BOOKMARK_TABLE, args, KEY_ROWID + "="
                + row, null) > 0);
    }

    /**
     * Deletes at most one row, the first match from getBookmarkRow.
     */
    public boolean deleteBookmark(int lvid, String name) {

        long row = getBookmarkRow(lvid, name);

        return (row != -1 && mDb
                .delete(BOOKMARK_TABLE, KEY_ROWID + "=" + row, null) > 0);

    }

    /**
     * Returns the _id of the first bookmark matching lvid and name, or -1 when none match.
     */
    private long getBookmarkRow(int lvid, String name) {
        Cursor c =
                mDb.query(BOOKMARK_TABLE, new String[]{KEY_ROWID},
                        KEY_LVID + "= ? and " + KEY_BOOKMARKNAME + " = ?",
                        new String[]{String.valueOf(lvid), name}, null, null,
                        null);

        if (c.getCount() < 1) {
            c.close();
            return -1;
        }

        c.moveToFirst();
        long r = c.getLong(c.getColumnIndex(KEY_ROWID));

        c.close();

        return r;
    }

    public Cursor getRecent(int count) {
        SharedPreferences settings =
                PreferenceManager
                        .getDefaultSharedPreferences(mCtx);
        // A cutoff of 0 (the default) keeps every current-position row with a positive timestamp.
        // Rows whose updated value is NULL never pass "> ?".
        long cutoff =
                settings.getLong(
                        KEY_RECENT_CUTOFF,
                        0);

        // DISTINCT on lvid gives each book once, newest first. count is passed as the SQL LIMIT,
        // so getRecent(5) returns at most five books.
        return mDb.query(true, BOOKMARK_TABLE, new String[]{KEY_LVID},
                KEY_BOOKMARKNAME
                        + " = ? AND " + KEY_UPDATETIME
                        + " > ?", new String[]{
                        CURRENT_POSITION, String.valueOf(cutoff)}, null, null,
                KEY_UPDATETIME + " DESC", String.valueOf(count));

    }

    public int recentCount() {

        // Counts every current-position row without the preference cutoff that getRecent applies,
        // so the two can disagree.
        String sCount = "select count(*) from " + BOOKMARK_TABLE + " where " + KEY_BOOKMARKNAME
                + " = ?";

        Cursor c =
                mDb.rawQuery(sCount, new String[]{CURRENT_POSITION});

        c.moveToFirst();
        int count = c.getInt(0);

        c.close();

        return count;
    }

    boolean saveCache(String key, byte[] data, Long expiration) {
        boolean result = false;

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_CACHE_KEY, key);
        initialValues.put(KEY_CACHE_DATA, data);
        initialValues.put(KEY_CACHE_EXPIRATION, expiration);

        // replace deletes any row with the same cachekey and inserts the new one. The result is -1
        // on failure, which maps to false.
        long r =
                mDb.replace(CACHE_TABLE, null, initialValues);

        if (r > -1)
            result = true;

        return result;

    }

    /**
     * Returns null both when the key is absent and when reading the blob raises an
     * SQLiteException.
     */
    byte[] retrieveCache(String key) {

        byte[] data = null;

        Cursor c;

        c =
                mDb.query(CACHE_TABLE, new String[]{KEY_CACHE_DATA},
                        KEY_CACHE_KEY + "= ? ", new String[]{key}, null,
                        null, null);

        if (c.getCount() > 0) {

            try {

                c.moveToFirst();
                data =
                        c.getBlob(c.getColumnIndex(KEY_CACHE_DATA));
            } catch (android.database.sqlite.SQLiteException e) {
                // Return data as null
                c.close();
                return data;

            }

        }

        c.close();

        return data;

    }

    /**
     * False when the key is absent. True when the stored expiration, in epoch milliseconds, is
     * earlier than now. For example, an entry saved with now + 3600000 reports expired one hour
     * later.
     */
    boolean isExpired(String key) {

        boolean result = false;

        Cursor c;

        c =
                mDb.query(CACHE_TABLE, new String[]{KEY_CACHE_DATA,
                                KEY_CACHE_EXPIRATION}, KEY_CACHE_KEY + "= ? ",
                        new String[]{key}, null, null, null);

        if (c.getCount() > 0) {

            c.moveToFirst();

            long expiration =
                    c.getLong(c.getColumnIndex(KEY_CACHE_EXPIRATION));

            if (expiration < System.currentTimeMillis())
                result = true;
        }

        c.close();
        return result;
    }

    void deleteExpired() {

        try {
            // Rows whose expiration is NULL never satisfy "<?" and are not removed here.
            mDb.delete(CACHE_TABLE, KEY_CACHE_EXPIRATION + "<?",
                    new String[]{String.valueOf(System.currentTimeMillis())});
        } catch (Exception e) {
            Log.e("LibriVox", "Error cleaning cache: " + e);
        }

    }

    void clearCache(String keyRoot) {

        // Prefix match with LIKE, so % and _ inside keyRoot act as wildcards and ASCII letters
        // match without case. For example, keyRoot "book" removes both "book1" and "bookmarks".
        mDb.delete(CACHE_TABLE, KEY_CACHE_KEY + " like ? ",
                new String[]{
                        keyRoot + "%"});

    }

    public Cursor getAlarms() {
        return mDb.query(ALARM_TABLE, new String[]{KEY_ROWID, KEY_LVID,
                KEY_ALARMTIME, KEY_ENABLED}, null, null, null, null, null);
    }

    /**
     * Always inserts a new alarm and returns its row id; insert returns -1 on failure.
     */
    public long setAlarm(int lvid, long time, int status) {
        ContentValues values = new ContentValues();
        values.put(BooksDbAdapter.KEY_LVID, lvid);
        values.put(BooksDbAdapter.KEY_ALARMTIME, time);
        values.put(BooksDbAdapter.KEY_ENABLED, status);

        long rowId = mDb.insert(ALARM_TABLE, null, values);

        return rowId;
    }

    public int deleteAlarm(long rowId) {

        return mDb.delete(ALARM_TABLE, KEY_ROWID + "=" + rowId, null);
    }

    /**
     * Rewrites every field of the alarm with that row id and returns the number of rows changed.
     */
    public int updateAlarm(long rowId, int lvid, long time, int status) {
        ContentValues values = new ContentValues();
        values.put(BooksDbAdapter.KEY_LVID, lvid);
        values.put(BooksDbAdapter.KEY_ALARMTIME, time);
        values.put(BooksDbAdapter.KEY_ENABLED, status);

        return mDb.update(ALARM_TABLE, values, KEY_ROWID + "=" + rowId, null);

    }

    /**
     * The date is stored as epoch milliseconds, so a null date throws before anything is written.
     */
    public long addReview(long lvid, float rating, String title, String name,
                          Date date, String contents) {
        ContentValues values = new ContentValues();
        values.put(BooksDbAdapter.KEY_LVID, lvid);
        values.put(BooksDbAdapter.KEY_RATING, rating);
        values.put(BooksDbAdapter.KEY_REVIEWERNAME, name);
        values.put(BooksDbAdapter.KEY_DATE, date.getTime());
        values.put(BooksDbAdapter.KEY_CONTENTS, contents);
        values.put(BooksDbAdapter.KEY_TITLE, title);

        return mDb.insert(REVIEW_TABLE, null, values);
    }

    /**
     * Never returns null: a book without reviews gives an empty list. Each Review is filled from
     * one row, with the stored milliseconds turned back into a Date.
     */
    public List<Review> getReviewsForBook(long lvid) {
        ArrayList<Review> list = null;

        Cursor cursor =
                mDb.query(REVIEW_TABLE, null, KEY_LVID + "=?",
                        new String[]{String.valueOf(lvid)}, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            list = new ArrayList<Review>(cursor.getCount());

            int lvidIndex = cursor.getColumnIndexOrThrow(KEY_LVID);
            int ratingIndex = cursor.getColumnIndexOrThrow(KEY_RATING);
            int reviewerIndex = cursor.getColumnIndexOrThrow(KEY_REVIEWERNAME);
            int dateIndex = cursor.getColumnIndexOrThrow(KEY_DATE);
            int contentsIndex = cursor.getColumnIndexOrThrow(KEY_CONTENTS);
            int titleIndex = cursor.getColumnIndexOrThrow(KEY_TITLE);

            while (!cursor.isAfterLast()) {
                Review review = new Review();

                review.setBookId(cursor.getLong(lvidIndex));
                review.setRating(cursor.getFloat(ratingIndex));
                review.setReviewerName(cursor.getString(reviewerIndex));
                review.setDate(new Date(cursor.getLong(dateIndex)));
                review.setText(cursor.getString(contentsIndex));
                review.setTitle(cursor.getString(titleIndex));

                list.add(review);

                cursor.moveToNext();
            }

            cursor.close();

        } else {
            cursor.close();
            list = new ArrayList<Review>(0);
        }

        return list;
    }

    public int removeReviewsForBook(long lvid) {
        return mDb.delete(REVIEW_TABLE, KEY_LVID + "=?",
                new String[]{String.valueOf(lvid)});
    }

    /**
     * Writes only the identifying and pricing columns. Because of the replace, the license,
     * license URL and cover URL of a clashing row are not carried over.
     */
    public long addRetailData(int lvid, String sku, String drmID,
                              double price, String currency, int status) {
        ContentValues values = new ContentValues();
        values.put(BooksDbAdapter.KEY_LVID, lvid);
        values.put(BooksDbAdapter.KEY_SKU, sku);
        values.put(BooksDbAdapter.KEY_DRM_ID, drmID);
        values.put(BooksDbAdapter.KEY_PRICE, price);
        values.put(BooksDbAdapter.KEY_CURRENCY, currency);
        values.put(BooksDbAdapter.KEY_PURCHASE_STATUS, status);

        return mDb.insertWithOnConflict(RETAIL_TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Maps an lvid to its SKU, or null when the book has no retail row.
     */
    public String getRetailId(int lvid) {
        String result = null;

        Cursor c = mDb.query(RETAIL_TABLE, new String[]{KEY_SKU},
                KEY_LVID + "=?", new String[]{String.valueOf(lvid)}, null,
                null, null);

        if (!c.moveToFirst()) {
            c.close();
            return null;
        }

        result = c.getString(c.getColumnIndexOrThrow(KEY_SKU));

        c.close();

        return result;
    }

    /**
     * Same lookup keyed by DRM id instead of lvid.
     */
    public String getRetailId(String drmId) {
        String result = null;

        Cursor c =
                mDb.query(RETAIL_TABLE, new String[]{KEY_SKU},
                        KEY_DRM_ID + "=?", new String[]{
                                drmId}, null, null, null);

        if (!c.moveToFirst()) {
            c.close();
            return null;
        }

        result = c.getString(c.getColumnIndexOrThrow(KEY_SKU));

        c.close();

        return result;
    }

    /**
     * Returns the DRM id for an lvid, or null when the book has no retail row.
     */
    public String getDRMId(int lvid) {
        String result = null;

        Cursor c = mDb.query(RETAIL_TABLE, new String[]{KEY_DRM_ID},
                KEY_LVID + "=?", new String[]{String.valueOf(lvid)}, null,
                null, null);

        if (!c.moveToFirst()) {
            c.close();
            return null;
        }

        result = c.getString(c.getColumnIndexOrThrow(KEY_DRM_ID));

        c.close();

        return result;
    }

    /**
     * Maps a SKU to its lvid, or 0 when no row has that SKU.
     */
    public int getRetailLvid(String id) {
        int result = 0;

        Cursor c = mDb.query(RETAIL_TABLE, new String[]{KEY_LVID},
                KEY_SKU + "=?", new String[]{id}, null, null, null);

        if (!c.moveToFirst()) {
            c.close();
            return 0;
        }

        result = c.getInt(c.getColumnIndexOrThrow(KEY_LVID));

        c.close();

        return result;
    }

    /**
     * Returns 0.0 both for an unknown SKU and for a stored price of zero.
     */
    public double getRetailPrice(String id) {
        double result = 0.0;

        Cursor c = mDb.query(RETAIL_TABLE, new String[]{KEY_PRICE},
                KEY_SKU + "=?", new String[]{String.valueOf(id)}, null,
                null, null);

        if (!c.moveToFirst()) {
            c.close();
            return 0.0;
        }

        result = c.getDouble(c.getColumnIndexOrThrow(KEY_PRICE));

        c.close();

        return result;
    }

    /**
     * Returns 0, equal to NOT_PURCHASED, when the SKU is unknown.
     */
    public int getPurchaseStatus(String id) {
        int result = 0;

        Cursor c = mDb.query(RETAIL_TABLE, new String[]{KEY_PURCHASE_STATUS},
                KEY_SKU + "=?", new String[]{String.valueOf(id)}, null,
                null, null);

        if (!c.moveToFirst()) {
            c.close();
            return 0;
        }

        result = c.getInt(c.getColumnIndexOrThrow(KEY_PURCHASE_STATUS));

        c.close();

        return result;
    }

    public String getRetailCurrency(String id) {
        String result = null;

        Cursor c = mDb.query(RETAIL_TABLE, new String[]{KEY_CURRENCY},
                KEY_SKU + "=?", new String[]{String.valueOf(id)}, null,
                null, null);

        if (!c.moveToFirst()) {
            c.close();
            return null;
        }

        result = c.getString(c.getColumnIndexOrThrow(KEY_CURRENCY));

        c.close();

        return result;
    }

    /**
     * Returns the number of rows changed, 0 when no row has this SKU.
     */
    public int setRetailLicense(String id, String license) {
        ContentValues args = new ContentValues();
        args.put(BooksDbAdapter.KEY_LICENSE, license);

        return mDb.update(RETAIL_TABLE, args, KEY_SKU + "=?", new String[]{
                id});
    }

    /**
     * Returns null when the SKU is unknown or no license has been stored.
     */
    public String getRetailLicense(String id) {
        String result = null;

        Cursor c =
                mDb.query(RETAIL_TABLE, new String[]{KEY_LICENSE},
                        KEY_SKU + "=?", new String[]{String.valueOf(id)},
                        null, null, null);

        if (!c.moveToFirst()) {
            c.close();
            return null;
        }

        result = c.getString(c.getColumnIndexOrThrow(KEY_LICENSE));

        c.close();

        return result;
    }

    /**
     * Returns the number of rows changed, 0 for an unknown SKU.
     */
    public int setRetailLicenseUrl(String id, String licenseUrl) {
        ContentValues args = new ContentValues();
        args.put(BooksDbAdapter.KEY_LICENSE_URL, licenseUrl);

        return mDb.update(RETAIL_TABLE, args, KEY_SKU + "=?", new String[]{
                id});
    }

    public String getRetailLicenseUrl(String id) {
        String result = null;

        Cursor c =
                mDb.query(RETAIL_TABLE, new String[]{KEY_LICENSE_URL},
                        KEY_SKU + "=?", new String[]{String.valueOf(id)},
                        null, null, null);

        if (!c.moveToFirst()) {
            c.close();
            return null;
        }

        result = c.getString(c.getColumnIndexOrThrow(KEY_LICENSE_URL));

        c.close();

        return result;
    }

    /**
     * Cover URLs for retail books live in the retail table, separate from books.albumcoverurl.
     */
    public int setCoverImageUrl(String id, String coverUrl) {
        ContentValues args = new ContentValues();
        args.put(BooksDbAdapter.KEY_COVER_URL, coverUrl);

        return mDb.update(RETAIL_TABLE, args, KEY_SKU + "=?", new String[]{
                id});
    }

    public String getCoverImageUrl(String id) {
        String result = null;

        Cursor c =
                mDb.query(RETAIL_TABLE, new String[]{KEY_COVER_URL},
                        KEY_SKU + "=?", new String[]{String.valueOf(id)},
                        null, null, null);

        if (!c.moveToFirst()) {
            c.close();
            return null;
        }

        result = c.getString(c.getColumnIndexOrThrow(KEY_COVER_URL));

        c.close();

        return result;
    }

    /**
     * Selects rows whose purchase_status equals 1 exactly.
     */
    public Cursor fetchPurchasedBooks() {
        return mDb.query(RETAIL_TABLE, new String[]{KEY_LVID},
                KEY_PURCHASE_STATUS + "=1", null, null,
                null, null);
    }

    public long saveAction(ViewManager.Event event) {
        ContentValues values = new ContentValues();
        // Stores the enum ordinal, so reordering ActionType changes what stored rows mean.
        // getActions indexes values() with the stored number, and an ordinal outside the current
        // enum throws there.
        values.put(KEY_ACTION_TYPE, event.getActionType().ordinal());
        values.put(KEY_TIME, event.getEventTime());
        values.put(KEY_OBJECT_TYPE, event.getObjectType());
        values.put(KEY_DISPLAY_NAME, event.getDisplayName());
        values.put(KEY_SYSTEM_NAME, event.getSystemName());

        // The only unique column is _id, which is not supplied, so this always adds a row.
        return mDb.insertWithOnConflict(ACTIVITY_TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<ViewManager.Event> getActions(int limit) {
        Cursor cursor;
        List<ViewManager.Event> eventList;
        // Newest first by stored time, with the limit bound as a parameter. A negative limit makes
        // the ArrayList constructor below throw IllegalArgumentException.
        cursor =
                mDb.rawQuery("Select * from activity order by time DESC limit ?;",
                        new String[]{String.valueOf(limit)});

        eventList = new ArrayList<ViewManager.Event>(limit);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ViewManager.Event event = new ViewManager.Event();

            int actionType =
                    cursor.getInt(cursor.getColumnIndexOrThrow(BooksDbAdapter.KEY_ACTION_TYPE));
            event.setActionType(ViewManager.Event.ActionType.values()[actionType]);

            long eventTime =
                    cursor.getLong(cursor.getColumnIndexOrThrow(BooksDbAdapter.KEY_TIME));
            event.setEventTime(eventTime);

            int objectType =
                    cursor.getInt(cursor.getColumnIndexOrThrow(BooksDbAdapter.KEY_OBJECT_TYPE));
            event.setObjectType(objectType);

            String displayName =
                    cursor.getString(cursor.getColumnIndexOrThrow(BooksDbAdapter.KEY_DISPLAY_NAME));
            event.setDisplayName(displayName);

            String systemName =
                    cursor.getString(cursor.getColumnIndexOrThrow(BooksDbAdapter.KEY_SYSTEM_NAME));
            event.setSystemName(systemName);

            eventList.add(event);

            // Stops once limit events are collected, matching the SQL LIMIT.
            if (eventList.size() == limit)
                break;

            cursor.moveToNext();
        }

        cursor.close();

        return eventList;
    }

}
