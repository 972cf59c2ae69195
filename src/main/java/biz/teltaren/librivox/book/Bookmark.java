/*
 * Holds one saved playback position: a name, and a chapter and a position within it, tied to a
 * list id and a database row id. A bookmark is read from a cursor row or built unsaved from its
 * name, chapter and position. create inserts it once under a given list id and records the new row
 * id, after which save updates that row. Both writes run validate first and open and close their
 * own BookDatabase. Fields start at -1 so that validate and the id checks can tell unset values
 * apart.
 */
package biz.teltaren.librivox.book;

import android.content.Context;
import android.database.Cursor;

/**
 * Model class for a bookmark
 */
public class Bookmark {
    /**
     * Row id; it stays -1 until create stores a positive id, and create and save use its sign to
     * tell a new bookmark from a saved one.
     */
    private long id = -1;
    private int listId = -1;
    private int chapter = -1;
    private long position = -1;
    private String bookmarkName;

    /**
     * Reads the five columns by name; getColumnIndexOrThrow throws if any of them is missing from
     * the cursor.
     */
    public Bookmark(Cursor from) {
        id = from.getLong(from.getColumnIndexOrThrow("_id"));
        listId = from.getInt(from.getColumnIndexOrThrow("lvid"));
        chapter = from.getInt(from.getColumnIndexOrThrow("chid"));
        bookmarkName = from.getString(from.getColumnIndexOrThrow("bmname"));
        position = from.getLong(from.getColumnIndexOrThrow("position"));
    }

    /**
     * Create a new, unsaved bookmark
     */
    public Bookmark(String bookmarkName, int chapter, long position) {
        // Only zero is rejected here; a negative chapter passes and is caught later by validate.
        if (chapter == 0) {
            throw new UnsupportedOperationException("Creating bookmark for illegal chapter 0");
        }
        this.bookmarkName = bookmarkName;
        this.position = position;
        this.chapter = chapter;
    }

    /**
     * Passes 1 to getRecentBookmarks and turns the first row into a Bookmark, or returns null when
     * the cursor is empty.
     */
    public static Bookmark findFirst(BookDatabase db) {
        Cursor c = db.getRecentBookmarks(1);
        try {
            c.moveToFirst();
            if (c.isAfterLast()) {
                return null;
            }        
            return new Bookmark (c);
        } finally {
            c.close();
        }
    }

    public long getId() {
        return id;
    }

    public int getListId() {
        return listId;
    }

    public int getChapter() {
        return chapter;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public String getBookmarkName() {
        return bookmarkName;
    }

    public void setBookmarkName(String bookmarkName) {
        this.bookmarkName = bookmarkName;
    }

    /**
     * Create this bookmark.
     * 
     * @return true if successful
     */
    boolean create(Context context, int listId) {
        // Validation comes before the id check, so an invalid bookmark throws about its fields
        // even if it was already created.
        validate();
        if (id > 0) {
            throw new UnsupportedOperationException("Cannot call create on an existing bookmark");
        }
        // The list id is set before the insert and is kept even if the insert fails.
        this.listId = listId;
        BookDatabase db = new BookDatabase(context);
        db.open();
        try {
            id = db.insertBookmark(this.listId, chapter, position, bookmarkName);
            // A non-positive id counts as failure and leaves the bookmark open to another create
            // call.
            return id > 0;
        } finally {
            db.close();
        }        
    }
    
    /**
     * Update this bookmark
     */
    boolean save(Context context) {
        validate();
        // Only bookmarks with a positive id, given by create or read from a cursor row, can be
        // updated.
        if (id < 1) {
            throw new UnsupportedOperationException("Cannot call save on a new bookmark.");
        }
        
        BookDatabase db = new BookDatabase(context);
        db.open();
        try {
            return db.updateBookmark(id, chapter, position, bookmarkName);
        } finally {
            db.close();
        }            
    }
    
    /**
     * Example: chapter 3, position 0 and a non-null name pass; chapter 0, position -1 or a null
     * name each throw.
     */
    private void validate() {
        if (chapter < 1) {
            throw new UnsupportedOperationException("Cannot save bookmark without setting chapter.");
        }
        if (position < 0) {
            throw new UnsupportedOperationException("Cannot save bookmark without setting position.");
        }
        if (bookmarkName == null) {
            throw new UnsupportedOperationException("Cannot save bookmark without setting name");
        }
    }
    
    @Override
    public boolean equals(Object o) {
        boolean result;
        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            Bookmark bookmark = (Bookmark) o;
            // The id takes part in equality, so once create assigns an id, a bookmark compares
            // unequal to a copy of its earlier state.
            if (this.id != bookmark.id) {
                result = false;
            } else if (this.listId != bookmark.listId) {
                result = false;
            } else if (this.chapter != bookmark.chapter) {
                result = false;
            } else if (this.position != bookmark.position) {
                result = false;
            } else {
                result = this.bookmarkName != null ? this.bookmarkName.equals(bookmark.bookmarkName) : bookmark.bookmarkName == null;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        int result = (int) (this.id ^ (this.id >>> 32));
        result = result * 31 + this.listId;
        result = result * 31 + this.chapter;
        result = result * 31 + (int) (this.position ^ (this.position >>> 32));
        result = result * 31 + (this.bookmarkName != null ? this.bookmarkName.hashCode() : 0);
        return result;
    }
}
