/*
 * Represents a named collection of books stored in a BookDatabase, and keeps changes both in that
 * database and in a background post through SaveBookListTask. Instances come from a cursor row, a
 * key lookup, or a fresh UUID key, and readFromCursor refuses rows with a deleted_at value. The
 * special lists whose flags are 1 or 2 are found or created by flag, and getQuery maps flags 0, 1
 * and 2 to different catalog requests. When persist, recordItemUpdate or recordItemState moves the
 * stored change time, the new time is copied into lastUpdate and a post is scheduled. deleteList
 * marks the object deleted before posting and removing the row.
 */
package biz.teltaren.librivox.book;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import biz.teltaren.catalogbase.CatalogApplication;
import biz.teltaren.catalogbase.CatalogEntry;
import biz.teltaren.catalogbase.CatalogRequest;
import biz.teltaren.librivox.LibriVoxApplication;
import biz.teltaren.librivox.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Model class for a book list, which is a named collection of books.
 * A booklist may be special (starred or recent) or it may be ordinary.
 */
public class BookList extends CatalogEntry {
    private String title;
    private String creator;
    private boolean published;
    private int flags;
    /**
     * Change time last taken from the database; persist compares it with the returned value to
     * decide whether to post.
     */
    private long lastUpdate;
    private String key;
    /**
     * Set by markDeleted or deleteList; persist then refuses to save, and writeToDb deletes the
     * row instead of writing it.
     */
    private boolean deleted = false;
    /**
     * True for lists read from a database row or made by the no-argument constructor; isOffline
     * returns it, and getDescription uses it to choose between the shared strings and the creator.
     */
    private boolean saved;
    
    /**
     * A fresh list with a random UUID key, counted as saved although no row is written here; title
     * and creator stay null until set.
     */
    public BookList() {
        key = UUID.randomUUID().toString();
        saved = true;
    }
    
    public BookList(Cursor c) {
        readFromCursor(c);
    }
    
    /**
     * Loads the row for key and closes the cursor even when it throws; a missing row and a row
     * with deleted_at set both end in IllegalArgumentException.
     */
    public BookList(BookDatabase db, String key) {
        Cursor cursor = db.getListByKey(key);
        try {
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                throw new IllegalArgumentException("Booklist " + key + " not found");
            }
            readFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    
    /**
     * Holds only a key and has saved false, so getDescription returns the creator, which stays
     * null unless set.
     */
    public BookList(String key) {
        this.key = key;
        saved = false;
    }

    /**
     * Returns the first row whose flags match type, or null when there is none; a matching row
     * marked deleted makes readFromCursor throw instead.
     */
    public static BookList findSpecial(BookDatabase db, int type) {
        Cursor cursor = db.getListsByFlags(type);
        try {
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                return null;
            }
            return new BookList(cursor);
        } finally {
            cursor.close();
        }        
    }
    
    /**
     * When no list of this type exists, writes one under a new UUID key, named from getSpecialName
     * and with the display name preference as creator, then reads it back. A type other than 1 or
     * 2 throws in getSpecialName before anything is written.
     */
    public static BookList getOrCreateSpecial(Context context, BookDatabase db, int type) {
        BookList result = findSpecial(db, type);
        if (result == null) {
            String key = UUID.randomUUID().toString();
            db.updateListIfChanged(key, getSpecialName(context, type), BookList.getDisplayName(context), false, type);
            result = new BookList(db, key);
        }
        return result;
    }
    
    /**
     * Returns null both when no row has this key and when the row is marked deleted, since both
     * cases throw IllegalArgumentException in the constructor.
     */
    public static BookList findByKey(BookDatabase db, String key) {
        BookList result = null;
        try {
            result = new BookList(db, key);
        } catch (IllegalArgumentException ex) {
            // not found
        }
        return result;
    }
    
    private void readFromCursor(Cursor from) {
        // The deleted_at check comes before any field is set, so no field is read from a deleted
        // row.
        if (!from.isNull(from.getColumnIndexOrThrow("deleted_at"))) {
            throw new IllegalArgumentException ("Can't instantiate deleted list "
                    + from.getString(from.getColumnIndexOrThrow("key")) + ".");
        }
        key = from.getString(from.getColumnIndexOrThrow("key"));
        title = from.getString(from.getColumnIndexOrThrow("name"));
        creator = from.getString(from.getColumnIndexOrThrow("creator"));
        // Any positive pub value counts as published; zero or a negative value does not.
        published = from.getInt(from.getColumnIndexOrThrow("pub")) > 0;
        lastUpdate = from.getLong(from.getColumnIndexOrThrow("lastupdate"));
        flags = from.getInt(from.getColumnIndexOrThrow("flags"));
        saved = true;
    }
    
