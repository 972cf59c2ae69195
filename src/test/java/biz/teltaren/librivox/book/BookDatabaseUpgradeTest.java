/*
 * Builds old SQLite files by hand at the path BookDatabase opens, then opens BookDatabase and
 * inspects the result with raw SQL through rows. One test checks that a version 2 file keeps its
 * data, one that a version 1 file is rebuilt empty, and one that a failed step is rolled back,
 * reported to a StandInServer and rethrown on the main thread. The tests read the static
 * BookDatabase.db handle directly, so it is cleared before each file is laid down and again after
 * each test.
 */
package biz.teltaren.librivox.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import biz.teltaren.librivox.ServerRule;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StandInServer;

/**
 * Opens a database left by version 2, the oldest one BookDatabaseHelper upgrades, built here from
 * the tables that onUpgrade's steps read and alter. A plain Application: LibriVoxApplication opens
 * the database on a background thread as it starts, before an old file could be laid down.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookDatabaseUpgradeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        StandInServer.stop();
        // The handle is static: later tests open their own database, not this one
        BookDatabase.db = null;
    }

    /** Version 2: books without rating, lastupdate, reader and downloaded; per-book tables. */
    private SQLiteDatabase createVersion2() {
        // An earlier test's app may still hold its own database open; this one opens afresh
        BookDatabase.db = null;
        // The same file BookDatabase opens, so the helper finds an existing database at whatever
        // version is set here.
        File file = context.getDatabasePath("librivoxdata");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // starred and gutenbergurl carry the values the test later finds as list membership and in
        // the new books table.
        old.execSQL("create table books (_id integer primary key autoincrement not null, "
                + "lvid integer not null unique, title text not null collate nocase, "
                + "author text collate nocase, authorurl text, genre text, description text, "
                + "rss text, starred integer, gutenbergurl text, albumcoverurl text)");
        old.execSQL("create table newbooks (_id integer primary key autoincrement not null, lvid integer)");
        // Version 2 keeps a chapter table and a bookmark table for each book, named by its lvid;
        // the contents names are bracketed.
        for (int lvid : new int[] {101, 202}) {
            old.execSQL("create table [contents_" + lvid + "] (_id integer primary key autoincrement not null, "
                    + "chid integer not null unique, title text, url text, filesize integer, mimetype text, "
                    + "duration text, downloaded integer, filename text, listenedto integer, position integer)");
            old.execSQL("create table bookmarks_" + lvid + " (_id integer primary key autoincrement not null, "
                    + "chid integer not null, position integer not null, bmname string)");
        }
        // Returned open, so the caller inserts rows, sets version 2 and closes it.
        return old;
    }

    @Test
    public void version2DatabaseKeepsItsData() {
        SQLiteDatabase old = createVersion2();
        // starred 1 for 101 and 0 for 202 lets the test tell list membership apart after the
        // upgrade.
        old.execSQL("insert into books (lvid, title, author, starred, gutenbergurl) values (?,?,?,?,?)",
                new Object[] {101, "Starred Tale", "Ann Author", 1, "en"});
        old.execSQL("insert into books (lvid, title, author, starred, gutenbergurl) values (?,?,?,?,?)",
                new Object[] {202, "Other Tale", "Bob Author", 0, "de"});
        String chapter = "(chid, title, url, filesize, mimetype, duration, downloaded, filename, listenedto, position) values (?,?,?,?,?,?,?,?,?,?)";
        // The fifth value, put in mimetype, is expected back in the chapter table's reader column.
        old.execSQL("insert into [contents_101] " + chapter,
                new Object[] {1, "One", "http://a/1.mp3", 1000, "Reader A", "1:00", 1, "/f/101-1.mp3", 1, 60000});
        old.execSQL("insert into [contents_101] " + chapter,
                new Object[] {2, "Two", "http://a/2.mp3", 2000, "Reader A", "2:00", 1, "/f/101-2.mp3", 0, 5000});
        old.execSQL("insert into [contents_202] " + chapter,
                new Object[] {1, "Uno", "http://b/1.mp3", 3000, "Reader B", "3:00", 1, "/f/202-1.mp3", 0, 0});
        old.execSQL("insert into [contents_202] " + chapter,
                new Object[] {2, "Due", "http://b/2.mp3", 4000, "Reader B", "4:00", 0, null, 0, 0});
        String bookmark = "(chid, position, bmname) values (?,?,?)";
        // Stored as "Position actuelle", this bookmark is expected back named "Current Position".
        old.execSQL("insert into bookmarks_101 " + bookmark, new Object[] {2, 5000, "Position actuelle"});
        old.execSQL("insert into bookmarks_101 " + bookmark, new Object[] {1, 1200, "Mark"});
        old.execSQL("insert into bookmarks_202 " + bookmark, new Object[] {1, 300, "Current Position"});
        // Version 2 makes the helper run its upgrade steps from there.
        old.setVersion(2);
        old.close();

        BookDatabase db = new BookDatabase(context).open();
        try {
            assertEquals(BookDatabaseHelper.LATEST_VERSION, BookDatabase.db.getVersion());
            // Book 101, whose two chapters both have downloaded 1, gets 1; book 202, with only one
            // of its two, gets 2.
            assertEquals("101|Starred Tale|Ann Author|en|1\n202|Other Tale|Bob Author|de|2",
                    rows("select lvid, title, author, gutenbergurl, downloaded from books order by lvid"));
            // The per-book chapter tables are merged into one chapter table keyed by lvid and
            // chid; the null filename comes back as "null".
            assertEquals("101|1|One|http://a/1.mp3|1000|Reader A|1:00|1|/f/101-1.mp3|1|60000\n"
                    + "101|2|Two|http://a/2.mp3|2000|Reader A|2:00|1|/f/101-2.mp3|0|5000\n"
                    + "202|1|Uno|http://b/1.mp3|3000|Reader B|3:00|1|/f/202-1.mp3|0|0\n"
                    + "202|2|Due|http://b/2.mp3|4000|Reader B|4:00|0|null|0|0",
                    rows("select lvid, chid, title, url, filesize, reader, duration, downloaded, "
                            + "filename, listenedto, position from chapter order by lvid, chid"));
            // The bookmarks move into one table with an lvid column, sorted by chapter, with the
            // French name replaced.
            assertEquals("101|1|1200|Mark\n101|2|5000|Current Position\n202|1|300|Current Position",
                    rows("select lvid, chid, position, bmname from bookmarks order by lvid, chid"));
            // starred 1 has become membership of a list with flag 1.
            assertTrue(db.isBookInListWithFlag(101, 1));
            assertFalse(db.isBookInListWithFlag(202, 1));
            // An empty result means none of the old tables is left.
            assertEquals("", rows("select name from sqlite_master where name in "
                    + "('newbooks', 'contents_101', 'contents_202', 'bookmarks_101', 'bookmarks_202')"));
        } finally {
            db.close();
        }
    }

    @Test
    public void fileOlderThanVersion2IsRebuiltEmpty() {
        // Cleared so the open below reads this file and not a handle left by an earlier test.
        BookDatabase.db = null;
        File file = context.getDatabasePath("librivoxdata");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // A version 1 file whose single book row must not survive.
        old.execSQL("create table books (_id integer primary key autoincrement not null, lvid integer)");
        old.execSQL("insert into books (lvid) values (101)");
        old.setVersion(1);
        old.close();

        BookDatabase db = new BookDatabase(context).open();
        try {
            assertEquals(BookDatabaseHelper.LATEST_VERSION, BookDatabase.db.getVersion());
            // An empty result: the file was rebuilt and the old row is gone.
            assertEquals("", rows("select lvid from books"));
        } finally {
            db.close();
        }
    }

    @Test
    public void failedUpgradeIsRolledBackAndReported() throws Exception {
        // Started before the open so the migration error has somewhere to be reported.
        StandInServer.start(StandInServer.DEFAULT_PORT, new File(StandInServer.DEFAULT_DATA));
        // Without its books table the step to version 4 fails
        SQLiteDatabase old = createVersion2();
        old.execSQL("drop table books");
        // A bookmark row whose survival shows the rollback.
        old.execSQL("insert into bookmarks_101 (chid, position, bmname) values (?,?,?)",
                new Object[] {2, 5000, "Current Position"});
        old.setVersion(2);
        old.close();

        BookDatabase db = new BookDatabase(context).open();
        try {
            // Nothing of the upgrade stays: the next start tries again
            assertEquals(2, BookDatabase.db.getVersion());
            // The row is still in its per-book table, unchanged.
            assertEquals("2|5000", rows("select chid, position from bookmarks_101"));
        } finally {
            db.close();
        }
        // MigrationErrorTask reports from the background, then rethrows on the main thread
        try {
            // The condition never holds, so this call only lets queued work run; the test passes
            // only if it throws the rethrown SQLiteException.
            ServerRule.waitFor(() -> false);
            fail("the upgrade error is not rethrown");
        } catch (SQLiteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("no such table: books"));
        }
        assertEquals(1, StandInServer.reports().size());
        assertTrue(StandInServer.reports().get(0).contains("db-migrate-exception"));
    }

    /**
     * Joins each row's columns with "|" and the rows with newlines; StringBuilder writes a null
     * column as "null", and no rows give "".
     */
    private static String rows(String sql) {
        StringBuilder out = new StringBuilder();
        Cursor c = BookDatabase.db.rawQuery(sql, null);
        try {
            while (c.moveToNext()) {
                if (out.length() > 0)
                    out.append('\n');
                for (int i = 0; i < c.getColumnCount(); i++)
                    out.append(i > 0 ? "|" : "").append(c.getString(i));
            }
        } finally {
            c.close();
        }
        return out.toString();
    }
}
