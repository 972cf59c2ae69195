/*
 * Reads one book's row from BookDatabase by its lvid and exposes the columns through the BookBase
 * getters. saveToDatabase is empty, so nothing is written back. One constructor opens its own
 * database through resetCachedStatus, and the other loads from a database the caller has already
 * opened. Reviews are fetched lazily and cleared by onUpdate. needsRefresh is true only when the
 * book is stale and a network is connected or connecting.
 */
package biz.teltaren.librivox.book;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/** Implementation of Book that stores data in the database but not the Internet.
 * 
 *
 */
public class DbBook extends BookBase {

	private int bookId;
	private String title;
	private String reader;
	private String albumCoverUrl;
	private float rating = 0f;
	private String description; 
	private int downloaded;
	/**
	 * Null means not fetched yet. onUpdate sets it back to null so the next getReviews queries
	 * again.
	 */
	private List reviews = null;
	private List genres = null;
	
	public DbBook(int bookId, Context context) {
		this.context = context;
		
		// Negative IDs are refused.
		if (bookId < 0)
			throw new UnsupportedOperationException("Attempting to instantiate a retail book as a DbBook");
		this.bookId = bookId;
		
		resetCachedStatus();
	}

	/**
	 * The caller opens and closes db. This path loads fields but does not call
	 * super.resetCachedStatus.
	 */
	public DbBook(int bookId, Context context, BookDatabase db) {
		this.context = context;

		if (bookId < 0)
			throw new UnsupportedOperationException("Attempting to instantiate a retail book as a DbBook");
		this.bookId = bookId;
		
		load(db);
	}
	
	/**
	 * Reloads the fields first, so the base-class reset that follows sees the fresh row.
	 */
	@Override
	public void resetCachedStatus() {
    	final BookDatabase db = new BookDatabase(context);
    	db.open();    	
    	try {
    		load(db);
    	} finally {
    		db.close();
    	}

    	super.resetCachedStatus();

	}
    
	/**
	 * No matching row throws IllegalArgumentException. The cursor is closed either way.
	 */
	private void load(BookDatabase db) {
    	Cursor cursor = db.getBookByLvid(bookId);
    	try {
    		if (cursor.moveToFirst())
    			populate(cursor);
    		else
    			throw new IllegalArgumentException("Book " + bookId + " not found.");
    	} finally {
    		cursor.close();
    	}
    }

	private void populate(Cursor cursor) {
		bookId = cursor.getInt(cursor.getColumnIndex("lvid"));
		title = cursor.getString(cursor.getColumnIndex("title"));
		setSingleItem(cursor.getString(cursor.getColumnIndex("author")));
		reader = cursor.getString(cursor.getColumnIndex("reader"));
		albumCoverUrl = cursor.getString(cursor.getColumnIndex("albumcoverurl"));
		rating = cursor.getFloat(cursor.getColumnIndex("rating"));
		description = cursor.getString(cursor.getColumnIndex("description"));
		// The lastupdate column is read as epoch milliseconds.
		lastUpdated = new Date(cursor.getLong(cursor.getColumnIndex("lastupdate")));
		downloaded = cursor.getInt(cursor.getColumnIndex("downloaded"));
		
		final String genreJson = cursor.getString(cursor.getColumnIndexOrThrow("genre"));
		// A null genre column leaves genres as it was. A JSON error is logged, and if it happens
		// inside the loop it leaves a partly filled list.
		if (genreJson != null) {
			try {
				final JSONArray arr = new JSONArray(genreJson);
				genres = new ArrayList(arr.length());
				for (int i = 0; i < arr.length(); i++)
					genres.add(arr.getString(i));
			} catch (JSONException e) {
				Log.e("LibriVox", "Unable to parse genres from DB", e);
			}
		}
	}
	
	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getReader() {
		return reader;
	}

	@Override
	public String getSourceId() {
		return String.valueOf(bookId);
	}

	@Override
	public int getLibrivoxId() {
		return bookId;
	}

	@Override
	public String getCoverUrl() {
		return albumCoverUrl;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void saveToDatabase(BookDatabase db) {
	}

	@Override
	public void onUpdate() {
		reviews = null;
	}

	@Override
	public int getSectionCount() {
		return 1;
	}

	@Override
	public String getUrlName() {
		return "";
	}

	@Override
	public List getReviews() {
		// Opens its own database connection just for this query and closes it in finally.
		if (reviews == null) {
			BookDatabase db = new BookDatabase(context);
			db.open();
			try {
				reviews = db.getReviewsForBook(bookId);
			} finally {
				db.close();
			}
		}

		return reviews;
	}

	@Override
	public float getRating() {
		return rating;
	}
	
	@Override
	public boolean isFavorite() {
		return true;
	}

	@Override
	public int getDuration() {
		// Returns the downloaded column value.
		return downloaded;
	}
	@Override
	public boolean isCompleted() {
		return true;
	}

	@Override
	public List getRelatedBooks() {
		// Returns the genre names parsed from the row.
		return genres;
	}

	@Override
	boolean needsRefresh() {
		boolean stale = false;
		
		// The assignment stores isStale. The network is checked only when that is true, so a stale
		// book offline reports false.
		if (stale = isStale()) {
			final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo ni = cm.getActiveNetworkInfo();
			stale = ni != null && ni.isConnectedOrConnecting();
		}
		
		return stale;
	}

}