    /**
     * Builds a separate list with its own random key whose title is the name_copy string formatted
     * with this title; creator, flags and the other fields stay at their defaults.
     */
    @Override
    public CatalogEntry getParent() {
        BookList result = new BookList();
        result.title = LibriVoxApplication.getInstance().getResources().getString(R.string.name_copy, title);
        return result;
    }


    /**
     * The cursor is closed before returning; the list is sized to the row count before reading.
     */
    public static List listByType(BookDatabase db, int flags) {
        // Rows come from getRecentLists filtered by flags and each row becomes a BookList, so a
        // deleted row in the cursor makes this method throw.
        Cursor cursor = db.getRecentLists(flags);
        try {
            List library = new ArrayList(cursor.getCount());        
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                library.add(new BookList(cursor));
                cursor.moveToNext();
            }
            return library;
        } finally {
            cursor.close();
        }
    }

    @Override
    public String getId() {
        return key;
    }
    
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getName() {
        return title;
    }
    
    /**
     * Stores the given value as the title, not the key; getId still returns the key.
     */
    @Override
    public void setId(String name) {
        this.title = name;
    }

    @Override
    public String getDescription() {
        String result;
        // Example: a saved, published list shows the shared string, a saved unpublished one shows
        // the not_shared string, and a list made with BookList(String) shows its creator.
        if (isOffline()) {
            if (isFavorite()) {
                result = LibriVoxApplication.getInstance().getString(R.string.shared);
            } else {
                result = LibriVoxApplication.getInstance().getString(R.string.not_shared);
            }
        } else {
            result = creator;
        }
        return result;
    }
    
    public void setCreator(String creator) {
        this.creator = creator;
    }

    /**
     * Get books on this list, managing database access.
     * See {@link #listItems(BookDatabase, Context)} for use with an open database.
     */
    public List getItems(Context context) {
        // Opens and closes its own BookDatabase around listItems, so the database is closed again
        // before the caller gets the list.
        BookDatabase db = new BookDatabase(context);
        db.open();
        try {
          return listItems(db, context);
        } finally {
          db.close();
        }
    }    
    
    /**
     * Needs an already open database; the books come from BookBase.fromCursor over the rows linked
     * to this key.
     */
    public List listItems(BookDatabase db, Context context) {
        return BookBase.fromCursor(
                  db.getBooksInList(key), context, db);
    }
    
    @Override
    public boolean isFavorite() {
        return published;
    }

    @Override
    public void setFavorite(boolean favorite) {
        this.published = favorite;
    }

    @Override
    public boolean isOffline() {
        return saved;
    }
    
    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
    
    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
    
    /**
     * Add book to list and, if the change date moved, post the list in the background.
     */
    public void recordItemUpdate(BookDatabase db, BookBase book) {
        // Mutable books are written to the database before the link to this list is added.
        if (book instanceof MutableBook) {
            book.saveToDatabase(db);
        }
        Long timestamp = db.addBookToList(getId(), book.getLibrivoxId());
        // A null timestamp leaves lastUpdate as it was and schedules no post.
        if (timestamp != null) {
            lastUpdate = timestamp;
            saveInBackground(LibriVoxApplication.getInstance());
        }
    }

    /**
     * Remove book from list and, if the change date moved, post the list in the background.
     */
    public void recordItemState(BookDatabase db, BookBase book) {
        // Follows the same rule as recordItemUpdate: only a non-null timestamp from the removal
        // updates lastUpdate and schedules a post.
        Long timestamp = db.removeBookFromList(getId(), book.getLibrivoxId());
        if (timestamp != null) {
            lastUpdate = timestamp;
            saveInBackground(LibriVoxApplication.getInstance());
        }
    }

    @Override
    public void setBooks(List books) {
        // Uses its own connection from the application instance and, unlike recordItemUpdate,
        // schedules no post.
        BookDatabase db = new BookDatabase(LibriVoxApplication.getInstance());
        db.open();
        try {
            saveItemsTo(db, books);
        } finally {
            db.close();
        }
    }

    public void saveItemsTo(BookDatabase db, List books) {
        db.setListBooks(key, books);
    }
   
    public void markDeleted() {
        deleted = true;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Saves this list to the database.
     */
    @Override
    public void refresh() {
        // persist may throw UnsupportedOperationException for a deleted list or a failed write;
        // the database is closed either way.
        CatalogApplication context = CatalogApplication.getInstance();

        BookDatabase db = new BookDatabase(context);
        db.open();
        try {
            persist(context, db);
        } finally {
            db.close();
        }
    }
    
    @Override
    public void clear() {
        // Deletes through deleteList with its own connection, so the background post is scheduled
        // before the row is removed.
        CatalogApplication context = LibriVoxApplication.getInstance();

        BookDatabase db = new BookDatabase(context);
        db.open();
        try {
          deleteList(context, db);
        } finally {
            db.close();
        }
    }

    @Override
    public CatalogRequest getQuery() {
        CatalogRequest r;
        // Example: flags 0 gives request type 12 carrying the name as subtype and the key as
        // machine type; flags 1 and 2 give types 0 and 1 with no further fields; any other value
        // throws.
        switch (getFlags()) {
        case 0:
            r = new CatalogRequest(12)
                .setSubtype(getName()).setMachineType(getId());
            break;
            
        case 1:
            r = new CatalogRequest(0);
            break;
            
        case 2:
            r = new CatalogRequest(1);
            break;
            
        default:
            throw new RuntimeException(
                "Unexpected book list type " + getFlags());            
        }
        
        return r;
    }

    public void persist(Context context, BookDatabase db) {
      // Checked before any database call, so this method never writes a row for a deleted list.
      if (deleted) {
        throw new UnsupportedOperationException("Saving a deleted booklist");
      }
      Long timestamp = db.updateListIfChanged(key, title, creator,
          published, flags);
      // A null timestamp is an error here, while writeToDb only logs it.
      if (timestamp == null) {
        throw new UnsupportedOperationException("Unable to save booklist.  Is the name null?");
      }
      // Example: with lastUpdate 100, a returned 100 posts nothing, while a returned 150 sets
      // lastUpdate to 150 and posts. The Long is unboxed for the comparison.
      if (lastUpdate != timestamp) {
        lastUpdate = timestamp;
        saveInBackground(context);
      }
    }

    /**
     * Write what we have in memory to db, or delete the list there if it
     * was marked deleted. Does not change lastUpdate.
     */
    public void writeToDb(BookDatabase db) {
        // Unlike persist, this writes the stored lastUpdate unchanged and never schedules a post.
        if (deleted) {
            db.deleteList(key);
        } else {
            Long timestamp = db.writeList(key, title, creator,
                    published, flags,
                    this.lastUpdate);
            if (timestamp == null) {
                Log.e("LibriVox", "Unable to save booklist.  Is the name null?");
            }
        }
    }
    
    private void saveInBackground(Context context) {
        // Each call starts a new task that holds this same object, not a copy, so field changes
        // made before the task runs are what it sees.
        SaveBookListTask task = new SaveBookListTask(this, context);
        task.execute();   
    }

    public void deleteList(Context context, BookDatabase db) {
        // The flag is set before the task is created so the background post sees the list as
        // deleted; the row is removed only after the post is scheduled.
        deleted = true;        
        saveInBackground(context);
        db.deleteList(key);
    }

    /**
     * Only flags 1 and 2 have names; any other value throws UnsupportedOperationException.
     */
    private static String getSpecialName(Context context, int flags) {
        Resources resources = context.getResources();
        String result;
        switch (flags) {
        case 1:
            result = resources.getString(R.string.starred);
            break;
        case 2:
            result = resources.getString(R.string.recent);
            break;
        default:
            throw new UnsupportedOperationException("Unknown type " + flags);
        }
        return result;
    }
    
    
    private static String getDisplayName(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // If the preference is not set, the creator becomes an empty string.
        return prefs.getString("biz.teltaren.librivox.displayname", "");
    }


    @Override
    public boolean equals(Object o) {
        // Compares published, lastUpdate, flags, key, title and creator; saved and deleted play no
        // part, and a null title or creator matches only null.
        boolean result;
        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            BookList bookList = (BookList) o;
            if (this.published != bookList.published) {
                result = false;
            } else if (this.lastUpdate != bookList.lastUpdate) {
                result = false;
            } else if (this.flags != bookList.flags) {
                result = false;
            } else if (!this.key.equals(bookList.key)) {
                result = false;
            } else {
                result = this.title != null ? this.title.equals(bookList.title) : bookList.title == null;
                if (result) {
                    result = this.creator != null ? this.creator.equals(bookList.creator) : bookList.creator == null;
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Mixes the same six fields as equals. The long lastUpdate is folded by XOR of its high
        // and low halves: 4294967297 has high half 1 and low half 1, so it adds 0.
        int h = this.key.hashCode();
        h = h * 31 + (this.title != null ? this.title.hashCode() : 0);
        h = h * 31 + (this.creator != null ? this.creator.hashCode() : 0);
        h = h * 31 + (this.published ? 1 : 0);
        h = h * 31 + (int) (this.lastUpdate ^ (this.lastUpdate >>> 32));
        h = h * 31 + this.flags;
        return h;
    }

    @Override
    public String toString() {
        // A null title or creator prints as the word null.
        return this.title + " by " + this.creator + " (" + this.key + ")";
    }
}
