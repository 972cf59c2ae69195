/*
 * Wraps one shared SQLite database holding books, chapters, bookmarks, lists, cache entries,
 * reviews, retail records, browse activity and alarms. Reads go through cursors and writes go
 * through ContentValues. The connection and its helper live in static fields, so every instance
 * uses the same database. open() and close() keep a static reference count, and only the close()
 * that brings it to zero releases the connection. A per-instance flag forbids opening or closing
 * the same instance twice in a row. Chapter download flags feed a per-book status that
 * setChapterDownloaded recomputes, and listbook rows carry an ordinal that orders each list's
 * books, highest first.
 */
package biz.teltaren.librivox.book;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.preference.PreferenceManager;
import android.util.Log;

import biz.teltaren.catalogbase.BookItem;
import biz.teltaren.librivox.BrowseAction;
import biz.teltaren.librivox.BrowseHistoryEntry;
import biz.teltaren.librivox.support.ObjectUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class BookDatabase {
    /**
     * Number of instances currently open across the process. The helper and database are created
     * when it is 0 and released when close() brings it back to 0.
     */
    private static int openCount = 0;
    private final Context context;
    /**
     * Shared by every instance and set by either constructor or by open(). close() nulls it when
     * the count reaches 0, so any method called after that throws a NullPointerException.
     */
    public static SQLiteDatabase db;
    /**
     * Per-instance guard: open() throws if it is already true and close() throws if it is false,
     * so each instance must alternate open and close.
     */
    private boolean opened = false;
    /**
     * Owner of the shared connection. close() closes it, which is why db is cleared at the same
     * moment.
     */
    private static BookDatabaseHelper helper;

    public BookDatabase(Context inContext) {
        context = inContext;
    }
    
    // uses the given database instead of opening one
    public BookDatabase(Context inContext, SQLiteDatabase inDb) {
    	// This assigns the static field, so every other instance now sees this database too. The
    	// instance stays unopened, so close() on it throws, and an open() while the count is 0
    	// replaces this database with one from a new helper.
    	db = inDb;
        context = inContext;
    }
    
    public BookDatabase open() {
    	// open() and close() lock on the same string literal, and Java interns literals, so this
    	// is one process-wide lock guarding openCount, db and helper.
    	synchronized ("dblock") {
	        if (opened) {
	        	throw new RuntimeException("DB Adapter already opened.");
	        }
	        
	        // A fresh connection is made for the first opener, or when db was cleared while the
	        // count stayed above 0. Example: with two instances open the count is 2, and a third
	        // open() reuses the existing connection and raises the count to 3.
	        if (openCount == 0 || db == null) {
	            helper = new BookDatabaseHelper(context.getApplicationContext());
	            db = helper.getWritableDatabase();
	        }
	        
	        openCount++;
	        opened = true;
    	}
    	return this;
    }

    public void close() {
    	synchronized ("dblock") {
	        if (! opened) {
	        	throw new RuntimeException("DB Adapter already closed.");
	        }
    		// Keeps the shared count from going below zero.
    		if (openCount == 0) {
    			throw new IllegalStateException("Closing an already closed database");
    		}
            openCount--;
            // Only the last opener closes the helper. Earlier callers just lower the count, so
            // going from 3 to 2 leaves the connection open.
            if (openCount == 0) {
            	if (helper != null)	{
            		helper.close();
            		helper = null;
            		db = null;
            	}
            	else {
                	// The count reached 0 but no helper exists, as when db came from the second
                	// constructor; db is left as it was.
                	Log.e("LibriVox DB","Close called on database, but no open database found");
                }
            }
            opened = false;
    	}
    }
    
    public boolean isClosed()
    {
    	// Reflects the shared connection, not this instance's opened flag.
    	return ((db == null) || (! db.isOpen()));
    }

    /**
     * Clears all downloaded files.  This deletes the chapter files and
     * resets the download status of all chapters and books; the records
     * themselves are kept.
     */
    public void clearDownloads() {
        // Walks every chapter row and deletes its file, logging each failure and carrying on,
        // before any row is reset.
        Cursor cur = db.query("chapter", new String[] {"downloaded", "filename"}, null, null, null, null, null);
        
        try {
            cur.moveToFirst();
            while (! cur.isAfterLast()) {
                String filename = cur.getString(cur.getColumnIndex("filename"));
                // A null filename means no file was recorded, so the row is skipped.
                if (filename != null) {
                    File file = new File(filename);
                    if (! file.delete()) {
                        Log.e("LibriVox DB", "Unable to delete file " + filename);
                    }
                }
                cur.moveToNext();
            }
        }
        finally {
            cur.close();
        }
        
        // Resets every chapter whether or not its file was deleted, and stores an empty filename
        // rather than null.
        ContentValues values = new ContentValues();
        values.put("downloaded", 0);
        values.put("filename","");
        db.update("chapter", values, null, null);
        
        // Every book's status goes to 0 so that it matches the reset chapters.
        ContentValues values2 = new ContentValues();
        values2.put("downloaded", 0);
        db.update("books", values2, null, null);
    }
    
	/**
	 * Inserts a book
	 * @param title
	 * @param author
	 * @param reader
	 * @param lvid
	 * @param rating
	 * @param description
	 * @return the database ID of the new record, or -1 if the insert failed
	 */
	public long insertBook(String title, String author, String reader, int lvid,
			double rating, String description) 
    {
		// Passes null genres, so the genre column is not written.
		return insertBookWithGenres(title, author, reader,
                lvid, rating, description, null);
    }

    long insertBookWithGenres(String title, String author, String reader,
                int lvid, double rating, String description, Collection genres)
    {
        // Book id 0 is refused before anything is written.
        if (lvid == 0) {
            throw new UnsupportedOperationException("Request to insert book with ID 0");
        }
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("author", author);
		values.put("reader", reader);
		values.put("lvid", lvid);
		values.put("description", description);
		values.put("rating", rating);
        // Stamped with the current time in milliseconds.
        values.put("lastupdate", System.currentTimeMillis());

        // The genres are stored as one JSON array string; a collection of the two strings Poetry
        // and Humor becomes ["Poetry","Humor"].
        if (genres != null) {
            JSONArray genreArray = new JSONArray(genres);
            values.put("genre", genreArray.toString());
        }

		long id = -1;
		
        try {
            // Under CONFLICT_FAIL, a row rejected by a constraint raises SQLException. That
            // exception is caught below, so the caller gets -1 and any existing row is left
            // unchanged.
            id = db.insertWithOnConflict("books", null, values, SQLiteDatabase.CONFLICT_FAIL);
        }
        catch (SQLException e) {
            // insert failed; -1 is returned
        }
		
		return id;
	}

	/**
	 * Returns all columns of every book row with this lvid, de-duplicated by DISTINCT. The caller
	 * must close the cursor.
	 */
	public Cursor getBookByLvid(int lvid) {
		return db.query(true, "books", null, "lvid="+lvid, null, null, null, null, null);
	}

    /**
     * Maps a LibriVox id to the books table's _id, or to -1 when no row has it. If several rows
     * match, the first row returned wins.
     */
    public long getBookId(int lvid) {
        Cursor cur = db.query("books", new String[] {"_id"}, "lvid = " + String.valueOf(lvid), null, null, null, null);
    	try {
            cur.moveToFirst();
            if (cur.isAfterLast()) {
            	return -1;
            }
            else {
            	return cur.getLong(cur.getColumnIndex("_id"));
            }
        }
    	finally {
            cur.close();
        }
    }
	
	/**
	 * Returns the number of rows changed, which is 0 when the book is absent. Unlike
	 * updateBookRating, this does not touch lastupdate.
	 */
	int updateBookDescription(int lvid, String description) {
		ContentValues args = new ContentValues();
		args.put("description", description);
		return db.update("books", args, "lvid="+lvid, null);
	}
	
	/**
	 * Besides the rating, this also stamps lastupdate with the current time.
	 */
	int updateBookRating(int lvid, float rating)
	{
		ContentValues args = new ContentValues();
		args.put("rating", rating);
        args.put("lastupdate", System.currentTimeMillis());
		return db.update("books", args, "lvid="+lvid, null);
	}
	
	/**
	 * Sets the album cover URL.
	 * 
	 * @param lvid book identifier
	 * @param albumCoverUrl URL of the CD cover image
	 * @return the number of rows updated
	 */
	int updateBookAlbumCoverUrl(int lvid, String albumCoverUrl) {
		ContentValues args = new ContentValues();
		args.put("albumcoverurl", albumCoverUrl);
		return db.update("books", args, "lvid="+lvid, null);
	}
	
	/**
	 * Any nonzero book status counts, so books at status 2 (partly downloaded) and status 3 appear
	 * along with fully downloaded ones at 1. Results are sorted by title.
	 */
	public Cursor queryDownloadedBooks() {
		return db.query("books", 
				new String[] {"_id", "title", "author", "reader", "lvid", "albumcoverurl", "rating"}, 
				"downloaded<>0", null, null, null, "title");
	}
    /**
     * True when at least one book has a nonzero status; the cursor is closed before returning.
     */
    public boolean hasDownloadedBooks() {
        Cursor books = queryDownloadedBooks();
        books.moveToFirst();
        boolean haveBooks = ! books.isAfterLast();
        books.close();
        return haveBooks;
        
    }
	
	/**
	 * Inserts a chapter, replacing any conflicting record.
	 * @param lvid
	 * @param chid
	 * @param title
	 * @param author
	 * @param url
	 * @param filesize
	 * @return the row ID of the chapter, or -1 if the insert failed
	 */
	public long insertChapter(int lvid, int chid, String title, String author, String url,
			int filesize, String reader, String duration, Integer volume, String alternate) 
    {
		// Returns the row id, or -1 when the insert throws.
		ContentValues values = new ContentValues();
		values.put("lvid", lvid);
		values.put("chid", chid);
		values.put("title", title);
		values.put("author", author);
		values.put("url", url);
		values.put("filesize", filesize);
		values.put("reader", reader);
		values.put("duration", duration);
		values.put("vol", volume);
		values.put("alt", alternate);
		// A new or replaced row always starts not downloaded, not listened to and at position 0.
		values.put("downloaded", 0);
		values.put("listenedto", 0);
		values.put("position", 0);
		long id = -1;
		
        try
        {
            // CONFLICT_REPLACE deletes any row that clashes on a unique constraint and inserts
            // this one. Re-inserting a chapter therefore loses its old download state and
            // position, and columns not set here, such as filename, take their defaults.
            id = db.insertWithOnConflict("chapter", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        catch (SQLException e)
        {
            // insert failed; -1 is returned
        }
		
		return id;
	}
	
	/**
	 * Binds both ids as strings, and the caller closes the cursor. The query should match at most
	 * one row, and setChapterDownloaded throws when it finds more.
	 */
	public Cursor getChapter(long lvid, long chid) {
		return db.query("chapter", null, "lvid=? AND chid=?", new String[] {String.valueOf(lvid), String.valueOf(chid)}, null, null, null, null);
	}
	
	/**
	 * Returns all chapters of a book, ordered by chid ascending; computeBookDownloadStatus walks
	 * this cursor.
	 */
	public Cursor getChaptersOfBook(long lvid) {
		return db.query("chapter", null, "lvid=?", new String[] {String.valueOf(lvid)}, null, null, "chid");
	}

    /**
     * Returns the number of chapters stored for the given book.
     * @param lvid librivox book ID
     * @return the number of chapters
     */
    public int countChapters(long lvid) {
        // count(*) always yields one row, so moveToFirst lands on it and getInt(0) gives 0 for a
        // book with no chapters.
        Cursor capCursor = db.rawQuery("select count(*) from chapter where lvid = ?", new String[] {String.valueOf(lvid)});
        capCursor.moveToFirst();
        int numChapters = capCursor.getInt(0);
        capCursor.close();
        return numChapters;
    }
    
    public String getChapterUrl(long lvid, long chid) {
    	Cursor chapterEntry = getChapter(lvid, chid);
    	try {
    		// A missing chapter is logged and reported as null rather than thrown.
    		if (chapterEntry.getCount() < 1) {
            	Log.e("LibriVox DB", "Could not find the chapter entry for chapter " + chid + " in book " + lvid);
            	return null;
            }
    		chapterEntry.moveToFirst();
    		return chapterEntry.getString(chapterEntry.getColumnIndex("url"));
    	}
    	finally {
    		chapterEntry.close();
    	}
    }
    
    /**
     * Set the download status of a chapter to the given value, and
     * update the downloaded status of the book as a whole if
     * necessary.
     * @param lvid
     * @param chid
     * @param status
     * @return true if a single chapter was updated; false otherwise
     */
    public boolean setChapterDownloaded(long lvid, long chid, long status) {
    	boolean updated = false;
    	
        ContentValues values = new ContentValues();
        values.put("downloaded", status);

        // computeBookDownloadStatus accepts only 0, 1 and 3, so writing any other status here,
        // such as 2, makes the recompute below throw.
        int rowsUpdated = db.update("chapter", values, "lvid=? AND chid=?", new String[]{ String.valueOf(lvid), String.valueOf(chid)});

        // Zero rows means there is no such chapter: the book is left alone and false is returned.
        if (rowsUpdated != 0) {
    	    // The chapter update is already applied when this throws, and the book row is not
    	    // recomputed.
    	    if (rowsUpdated > 1) {
        		throw new IllegalStateException("More than one chapter numbered "+chid+" for book "+lvid);
	        }

	        // now it's updated, recompute the book values
	        int downloadStatus = computeBookDownloadStatus(lvid);
	        
	        ContentValues bookValues = new ContentValues();
	        bookValues.put("downloaded", downloadStatus);
	        // The book row is matched by lvid. If no book row exists, nothing changes here, but
	        // true is still returned because the chapter was updated.
	        db.update("books", bookValues, "lvid="+lvid, null);
	        
	        updated = true;
        }
        return updated;
    }

    /**
     * Look up whether a chapter is downloaded.
     * @param lvid book ID
     * @param chid chapter ID
     * @return True if the chapter is downloaded.
     */
    public boolean isChapterDownloaded (long lvid, long chid) {
        boolean downloaded = false;
        Cursor chapters = getChapter(lvid, chid);
        try {
            if (chapters.getCount() < 1) return downloaded;
            chapters.moveToFirst();
            int downloadStatus = chapters.getInt(chapters.getColumnIndex("downloaded"));
            // Only status 1 counts. Status 3, any other value and a missing chapter all read as
            // not downloaded.
            if (downloadStatus == 1) {  // "true" value for chapters
                downloaded = true;
            }
        }
        finally {
            chapters.close();
        }
        return downloaded;
    }
    

    /**
     * Folds a book's chapter statuses into one value. The result is 3 if any chapter has 3,
     * otherwise 1 when every chapter is 1, 2 when some but not all are, and 0 when none are. A
     * book with no chapters gets 1, because its counts are both 0 and so compare equal.
     */
    private int computeBookDownloadStatus(long lvid)
    {
        int downloadStatus = 0;
        int numChapters = 0;
        int chaptersYes = 0;

        Cursor chapters = getChaptersOfBook(lvid);
        try {
            int downloadIndex = chapters.getColumnIndexOrThrow("downloaded");
            chapters.moveToFirst();
            while (! chapters.isAfterLast()) {
                numChapters++;
                int chapterDownloadStatus = chapters.getInt(downloadIndex);
                switch (chapterDownloadStatus) {
                    case 0:
                        // no
                        break;
                    case 1:
                        // yes
                        chaptersYes++;
                        break;
                    // Returns at once without reading further chapters; the finally block still
                    // closes the cursor.
                    case 3:
                        // any chapter with status 3 gives the book status 3
                        return 3;
                    default:
                        // Any status other than 0, 1 or 3, including 2, throws and aborts the
                        // recompute.
                        throw new IllegalArgumentException("Unknown chapter download status " + chapterDownloadStatus);
                }
                chapters.moveToNext();
            }
        }
        finally {
            chapters.close();
        }
        // Examples: 4 chapters all at 1 gives 1; 4 chapters with one at 1 gives 2; no chapters at
        // 1 leaves 0.
        if (numChapters == chaptersYes) {
            downloadStatus = 1;
        }
        else if (chaptersYes != 0) {
            downloadStatus = 2;
        }
        return downloadStatus;
    }
    
    /**
     * Stores the path that clearDownloads later deletes. Returns true when at least one chapter
     * row matched.
     */
    public boolean setChapterFilename(long lvid, long chid, String filename) {
        ContentValues values = new ContentValues();
        values.put("filename", filename);
        
        int updated = db.update("chapter", values, "lvid=? AND chid=?", new String[]{ String.valueOf(lvid), String.valueOf(chid)});
        
        return updated > 0;
    }
    
    /**
     * The reference is a book's lvid. Every bookmark of that book is returned, including its
     * Current Position one.
     */
    public Cursor getBookmarks(int reference) {
        return db.query("bookmarks", null, "lvid=?", new String[]{String.valueOf(reference)}, null, null, null);
    }
    /**
     * The bookmark named Current Position is the book's resume point, which saveCurrentPosition
     * maintains and getRecentBookmarks lists.
     */
    public Cursor getCurrentPositionBookmark(int reference) {
        return db.query("bookmarks", null, "lvid = ? AND bmname = ?",  
                new String[]{String.valueOf(reference), "Current Position"}, 
                null, null, null);
    }
    public long insertBookmark(int reference, int chapter, long position, String name) {
    	// Book 0 is refused. saveCurrentPosition reaches this when no current-position row exists,
    	// so for book 0 it throws there too.
    	if (reference == 0) {
    		throw new UnsupportedOperationException("Request to create bookmark for book ID 0");
    	}
        long id;
        ContentValues values = new ContentValues();
        values.put("lvid", reference);
        values.put("chid", chapter);
        values.put("position", position);
        values.put("bmname", name);
        values.put("updated", System.currentTimeMillis());
        
        try {
            // insertOrThrow reports a failure as SQLException, which is logged and turned into -1.
            id = db.insertOrThrow("bookmarks", null, values);
        }
        catch (SQLException e) {
            Log.e("LibriVox DB", "Could not create bookmark", e);
            return -1;
        }
        return id;
    }
    
    /**
     * Update a bookmark in the database.  Name, chapter and position are
     * all overwritten with the given values, and the update time is set
     * to now.
     * 
     * Bookmark ID and reference are not in the set of fields, and cannot
     * be modified.  
     * @param id database ID
     * @param chapter new chapter value
     * @param position new chapter position value
     * @param name new name
     * @return true if a matching bookmark is found and updated
     */
    public boolean updateBookmark(long id, int chapter, long position, String name) {
        ContentValues values = new ContentValues();
        values.put("bmname", name);
        values.put("chid", chapter);
        values.put("position", position);
        values.put("updated", System.currentTimeMillis());
        
        int updated = db.update("bookmarks", values, "_id=?", new String[]{String.valueOf(id)});
        
        return updated > 0;
    }
    
    public boolean saveCurrentPosition(int book, int chapter, long position) {
        boolean success = false;
        ContentValues values = new ContentValues();
        values.put("chid", chapter);
        values.put("position", position);
        values.put("updated", System.currentTimeMillis());
        
        // Updates the book's Current Position rows in place. An insert happens only when no such
        // row exists, so repeated saves never add a second row.
        int rowsUpdated = db.update("bookmarks", values, "lvid=? AND bmname=?", 
                new String[]{String.valueOf(book), "Current Position"});
        
        success = ! (rowsUpdated == 0);
        
        if (! success) {
            // no existing record
        	
            long id = insertBookmark(book, chapter, position, "Current Position");
            // SQLite row ids start at 1, so id > 0 means the insert worked and -1 from
            // insertBookmark means it failed.
            success = id > 0;
        }
        return success;
    }
    
    /**
     * Delete the bookmark with the matching ID.
     * @param id
     * @return true if a bookmark was deleted, false if no matching bookmark
     * was found
     */
    public boolean deleteBookmark(long id) {
        int deleted = db.delete("bookmarks", "_id=?", new String[]{String.valueOf(id)});
        return deleted > 0;
    }
    
    /**
     * Returns a cursor over the bookmark with this row id; the caller closes it.
     */
    Cursor getBookmarkById(long id) {
        return db.query("bookmarks", null, 
                "_id=?", 
                new String[]{String.valueOf(id)}, 
                null, null, null);
    }
    
    Cursor getRecentBookmarks(int max) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The cutoff comes from the recentcutoff key in the default shared preferences. It
        // defaults to 0 when never set, so every positive timestamp qualifies.
        long recentCutoff = prefs.getLong("recentcutoff", 0);
        // Returns only Current Position bookmarks updated after the cutoff, newest first, capped
        // at max rows, with DISTINCT applied across all columns.
        return db.query(true, "bookmarks", null, 
                "bmname = ? AND updated > ?", 
                new String[] {"Current Position", String.valueOf(recentCutoff)}, 
                null, null, 
                "updated DESC", 
                String.valueOf(max));        
    }

    /**
     * Writes the given information to the database if it is newly fetched
     * or has changed.
     * @return the timestamp of the write, the stored timestamp if nothing
     * changed, or null if the write failed
     */
    public Long updateListIfChanged(String key, String name, String creator, boolean isPublic, int position) {
        long now = System.currentTimeMillis();
        Long result;
        // getListByKey also finds lists marked deleted. A deleted list whose fields are unchanged
        // returns its old timestamp and stays deleted, while a changed one is rewritten and
        // revived by writeList.
        Cursor local = getListByKey(key);
        try {
            local.moveToFirst();
            if (local.isAfterLast()) {
                result = writeList(key, name, creator, isPublic, position, now);
            }
            else {
                int nameIndex = local.getColumnIndexOrThrow("name");
                String currentName = local.getString(nameIndex);
                int creatorIndex = local.getColumnIndexOrThrow("creator");
                String currentCreator = local.getString(creatorIndex);
                int pubIndex = local.getColumnIndexOrThrow("pub");
                // pub is stored as an integer, and any positive value reads as public.
                boolean currentIsPublic = (local.getInt(pubIndex) > 0);
                // The position argument is kept in the flags column, which getListsByFlags and the
                // flag queries below filter on.
                int posIndex = local.getColumnIndexOrThrow("flags");
                int currentPosition = local.getInt(posIndex);
                int updateTimeIndex = local.getColumnIndexOrThrow("lastupdate");
                long updateTime = local.getLong(updateTimeIndex);
                // Strings compare null-safely, so two nulls count as unchanged. Example: a stored
                // name A against a new name B causes a write stamped now, while all four fields
                // equal returns the stored lastupdate.
                if (! (ObjectUtils.equalsNullSafe(currentName, name) 
                        && ObjectUtils.equalsNullSafe(currentCreator, creator) 
                        && currentIsPublic == isPublic
                        && currentPosition == position)) {
                    result = writeList(key, name, creator, isPublic, position, now);
                }
                else {
                    result = updateTime;
                }
            }
        }
        finally {
            local.close();
        }
        return result;
    }
    
    /**
     * Updates first and inserts only when no row has the key, so this path keeps one row per key.
     * Null comes back only when that insert fails.
     */
    Long writeList(String key, String name, String creator, boolean isPublic, int position, long updateTime) {
        Long result = null;
        ContentValues values = new ContentValues(5);
        values.put("name", name);
        values.put("creator", creator);
        values.put("pub", isPublic);
        values.put("flags", position);
        values.put("lastupdate", updateTime);
        // Clearing deleted_at revives a list that deleteList had marked.
        values.putNull("deleted_at");
        int changed = db.update("list", values, "key=?", new String[]{key});
        if (changed > 0) {
            result = updateTime;
        }
        else {
            // The key is added only for the insert, since the update matches on it.
            values.put("key", key);
            long newId = db.insert("list", null, values);
            if (newId != -1) {
                result = updateTime;
            }
        }
        return result;
    }


    /**
     * Marks the specified list as deleted.
     * @param key Key of list to delete
     * @return the number of rows affected
     */
    public long deleteList(String key) {
        ContentValues values = new ContentValues(1);
        values.put("deleted_at", System.currentTimeMillis());
        // This is a soft delete: the row stays with a timestamp, so getListByKey and getListId
        // still find it.
        int affected = db.update("list", values, "key=?", new String[] {key});
        if (affected >= 1) {
            // The memberships are removed outright, so a list revived later comes back empty.
            long listId = getListId(key);
            db.delete("listbook", "list=?", new String[] {String.valueOf(listId)});
        }
        return affected;
    }
    
    /**
     * Returns the list or playlist for the indicated key.
     */
    public Cursor getListByKey(String key_id) {
        return db.query("list", null, "key=?", new String[] {key_id}, null, null, null);
    }

    /**
     * Unlike getListByKey, this treats lists marked deleted as absent.
     */
    public boolean isListPresent(String key) {
        Cursor found = db.query("list", null, "key=? AND + deleted_at IS NULL", new String[] {key}, null, null, null);
        try {
            return found.getCount() > 0;
        }
        finally {
            found.close();
        }
    }

    /**
     * Returns only lists not marked deleted; the caller closes the cursor.
     */
    public Cursor getListsByFlags(int flags) {
        return db.query("list", null, "flags=? AND deleted_at IS NULL", 
                new String[] {String.valueOf(flags)}, null, null, null);
    }

    /**
     * A limit of 0 or less passes null, which means no LIMIT clause; lists come newest lastupdate
     * first.
     */
    public Cursor getRecentLists(int limit) {
        String strLimit = null;
        if (limit > 0) {
            strLimit = String.valueOf(limit);
        }
        return db.query("list", null, "deleted_at IS NULL", null, null, null, "lastupdate DESC", strLimit);
    }

    public Long addBookToList(String key_id, int bookLvid) {
        Long result = null;

        // getListId throws for an unknown key, and a book without a books row throws below, so
        // both must exist before a book is added.
        long listId = getListId(key_id);
        long dbId = getBookId(bookLvid);
        if (dbId == -1) {
            throw new UnsupportedOperationException("Adding book without DB entry to list");
        }

        // The new entry goes one above the current maximum, which puts it first in getBooksInList
        // because that orders by ordinal descending.
        long maxOrdinal = maxListOrdinal(listId);

        // only add if the book is not already at the top of the list
        long containOrdinal = getBookOrdinalInList(dbId, listId);
        if (containOrdinal != maxOrdinal) {
            ContentValues values = new ContentValues();
            values.put("list", listId);
            values.put("book", dbId);
            values.put("ordinal", maxOrdinal+1);
            // With CONFLICT_REPLACE, a row that clashes on a unique constraint is replaced instead
            // of failing the insert.
            db.insertWithOnConflict("listbook", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            // Returns the list's new lastupdate; touchListTimestamp throws unless exactly one list
            // row has the key.
            result = touchListTimestamp(key_id);
        }

        return result;
    }

    private long maxListOrdinal(long listId) {
        // An aggregate without GROUP BY always yields one row, even for an empty list, so
        // moveToFirst finds a row.
        Cursor query = db.query("listbook", new String[] {"MAX(ordinal)"}, "list=?",
                new String[] {String.valueOf(listId)}, null, null, null, null);
        try {
            query.moveToFirst();
            return query.getLong(0);
        }
        finally {
            query.close();
        }
    }

    /**
     * Returns the book's ordinal in the list from the first matching row, or -1 when it is not a
     * member.
     */
    private long getBookOrdinalInList(long bookId, long listId) {
        Cursor cur = db.query("listbook", new String[] {"ordinal"}, "list=? AND book=?",
                new String[] {String.valueOf(listId), String.valueOf(bookId)}, null, null, null, null);
        try {
            cur.moveToFirst();
            if (cur.isAfterLast()) {
                return -1;
            }
            else {
                int ordIndex = cur.getColumnIndexOrThrow("ordinal");
                return cur.getLong(ordIndex);
            }
        }
        finally {
            cur.close();
        }
    }

    /**
     * An unknown list key throws from getListId. An unknown book, or a book not in the list,
     * returns null and leaves the timestamp alone.
     */
    public Long removeBookFromList(String key_id, int bookLvid) {
        Long result = null;

        long listId = getListId(key_id);
        long dbId = getBookId(bookLvid);
        if (dbId != -1) {
            int affected = db.delete("listbook", "list=? AND book=?",
                    new String[] {String.valueOf(listId), String.valueOf(dbId)});
            if (affected > 0) {
                result = touchListTimestamp(key_id);
            }
        }

        return result;
    }

    /**
     * Throws unless exactly one list row has the key.
     */
    private long touchListTimestamp(String key_id) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues(1);
        values.put("lastupdate", now);
        if (db.update("list", values, "key=?", new String[] {key_id}) != 1) {
            throw new UnsupportedOperationException("Can not update timestamp for non-existent list");
        }
        return now;
    }

    /**
     * Replaces a list's contents: all existing memberships are deleted first, then each item is
     * inserted in order.
     */
    public void setListBooks(String key_id, List books) {
        long listId = getListId(key_id);
        db.delete("listbook", "list=?", new String[] {String.valueOf(listId)});

        // Ordinals count down from the list size, so the first item gets the highest and comes
        // first in getBooksInList. Example: three items get 3, 2 and 1.
        int ordinal = books.size();
        for (Object _book : books) {
            BookItem book = (BookItem) _book;
            int lvidRef;
            // Each supported type supplies its lvid. Any other BookItem throws, and by then the
            // old memberships are already deleted while the items before it stay inserted.
            if (book instanceof RetailBook) {
                lvidRef = ((RetailBook) book).getLibrivoxId();
            }
            else if (book instanceof DbBook) {
                lvidRef = ((DbBook) book).getLibrivoxId();
            }
            else if (book instanceof MutableBook) {
                ((MutableBook) book).saveToDatabase(this);
                // By this point saveToDatabase has written the MutableBook, so its lvid now has a
                // books row to look up.
                lvidRef = ((MutableBook) book).getLibrivoxId();
            }
            else {
                throw new UnsupportedOperationException("Can not save book of type " + book.getClass() + " to list.");
            }
            // Retail and database books must already have a books row, or this throws partway
            // through the list.
            long dbId = getBookId(lvidRef);
            if (dbId == -1) {
                throw new UnsupportedOperationException("Can not add book to list when not in DB.");
            }
            ContentValues values = new ContentValues(2);
            values.put("book", dbId);
            values.put("list", listId);
            values.put("ordinal", ordinal);
            db.insert("listbook", null, values);
            ordinal--;
        }
    }

    public Cursor getBooksInList(String key_id) {
        long listId = getListId(key_id);
        // Returns full book rows in list order, highest ordinal first. A list emptied by
        // deleteList yields no rows.
        String query = "SELECT books.* FROM books AS books INNER JOIN listbook AS memberships ON books._id= memberships.book WHERE memberships.list=? ORDER BY memberships.ordinal DESC";

        return db.rawQuery(query, new String[] {String.valueOf(listId)});
    }

    private long getListId(String key_id) {
        Cursor list = getListByKey(key_id);
        try {
            if (list.getCount() < 1) {
                throw new UnsupportedOperationException("No book list found in database with key " + key_id);
            }
            list.moveToFirst();
            int idIndex = list.getColumnIndexOrThrow("_id");
            return list.getLong(idIndex);
        }
        finally {
            list.close();
        }
    }

    public Set getListKeysForBook(BookBase book) {
        long dbId = getBookId(book.getLibrivoxId());
        // Returns the keys of non-deleted lists that contain the book, or an empty set when there
        // are none.
        Cursor query = db.rawQuery("SELECT lists.key FROM list AS lists INNER JOIN listbook AS memberships ON lists._id= memberships.list WHERE memberships.book=? AND lists.deleted_at IS NULL",
                new String[] {String.valueOf(dbId)});
        try {
            // Sized from the row count. On an empty result the loop exits at once.
            Set results = new HashSet(query.getCount());
            query.moveToFirst();
            int keyColumn = query.getColumnIndexOrThrow("key");
            while (! query.isAfterLast()) {
                String key = query.getString(keyColumn);
                results.add(key);
                query.moveToNext();
            }
            return results;
        }
        finally {
            query.close();
        }
    }

    public int countListsWithFlag(int position) {
        // Counts joined membership rows of non-deleted lists with this flags value. A list with
        // three books adds 3, and an empty list adds nothing.
        String countQuery = "SELECT COUNT(*) FROM list AS lists INNER JOIN listbook AS memberships ON lists._id= memberships.list WHERE lists.flags=? AND lists.deleted_at IS NULL";
        Cursor query = db.rawQuery(countQuery, new String[] {String.valueOf(position)});
        try {
            query.moveToFirst();
            return query.getInt(0);
        }
        finally {
            query.close();
        }
    }

    public boolean isBookInListWithFlag(int bookLvid, int position) {
        boolean result = false;
        // A book with no books row is reported as in no list, without running the query.
        long dbId = getBookId(bookLvid);
        if (dbId != -1) {
            // EXISTS yields exactly one row holding 1 or 0.
            String query = "SELECT EXISTS(SELECT 1 FROM list AS lists INNER JOIN listbook AS memberships ON lists._id=memberships.list WHERE lists.flags=? AND lists.deleted_at IS NULL AND memberships.book=?)";
            Cursor existence = db.rawQuery(query, new String[] {String.valueOf(position),
                    String.valueOf(dbId)});
            try {
                existence.moveToFirst();
                result = (existence.getInt(0) == 1);
            }
            finally {
                existence.close();
            }
        }
        return result;
    }

    public boolean putCache(String name, byte[] data, Long expires) {
        ContentValues values = new ContentValues();
        values.put("cachekey", name);
        values.put("cachedata", data);
        values.put("expiration", expires);
        // replace inserts with REPLACE conflict handling and returns -1 on error, which becomes
        // false; expires may be null.
        long rowId = db.replace("cache", null, values);
        return rowId > -1;
    }

    public byte[] getCache(String key) {
        byte[] result = null;
        // Returns null on a miss, or when reading the blob throws SQLiteException.
        Cursor query = db.query("cache", new String[]{"cachedata"}, "cachekey= ? ", new String[] {key}, null, null, null);
        if (query.getCount() > 0) {
            try {
                query.moveToFirst();
                int index = query.getColumnIndex("cachedata");
                result = query.getBlob(index);
            }
            catch (SQLiteException e) {
                // treated as a cache miss
            }
        }
        // Closed after the if block, so it runs on both the hit and miss paths.
        query.close();
        return result;
    }

    public boolean isCacheExpired(String key) {
        Cursor query = db.query("cache", new String[]{"cachedata", "expiration"}, "cachekey= ? ", new String[] {key}, null, null, null);
        try
        {
            if (query.getCount() > 0) {
                query.moveToFirst();
                // Compares the expiration against the current time in milliseconds. A missing
                // entry counts as expired.
                return query.getLong(query.getColumnIndex("expiration")) < System.currentTimeMillis();
            }
            else
            {
                return true;
            }
        }
        finally
        {
            query.close();
        }
    }

    public void deleteExpiredCache() {
        try
        {
            // Removes every entry whose expiration has passed; any error is logged instead of
            // thrown.
            db.delete("cache", "expiration<?", new String[] {String.valueOf(System.currentTimeMillis())});
        }
        catch (Exception e)
        {
            Log.e("LibriVox DB", "Error cleaning cache: " + e);
        }
    }

    public void deleteCacheByPrefix(String prefix) {
        // SQLite LIKE is case-insensitive for ASCII letters by default, and a % or _ inside the
        // prefix also acts as a wildcard.
        db.delete("cache", "cachekey like ? ", new String[] {prefix + "%"});
    }

    private int deleteReview(String reviewid) {
        // The reviewid column holds what review.getTitle returns.
        return db.delete("reviews", "reviewid=?", new String[] {String.valueOf(reviewid)});
    }

    long insertReview(Review review) {
        // Any review with the same id is removed first, so inserting again replaces it; a null
        // title skips the delete.
        if (review.getTitle() != null)
        {
            deleteReview(review.getTitle());
        }
        ContentValues values = new ContentValues();
        // Columns and getters pair up as written: text into revname, author into contents,
        // reviewer into title. getReviewsForBook reads them back through the matching setters.
        values.put("reviewid", review.getTitle());
        values.put("lvid", review.resolveBookId(context));
        values.put("rating", review.getRating());
        values.put("revname", review.getText());
        values.put("date", review.getDate().getTime());
        values.put("contents", review.getAuthor());
        values.put("title", review.getReviewer());
        // A sort order of 0 is not written, so rr takes its column default.
        if (review.getSortOrder() != 0) {
            values.put("rr", review.getSortOrder());
        }
        return db.insert("reviews", null, values);
    }

    List getReviewsForBook(long lvid) {
        Cursor query = db.query("reviews", null, "lvid=?", new String[] {String.valueOf(lvid)}, null, null, null);
        List result;
        // Reads every review row into a Review object. The cursor is closed on both branches, and
        // an empty result gives an empty list rather than null.
        if (query.getCount() > 0) {
            query.moveToFirst();
            result = new ArrayList(query.getCount());
            int reviewidIndex = query.getColumnIndexOrThrow("reviewid");
            int lvidIndex = query.getColumnIndexOrThrow("lvid");
            int ratingIndex = query.getColumnIndexOrThrow("rating");
            int nameIndex = query.getColumnIndexOrThrow("revname");
            int dateIndex = query.getColumnIndexOrThrow("date");
            int contentsIndex = query.getColumnIndexOrThrow("contents");
            int titleIndex = query.getColumnIndexOrThrow("title");
            int rrIndex = query.getColumnIndexOrThrow("rr");
            while (! query.isAfterLast()) {
                Review review = new Review();
                review.setTitle(query.getString(reviewidIndex));
                review.setBookId(query.getLong(lvidIndex));
                review.setRating(query.getFloat(ratingIndex));
                review.setText(query.getString(nameIndex));
                review.setDate(new Date(query.getLong(dateIndex)));
                review.setAuthor(query.getString(contentsIndex));
                review.setReviewer(query.getString(titleIndex));
                review.setSortOrder(query.getInt(rrIndex));
                result.add(review);
                query.moveToNext();
            }
            query.close();
        }
        else {
            query.close();
            result = new ArrayList(0);
        }
        return result;
    }

    int deleteReviewsForBook(long lvid) {
        return db.delete("reviews", "lvid=?", new String[] {String.valueOf(lvid)});
    }
    
    public long insertRetailBook(int lvid, String sku, String drmId, 
            double price, String currency, int purchased) 
    {
    	// lvid 0 is refused. If the row clashes on a unique constraint, the whole row is replaced,
    	// so license, license_url and coverurl stored earlier fall back to their defaults.
    	if (lvid == 0) {
    		throw new UnsupportedOperationException("Request to add retail data for book ID 0");
    	}
        ContentValues values = new ContentValues();
        values.put("lvid", lvid);
        values.put("sku",sku);
        values.put("drmid",drmId);
        values.put("price",price);
        values.put("currency", currency);
        values.put("purchase_status", purchased);
        return db.insertWithOnConflict("retailbooks", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
    
    /**
     * Returns the sku of the first row for this lvid, or null when there is none.
     */
    public String getSkuByLvid(int lvid) {
        String sku = null;
        Cursor cursor = db.query("retailbooks", new String[] {"sku"}, "lvid=?", 
                new String[] {String.valueOf(lvid)}, null, null, null);
        try {
            if (! cursor.moveToFirst()) {
                return null;
            }
            
            int index = cursor.getColumnIndexOrThrow("sku");
            sku = cursor.getString(index);
            
            return sku;
        }
        finally {
            cursor.close();
        }
    }
    
    /**
     * Looks up by DRM id instead, with the same null-on-miss rule.
     */
    String getSkuByDrmId(String drmId) {
        String sku = null;
        Cursor cursor = db.query("retailbooks", new String[] {"sku"}, "drmid=?", 
                new String[] {drmId}, null, null, null);
        try {
            if (! cursor.moveToFirst()) {
                return null;
            }
            
            int index = cursor.getColumnIndexOrThrow("sku");
            sku = cursor.getString(index);
            
            return sku;
        }
        finally {
            cursor.close();
        }
    }

    /**
     * Returns null when no retail row has the lvid.
     */
    public String getDrmIdByLvid(int lvid) {
        String drmId;
        Cursor cursor = db.query("retailbooks", new String[] {"drmid"}, "lvid=?", 
                new String[] {String.valueOf(lvid)}, null, null, null);
        try {
            if (! cursor.moveToFirst()) {
                return null;
            }
            
            int index = cursor.getColumnIndexOrThrow("drmid");
            drmId = cursor.getString(index);
            
            return drmId;
        }
        finally {
            cursor.close();
        }
    }

    /**
     * Boxed so that an unknown sku can be returned as null rather than 0.
     */
    public Integer getLvidBySku(String sku) {
        Integer lvid;
        Cursor cursor = db.query("retailbooks", new String[] {"lvid"}, "sku=?", 
                new String[] {sku}, null, null, null);
        try {
            if (! cursor.moveToFirst()) {
                return null;
            }
            
            int index = cursor.getColumnIndexOrThrow("lvid");
            lvid = cursor.getInt(index);
            
            return lvid;
        }
        finally {
            cursor.close();
        }
    }

    /**
     * Returns null, not 0.0, when the sku is unknown.
     */
    public Double getPriceBySku(String sku) {
        Double result = null;
        Cursor cursor = db.query("retailbooks", new String[] {"price"}, "sku=?", new String[] {String.valueOf(sku)}, null, null, null);
        try {
            if (! cursor.moveToFirst()) {
                return null;
            }
            
            int index = cursor.getColumnIndexOrThrow("price");
            result = cursor.getDouble(index);
            
            return result;
        }
        finally {
            cursor.close();
        }
    }
    
    /**
     * An unknown sku gives 0. getPurchasedBooks and countPurchasedBooks treat only status 1 as
     * purchased.
     */
    public int getPurchaseStatusBySku(String sku) {
        int result = 0;
        Cursor cursor = db.query("retailbooks", new String[] {"purchase_status"}, "sku=?", 
                new String[] {String.valueOf(sku)}, null, null, null);
        try {
            if (! cursor.moveToFirst()) {
                return 0;
            }
            
            int index = cursor.getColumnIndexOrThrow("purchase_status");
            result = cursor.getInt(index);
            
            return result;
        }
        finally {
            cursor.close();
        }
    }
    
    public String getCurrencyBySku(String sku) {
        String result = null;
        Cursor cursor = db.query("retailbooks", new String[] {"currency"}, "sku=?", 
                new String[] {String.valueOf(sku)}, null, null, null);
        try {
            if (! cursor.moveToFirst()) {
                return null;
            }
            
            int index = cursor.getColumnIndexOrThrow("currency");
            result = cursor.getString(index);
            
            return result;
        }
        finally {
            cursor.close();
        }
    }
    
    /**
     * Returns the number of rows updated; 0 means no retail row has this sku.
     */
    int setLicense(String sku, String license) {
        ContentValues values = new ContentValues();
        values.put("license", license);
        return db.update("retailbooks", values, "sku=?", new String[] {sku});
    }
    
    public String getLicenseBySku(String sku) {
        String result = null;
        Cursor cursor = db.query("retailbooks", new String[] {"license"}, "sku=?", 
                new String[] {String.valueOf(sku)}, null, null, null);
        try {
            if (! cursor.moveToFirst()) {
                return null;
            }
            
            int index = cursor.getColumnIndexOrThrow("license");
            result = cursor.getString(index);
            
            return result;
        }
        finally {
            cursor.close();
        }
    }
    
    /**
     * Same rule as setLicense: returns 0 when no row matches the sku.
     */
    int setLicenseUrl(String sku, String url) {
        ContentValues values = new ContentValues();
        values.put("license_url", url);
        return db.update("retailbooks", values, "sku=?", new String[] {sku});
    }
    
    public String getLicenseUrlBySku(String sku) {
        String result = null;
        Cursor cursor = db.query("retailbooks", new String[] {"license_url"}, "sku=?", 
                new String[] {String.valueOf(sku)}, null, null, null);
        try {
            if (! cursor.moveToFirst()) {
                return null;
            }
            
            int index = cursor.getColumnIndexOrThrow("license_url");
            result = cursor.getString(index);
            
            return result;
        }
        finally {
            cursor.close();
        }
    }
    
    /**
     * Writes coverurl on the retail row, separate from the books table's albumcoverurl.
     */
    int setCoverUrl(String sku, String url) {
        ContentValues values = new ContentValues();
        values.put("coverurl", url);
        return db.update("retailbooks", values, "sku=?", new String[] {sku});
    }
    
    public String getCoverUrlBySku(String sku) {
        String result = null;
        Cursor cursor = db.query("retailbooks", new String[] {"coverurl"}, "sku=?", 
                new String[] {String.valueOf(sku)}, null, null, null);
        try {
            if (! cursor.moveToFirst()) {
                return null;
            }
            
            int index = cursor.getColumnIndexOrThrow("coverurl");
            result = cursor.getString(index);
            
            return result;
        }
        finally {
            cursor.close();
        }
    }
    
    /**
     * Returns only the lvid column of rows with purchase status 1.
     */
    public Cursor getPurchasedBooks() {
        return db.query("retailbooks", new String[] {"lvid"}, "purchase_status=1", null, null, null, null);
    }
    
    public int countPurchasedBooks() {
        // count(*) always yields one row, so getInt(0) is 0 when nothing is purchased.
        Cursor capCursor = db.rawQuery("select count(*) from retailbooks where purchase_status = 1", null);
        capCursor.moveToFirst();
        int numChapters = capCursor.getInt(0);
        capCursor.close();
        return numChapters;
    }
    
    public long insertActivity(BrowseHistoryEntry entry) {
        ContentValues values = new ContentValues();
        // The action is stored as its enum ordinal and read back by index into
        // BrowseAction.values(), so reordering or inserting constants changes the meaning of
        // stored rows.
        values.put("action", entry.getAction().ordinal());
        values.put("time", entry.getTimestamp());
        values.put("object", entry.getSequence());
        values.put("dispname", entry.getTitle());
        values.put("sysname", entry.getAuthor());
        // REPLACE conflict handling: a clash on a unique constraint replaces the old entry.
        return db.insertWithOnConflict("activity", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
    
    public List getRecentActivities(int maxResults) {
        // Newest first, with the limit bound as a parameter.
        Cursor cursor = db.rawQuery("Select * from activity order by time DESC limit ?;", new String[] {String.valueOf(maxResults)});
        cursor.moveToFirst();
        // A negative maxResults makes this ArrayList constructor throw IllegalArgumentException.
        List result = new ArrayList(maxResults);
        while (! cursor.isAfterLast()) {
            BrowseHistoryEntry entry = new BrowseHistoryEntry();
            int actionIndex = cursor.getInt(cursor.getColumnIndexOrThrow("action"));
            entry.setAction(BrowseAction.values()[actionIndex]);
            entry.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("time")));
            entry.setSequence(cursor.getInt(cursor.getColumnIndexOrThrow("object")));
            entry.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("dispname")));
            entry.setAuthor(cursor.getString(cursor.getColumnIndexOrThrow("sysname")));
            result.add(entry);
            // Stops at maxResults even though LIMIT already caps the rows.
            if (result.size() == maxResults) {
                break;
            }
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }
    
    public int clearActivities() {
        // A where clause of 1 matches every row and makes delete return the number removed, which
        // a null clause would not.
        return db.delete("activity", "1", null);
    }

    /**
     * Every alarm: _id, lvid, time (ms after local midnight) and enabled (1 or 0).
     */
    public Cursor getAlarms() {
        return db.query("alarms", new String[] {"_id", "lvid", "time", "enabled"},
                null, null, null, null, null);
    }

    /**
     * Always inserts a new row; the returned row id is what deleteAlarm and updateAlarm take.
     */
    public long setAlarm(int lvid, long time, int status) {
        // Rows are never merged, so two calls with the same lvid and time give two alarms.
        ContentValues values = new ContentValues();
        values.put("lvid", lvid);
        values.put("time", time);
        values.put("enabled", status);
        return db.insert("alarms", null, values);
    }

    public int deleteAlarm(long rowId) {
        // Returns the number of rows removed, 0 when the id is unknown.
        return db.delete("alarms", "_id=?", new String[] {String.valueOf(rowId)});
    }

    /**
     * Overwrites lvid, time and enabled on the row with this id, and returns 0 when the id is
     * unknown.
     */
    public int updateAlarm(long rowId, int lvid, long time, int status) {
        ContentValues values = new ContentValues();
        values.put("lvid", lvid);
        values.put("time", time);
        values.put("enabled", status);
        return db.update("alarms", values, "_id=?", new String[] {String.valueOf(rowId)});
    }

}
