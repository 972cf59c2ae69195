/*
 * Creates the app's SQLite schema and migrates older databases to it. onCreate builds the complete
 * version-19 schema for a fresh install. onUpgrade runs inside one transaction and applies
 * cumulative steps keyed on the stored version, so a database at version 3 passes through every
 * block from 4 to 19 in order, and later blocks rely on tables that earlier blocks built. The
 * private static helpers are queries used only by these steps: downloadState, hasChapterTable and
 * tableExists inspect the legacy per-book contents_<lvid> tables, and chapterExists reads the
 * shared chapter table. Steps 18 and 19 hand the open database to BookDatabase so the list tables
 * can be filled during the upgrade, and any exception rolls the whole upgrade back and is passed
 * to MigrationErrorTask.
 */
package biz.teltaren.librivox.book;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BookDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Passed to SQLiteOpenHelper as the target version, so raising it makes onUpgrade run with
     * this value as newVersion. The tables built by onCreate must match what the full chain of
     * upgrade steps produces for this number.
     */
    static final int LATEST_VERSION = 19;
    /**
     * Kept so that upgrade steps 18 and 19 can build BookDatabase and BookList objects, and so
     * that MigrationErrorTask can read it when it builds a BookCatalog to report a failure.
     */
    Context context;

    public BookDatabaseHelper(Context context) {
        // The database file is named "librivoxdata", and a null cursor factory selects the default
        // cursors.
        super(context, "librivoxdata", null, LATEST_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("LibriVox DB", "Creating new database");
        // Each book has a unique lvid, and title and author use nocase collation, so comparisons
        // and sorting on them ignore letter case. The downloaded column holds the codes that
        // downloadState documents.
        db.execSQL("create table books (_id integer primary key autoincrement not null, " +
                "lvid integer not null unique, title text not null collate nocase, " +
                "author text collate nocase, reader text, " +
                "authorurl text, genre text, description text, rss text, " +
                "rating real, lastupdate integer, " +
                "gutenbergurl text, albumcoverurl text, downloaded integer" +
                ");");
        db.execSQL("create index bookindex on books (lvid)");
        // Holds the chapters of every book in one table keyed by lvid and chid; upgrade step 13
        // fills it from the older per-book tables.
        db.execSQL("create table chapter (_id integer primary key autoincrement not null, " +
                "lvid integer not null, chid integer not null, title text, author text, url text, " +
                "filesize integer, reader text, duration text, downloaded integer, filename text, " +
                "listenedto integer, position integer, strt integer, vol integer, alt text);");
        // This unique index is what lets an insert with CONFLICT_REPLACE overwrite an existing
        // chapter that has the same lvid and chid.
        db.execSQL("create unique index unique_chapter_per_book on chapter (lvid,chid)");
        // Each cache entry has a unique text key, an expiration value and a blob payload.
        db.execSQL("create table cache (_id integer primary key autoincrement not null, " +
                "cachekey text not null unique, " +
                "expiration integer, cachedata blob" +
                ");");
        db.execSQL("create index cacheindex on cache (cachekey)");
        db.execSQL("create table bookmarks (_id integer primary key autoincrement not null, " +
                "lvid integer not null, chid integer not null," +
                " position integer not null, bmname string, updated integer" +
                ");");
        // A book cannot hold two bookmarks with the same name. SQLite treats NULL names as
        // distinct in a unique index, so unnamed bookmarks may repeat.
        db.execSQL("create unique index unique_bookmark_name_per_book on bookmarks (lvid,bmname)");
        db.execSQL("create table if not exists alarms (_id integer primary key autoincrement not null, " +
                "lvid integer not null, time integer not null, enabled integer not null" +
                ");");
        db.execSQL("create table if not exists reviews (_id integer primary key autoincrement not null, " +
                "rating float not null, revname text, date integer, contents text, title text, " +
                "lvid integer not null, reviewid text, rr integer " +
                ");");
        db.execSQL("create index reviewindex on reviews (lvid)");
        // lvid, drmid and sku are each unique, so any one of them identifies at most one retail
        // book.
        db.execSQL("create table if not exists retailbooks (_id integer primary key autoincrement not null, " +
                "lvid integer not null unique, drmid text not null unique, " +
                "sku text not null unique, origin text, price float, currency text, " +
                "license text, license_url text, " +
                "coverurl text, purchase_status integer" +
                ");");
        db.execSQL("create table if not exists activity (_id integer primary key autoincrement not null, " +
                "action integer not null, object integer not null, time integer not null, " +
                "dispname text, sysname text" +
                ");");
        // Lists are identified by a unique text key. deleted_at may be null, while pub, lastupdate
        // and flags default to 0.
        db.execSQL("create table if not exists list (_id integer primary key autoincrement not null, " +
                "key text not null unique, name text not null, creator text, " +
                "pub integer not null default 0, " +
                "lastupdate integer not null default 0, " +
                "deleted_at integer, " +
                "flags integer not null default 0" +
                ");");
        db.execSQL("create index list_by_lastupdate on list (lastupdate);");
        db.execSQL("create table if not exists listbook (_id integer primary key autoincrement not null, " +
                "list integer not null, book integer not null, ordinal integer not null" +
                ");");
        // A book can appear at most once in each list; ordinal carries its position within that
        // list.
        db.execSQL("create unique index listbook_by_list_and_book on listbook (list,book);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("LibriVox DB", "Upgrading database from version " + oldVersion + " to version " + newVersion);
        db.beginTransaction();
        try {
            // Versions below 2 are not migrated. Every user table is dropped and onCreate builds
            // the latest schema, so the early return skips all later steps; the finally block
            // still ends the transaction.
            if (oldVersion < 2) {
                Log.w("LibriVox DB", "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
                {
                    // Lists tables and views from both the main and the temp schema, but not
                    // SQLite's internal sqlite_ tables or Android's android_metadata table.
                    Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type IN ('table','view') AND name NOT LIKE 'sqlite_%' AND name NOT LIKE 'android_metadata' UNION ALL SELECT name FROM sqlite_temp_master WHERE type IN ('table','view') ORDER BY 1", null);
                    c.moveToFirst();
                    // The loop stops when the cursor position reaches the row count, which also
                    // covers an empty result.
                    while (c.getPosition() < c.getCount()) {
                        db.execSQL("DROP TABLE IF EXISTS "
                                + c.getString(c.getColumnIndex("name")));
                        c.moveToNext();
                    }
                    c.close();
                }
                onCreate(db);
                db.setTransactionSuccessful();
                return;
            }

            // Only a database at exactly version 2 gets these tables, because version 3 already
            // had them. The block also merges every per-book bookmarks_<n> table into the new
            // shared bookmarks table.
            if (oldVersion == 2) {
                db.execSQL("create table cache (_id integer primary key autoincrement not null, " +
                        "cachekey text not null unique, " +
                        "expiration integer, cachedata blob" +
                        ");");
                db.execSQL("create index cacheindex on cache (cachekey)");
                db.execSQL("create table bookmarks (_id integer primary key autoincrement not null, " +
                        "lvid integer not null, chid integer not null," +
                        " position integer not null, bmname string, updated integer" +
                        ");");
                db.execSQL("create table if not exists alarms (_id integer primary key autoincrement not null, " +
                        "lvid integer not null, time integer not null, enabled integer not null" +
                        ");");
                db.execSQL("DROP TABLE IF EXISTS newbooks");

                {
                    // In LIKE, the underscore matches any single character, so the pattern needs
                    // at least one character after "bookmarks". The shared bookmarks table created
                    // just above is therefore not picked up.
                    Cursor cTables = db.rawQuery("SELECT name FROM sqlite_master WHERE type IN ('table','view') AND name LIKE 'bookmarks_%' ", null);
                    cTables.moveToFirst();
                    while (cTables.getPosition() < cTables.getCount()) {
                        String tablename = cTables.getString(cTables.getColumnIndex("name"));
                        // The book id is the table name with every non-digit removed, for example
                        // bookmarks_123 gives 123. A name with no digits makes Integer.valueOf
                        // throw, which rolls back the whole upgrade.
                        int lvid = Integer.valueOf(tablename.replaceAll("[^\\d]", ""));
                        Cursor cOldmarks = db.query(tablename, new String[]{"_id", "chid", "position", "bmname"}, null, null, null, null, null);
                        cOldmarks.moveToFirst();
                        while (cOldmarks.getPosition() < cOldmarks.getCount()) {
                            int chid = cOldmarks.getInt(cOldmarks.getColumnIndex("chid"));
                            String bmname = cOldmarks.getString(cOldmarks.getColumnIndex("bmname"));
                            int position = cOldmarks.getInt(cOldmarks.getColumnIndex("position"));
                            ContentValues values = new ContentValues();
                            values.put("lvid", lvid);
                            values.put("chid", chid);
                            values.put("position", position);
                            values.put("bmname", bmname);
                            // insertOrThrow turns any constraint failure into an exception that
                            // aborts the upgrade. The updated column is left null for migrated
                            // bookmarks.
                            db.insertOrThrow("bookmarks", null, values);
                            cOldmarks.moveToNext();
                        }
                        cOldmarks.close();
                        // The legacy table is dropped only after all of its rows have been copied.
                        db.execSQL("DROP TABLE IF EXISTS " + tablename);
                        cTables.moveToNext();
                    }
                    cTables.close();
                }

            }

            // Uses create if not exists for alarms because a database coming from version 2
            // already built that table in the block above.
            if (oldVersion < 4) {
                db.execSQL("ALTER TABLE books ADD COLUMN rating REAL;");
                db.execSQL("ALTER TABLE books ADD COLUMN lastupdate INTEGER;");
                db.execSQL("create table if not exists reviews (_id integer primary key autoincrement not null, " +
                        "rating float not null, revname text, date integer, contents text, title text, " +
                        "lvid integer not null, reviewid text, rr integer " +
                        ");");
                db.execSQL("create index reviewindex on reviews (lvid)");
                db.execSQL("create table if not exists alarms (_id integer primary key autoincrement not null, " +
                        "lvid integer not null, time integer not null, enabled integer not null" +
                        ");");
            }

            if (oldVersion < 5) {
                // A bookmarks table created by the version-2 step already has the updated column,
                // so the ALTER can fail; that failure is ignored.
                try {
                    db.execSQL("ALTER TABLE bookmarks ADD COLUMN updated INTEGER;");
                } catch (SQLiteException e) {
                    // Column probably already exists
                }
                // Finds every bookmark named "Position actuelle" and renames it to "Current
                // Position" by _id, one row at a time.
                Cursor c = db.query(true, "bookmarks", new String[]{"_id"}, "bmname = ?", new String[]{"Position actuelle"}, null, null, null, null);
                for (int i = 0; i < c.getCount(); i++) {
                    c.moveToPosition(i);
                    ContentValues values = new ContentValues();
                    values.put("bmname", "Current Position");
                    db.update("bookmarks", values, "_id= ?",
                            new String[]{String.valueOf(
                                    c.getInt(c.getColumnIndexOrThrow("_id"))
                            )
                            });
                }
                c.close();
            }

            if (oldVersion < 6) {
                db.execSQL("ALTER TABLE books ADD COLUMN reader TEXT;");
            }

            if (oldVersion < 7) {
                db.execSQL("create table if not exists retailbooks (_id integer primary key autoincrement not null, " +
                        "lvid integer not null unique, drmid text not null unique, " +
                        "sku text not null unique, origin text, price float, currency text, " +
                        "license text, license_url text, " +
                        "coverurl text, purchase_status integer" +
                        ");");
            }

            if (oldVersion < 8) {
                db.execSQL("create table if not exists activity (_id integer primary key autoincrement not null, " +
                        "action integer not null, object integer not null, time integer not null, " +
                        "dispname text, sysname text" +
                        ");");
                // Adds the lvid index that onCreate also builds, so that upgraded and fresh
                // databases have the same index set.
                db.execSQL("create index bookindex on books (lvid)");

            }

            // Fills the new column for every book from its legacy contents table through
            // downloadState, updating rows by lvid. Books without a contents table get 0.
            if (oldVersion < 9) {
                // Update book download state
                db.execSQL("ALTER TABLE books ADD COLUMN downloaded INTEGER;");
                Cursor c = db.query("books", new String[]{"_id", "lvid"},
                        null, null, null, null, null);
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    int lvid = c.getInt(c.getColumnIndexOrThrow("lvid"));
                    int downloaded = downloadState(db, lvid);
                    ContentValues updates = new ContentValues();
                    updates.put("downloaded", downloaded);
                    db.update("books", updates, "lvid=?", new String[]{String.valueOf(lvid)});
                    c.moveToNext();
                }
                c.close();
            }

            // Adds a strt column to every legacy contents_ table. A failure on one table, for
            // example when the column already exists, is logged and the loop moves on to the next
            // table.
            if (oldVersion < 10) {
                Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type IN ('table','view') AND name LIKE 'contents_%' ", null);
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    String table = c.getString(c.getColumnIndex("name"));
                    try {
                        db.execSQL("ALTER TABLE " + table + " ADD COLUMN strt INT;");
                    } catch (SQLException e) {
                        Log.e("LibriVox DB", "Error creating column ", e);
                    }
                    c.moveToNext();
                }
                c.close();
            }

            if (oldVersion < 11) {
                try {
                    db.execSQL("ALTER TABLE reviews ADD COLUMN reviewid TEXT;");
                } catch (SQLException e) {
                    Log.e("LibriVox DB", "Error creating column ", e);
                }
                try {
                    db.execSQL("ALTER TABLE reviews ADD COLUMN rr INTEGER;");
                } catch (SQLException e) {
                    Log.e("LibriVox DB", "Error creating column ", e);
                }
            }

            // Adds an author column to every legacy contents table in the same way. The logged
            // count includes tables whose ALTER failed.
            if (oldVersion < 12) {
                Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type IN ('table','view') AND name LIKE 'contents_%' ", null);
                c.moveToFirst();
                int count = 0;
                while (!c.isAfterLast()) {
                    String table = c.getString(c.getColumnIndex("name"));
                    try {
                        db.execSQL("ALTER TABLE " + table + " ADD COLUMN author text;");
                    } catch (SQLException e) {
                        Log.e("LibriVox DB", "Error creating column ", e);
                    }
                    c.moveToNext();
                    count++;
                }
                Log.i("LibriVox DB", "Updated " + count + " chapter tables to version 12");
                c.close();
            }

            // Moves each book's legacy chapters into the shared chapter table and then drops the
            // legacy table. Books without a legacy table are skipped.
            if (oldVersion < 13) {
                db.execSQL("create table chapter (_id integer primary key autoincrement not null, " +
                        "lvid integer not null, chid integer not null, title text, author text, url text, " +
                        "filesize integer, reader text, duration text, downloaded integer, filename text, " +
                        "listenedto integer, position integer, strt integer, vol integer, alt text);");
                // Migrate data from `[contents_<id>]` to `chapter`
                Cursor cBooks = db.query("books", new String[]{"lvid"}, null, null, null, null, null);
                try {
                    cBooks.moveToFirst();
                    int lvidIdx = cBooks.getColumnIndexOrThrow("lvid");
                    while (!cBooks.isAfterLast()) {
                        int lvid = cBooks.getInt(lvidIdx);
                        if (hasChapterTable(db, lvid)) {
                            // The brackets quote the table name for SQLite; hasChapterTable checks
                            // the same name without them because it compares the name as a value.
                            String cTable = "[contents_" + lvid + "]";
                            Cursor cContents = db.query(cTable, null, null, null, null, null, null);
                            int rows = 0;
                            try {
                                cContents.moveToFirst();
                                // getColumnIndex returns -1 for a missing column. Only author and
                                // strt are checked for this below, because steps 10 and 12 may
                                // have failed to add them.
                                int chidIdx = cContents.getColumnIndex("chid");
                                int titleIdx = cContents.getColumnIndex("title");
                                int authorIdx = cContents.getColumnIndex("author");
                                int urlIdx = cContents.getColumnIndex("url");
                                int filesizeIdx = cContents.getColumnIndex("filesize");
                                int mimetypeIdx = cContents.getColumnIndex("mimetype");
                                int durationIdx = cContents.getColumnIndex("duration");
                                int downloadedIdx = cContents.getColumnIndex("downloaded");
                                int filenameIdx = cContents.getColumnIndex("filename");
                                int listenedtoIdx = cContents.getColumnIndex("listenedto");
                                int positionIdx = cContents.getColumnIndex("position");
                                int strtIdx = cContents.getColumnIndex("strt");
                                while (!cContents.isAfterLast()) {
                                    ContentValues v = new ContentValues();
                                    v.put("lvid", lvid);
                                    v.put("chid", cContents.getInt(chidIdx));
                                    v.put("title", cContents.getString(titleIdx));
                                    v.put("url", cContents.getString(urlIdx));
                                    v.put("filesize", cContents.getInt(filesizeIdx));
                                    v.put("reader", cContents.getString(mimetypeIdx));
                                    v.put("duration", cContents.getString(durationIdx));
                                    v.put("downloaded", cContents.getInt(downloadedIdx));
                                    v.put("filename", cContents.getString(filenameIdx));
                                    v.put("listenedto", cContents.getInt(listenedtoIdx));
                                    v.put("position", cContents.getInt(positionIdx));
                                    if (authorIdx > -1) {
                                        v.put("author", cContents.getString(authorIdx));
                                    }
                                    if (strtIdx > -1) {
                                        v.put("strt", cContents.getString(strtIdx));
                                    }
                                    // A return of -1 means the insert failed. The failure is
                                    // logged and the copy continues, so the table is still dropped
                                    // afterwards.
                                    long id = db.insertWithOnConflict("chapter", null, v, SQLiteDatabase.CONFLICT_REPLACE);
                                    if (id == -1) {
                                        Log.w("LibriVox DB", "Error updating chapter");
                                    }
                                    // Counts rows read from the legacy table, including any whose
                                    // insert failed.
                                    rows++;
                                    cContents.moveToNext();
                                }
                            } finally {
                                cContents.close();
                            }
                            Log.i("LibriVox DB", "Migrated " + rows + " chapters for " + lvid + " (" + cTable + ")");
                            db.execSQL("DROP TABLE IF EXISTS " + cTable);
                        }
                        cBooks.moveToNext();
                    }
                } finally {
                    cBooks.close();
                }
            }

            // Keeps only the row with the highest _id for each lvid and chid pair. For example, of
            // rows 5 and 9 for the same chapter, row 9 survives. Without this step, creating the
            // unique index would fail on the duplicates.
            if (oldVersion < 14) {
                // Remove duplicate chapters before enforcing uniqueness constraint
                db.execSQL("delete from chapter where _id not in (select max(_id) from chapter group by lvid, chid)");
                // Add uniqueness constraint to `chapter`
                db.execSQL("create unique index unique_chapter_per_book on chapter (lvid,chid)");
                // Remove obsoleted index
                db.execSQL("drop index if exists chapter_by_book");
            }

            // Applies the same keep-the-highest-_id rule to bookmarks, but skips rows with null
            // names, which the unique index allows to repeat. It then deletes every bookmark whose
            // lvid and chid no longer match a row in the chapter table.
            if (oldVersion < 15) {
                // Remove duplicate bookmarks before enforcing uniqueness constraint
                db.execSQL("delete from bookmarks where bmname is not null and _id not in (select max(_id) from bookmarks group by lvid, bmname)");
                // Add uniqueness constraint to `bookmarks`
                db.execSQL("create unique index unique_bookmark_name_per_book on bookmarks (lvid,bmname)");
                // Remove invalid bookmarks
                Cursor cursor = db.query("bookmarks", new String[]{"_id", "lvid", "chid"}, null, null, null, null, null);
                try {
                    cursor.moveToFirst();
                    int idIdx = cursor.getColumnIndexOrThrow("_id");
                    int lvidIdx = cursor.getColumnIndexOrThrow("lvid");
                    int chidIdx = cursor.getColumnIndexOrThrow("chid");
                    while (!cursor.isAfterLast()) {
                        if (!chapterExists(db, cursor.getInt(lvidIdx), cursor.getInt(chidIdx))) {
                            db.delete("bookmarks", "_id=?", new String[]{String.valueOf(cursor.getInt(idIdx))});
                        }
                        cursor.moveToNext();
                    }
                } finally {
                    cursor.close();
                }
            }

            // Deletes rows with lvid 0 from books, bookmarks and retailbooks, logging a count only
            // when something was removed.
            if (oldVersion < 16) {
                // Remove invalid books/bookmarks/retailbooks
                int deleted = db.delete("books", "lvid=0", null);
                if (deleted > 0) {
                    Log.i("LibriVox DB", "Deleted " + deleted + " invalid books");
                }
                deleted = db.delete("bookmarks", "lvid=0", null);
                if (deleted > 0) {
                    Log.i("LibriVox DB", "Deleted " + deleted + " invalid bookmarks");
                }
                deleted = db.delete("retailbooks", "lvid=0", null);
                if (deleted > 0) {
                    Log.i("LibriVox DB", "Deleted " + deleted + " invalid retail books");
                }
            }

            if (oldVersion < 17) {
                // Each column is added in its own try block, so if one ALTER fails the other
                // column is still attempted.
                try {
                    db.execSQL("ALTER TABLE chapter ADD COLUMN alt STRING;");
                } catch (SQLException e) {
                    Log.e("LibriVox DB", "Error creating column", e);
                }
                try {
                    db.execSQL("ALTER TABLE chapter ADD COLUMN vol INTEGER;");
                } catch (SQLException e) {
                    Log.e("LibriVox DB", "Error creating column", e);
                }
            }

            // Creates the list tables and then moves books from the older books.starred column
            // into special list 1.
            if (oldVersion < 18) {
                db.execSQL("create table if not exists list (_id integer primary key autoincrement not null, " +
                        "key text not null unique, name text not null, creator text, " +
                        "pub integer not null default 0, " +
                        "lastupdate integer not null default 0, " +
                        "deleted_at integer, " +
                        "flags integer not null default 0" +
                        ");");
                db.execSQL("create index list_by_lastupdate on list (lastupdate);");
                db.execSQL("create table if not exists listbook (_id integer primary key autoincrement not null, " +
                        "list integer not null, book integer not null, ordinal integer not null" +
                        ");");
                db.execSQL("create unique index listbook_by_list_and_book on listbook (list,book);");
                // Books starred in the books.starred column of older versions join the starred list
                Cursor starred = db.query("books", null, null, null, null, null, null, "1");
                boolean hasStarred = starred.getColumnIndex("starred") != -1;
                starred.close();
                if (hasStarred) {
                    // BookDatabase is given the database that is being upgraded, so its work takes
                    // part in this same transaction.
                    BookDatabase bookDb = new BookDatabase(context, db);
                    starred = db.query("books", new String[]{"lvid"}, "starred=?", new String[]{"1"}, null, null, null);
                    BookList.getOrCreateSpecial(context, bookDb, 1).saveItemsTo(bookDb, BookBase.fromCursor(starred, context, bookDb));
                }
            }

            // Creates special list 2 from the books of the 40 bookmarks that getRecentBookmarks
            // returns.
            if (oldVersion < 19) {
                // Build a special list from the last 40 bookmarks
                BookDatabase bookDb = new BookDatabase(context, db);
                Cursor bookmarks = bookDb.getRecentBookmarks(40);
                List<BookBase> books = new ArrayList<>(bookmarks.getCount());
                try {
                    bookmarks.moveToFirst();
                    while (!bookmarks.isAfterLast()) {
                        Bookmark bookmark = new Bookmark(bookmarks);
                        // Each bookmark adds one entry to the list, looked up by
                        // bookmark.getListId().
                        books.add(BookBase.forId(bookmark.getListId(), context, bookDb));
                        bookmarks.moveToNext();
                    }
                } finally {
                    bookmarks.close();
                }
                BookList recentList = BookList.getOrCreateSpecial(context, bookDb, 2);
                recentList.saveItemsTo(bookDb, books);
            }

            // Reached only when every step has finished without throwing, and this is what lets
            // endTransaction commit.
            db.setTransactionSuccessful();
        } catch (final Exception e) {
            new MigrationErrorTask(this, e).execute();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Determine the download state for a book by recalculating from chapters. Does not update
     * the database.
     *
     * @param book LibriVox book ID
     * @return constant from the `books.downloaded` column: 0: none, 1: all, 2: partial, 3: error
     */
    private static int downloadState(SQLiteDatabase db, int book) {
        // The result is 0 when the book has no legacy table or the table is empty. Any chapter in
        // state 3 returns 3 at once. Otherwise, with 10 chapters, 10 finished gives 1, 4 finished
        // gives 2 and 0 finished gives 0; chapters in other states count only toward the total.
        int result = 0;
        if (hasChapterTable(db, book)) {
            Cursor c = db.query("[contents_" + book + "]", null,
                    null, null, null, null, "chid");
            if (c.getCount() == 0) {
                c.close();
                return 0;
            }

            int total = 0;
            int finished = 0;
            c.moveToFirst();
            while (c.getPosition() < c.getCount()) {
                total++;
                switch (c.getInt(c.getColumnIndex("downloaded"))) {
                    case 1:
                        finished++;
                        break;
                    case 3:
                        c.close();
                        return 3;
                    default:
                        break;
                }
                c.moveToNext();
            }
            c.close();

            if (total == finished) {
                result = 1;
            } else if (finished != 0) {
                result = 2;
            }
        }
        return result;
    }

    /**
     * The legacy per-book chapter tables are named contents_ followed by the book's lvid.
     */
    private static boolean hasChapterTable(SQLiteDatabase db, int lvid) {
        return tableExists(db, "contents_" + lvid);
    }

    /**
     * Looks the name up in sqlite_master with a bound parameter. Only type 'table' is matched, so
     * a view with that name does not count.
     */
    private static boolean tableExists(SQLiteDatabase db, String table) {
        Cursor cCheckTable = db.rawQuery(
                "SELECT name FROM sqlite_master " +
                        "WHERE type='table' AND name=?",
                new String[]{table});

        boolean exists = false;
        try {
            exists = !(cCheckTable.getCount() <= 0);
        } finally {
            cCheckTable.close();
        }
        return exists;
    }

    /**
     * SELECT EXISTS always returns exactly one row holding 0 or 1, so moveToFirst always succeeds
     * here.
     */
    private static boolean chapterExists(SQLiteDatabase db, int lvid, int chid) {
        String sql = "select exists (select 1 from chapter where lvid=? and chid=?)";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(lvid), String.valueOf(chid)});
        try {
            cursor.moveToFirst();
            return cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }
}
