/*
 * Represents one chapter of a book, identified by a book ID and a chapter ID, and reads its row
 * from BookDatabase the first time most getters are called. The row is then cached until
 * invalidate clears the loaded flag, and the next getter reads it again. getUri does not use that
 * cache: it prefers a local file from ChapterFileManager and otherwise asks the database for the
 * chapter URL. equals and hashCode depend only on the two IDs.
 */
package biz.teltaren.librivox.book;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import biz.teltaren.librivox.ChapterFileManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Chapter {
	private int chapterId;
	private int bookId;
	private String altUrl = null;
	private long start = 0L;
	private Integer volume;
	private String url;
	private boolean downloaded;
	private long duration = 0L;
	private String title = null;
	private String author = null;
	/**
	 * Set to true only after loadFromDatabase reads a row. Because of that, a call that throws
	 * leaves it false and the next getter tries again.
	 */
	private boolean loaded = false;
	private Context context;
	
	

	/**
	 * A zero book or chapter ID is rejected with UnsupportedOperationException. Negative IDs are
	 * accepted.
	 */
	public Chapter(int bookId, int chapterId, Context context) {
		if (bookId == 0)
			throw new UnsupportedOperationException("Creating chapter with illegal book ID 0");
		if (chapterId == 0)
			throw new UnsupportedOperationException("Creating chapter with illegal chapter ID 0");
			
		this.bookId = bookId;
		this.chapterId = chapterId;		
		this.context = context;
	}



	public int getBookId() {
		return bookId;
	}



	public int getChapterId() { 
		return chapterId;
	}

	/**
	 * Returns the local file if one exists, then the database URL, and null if there is neither.
	 */
	public Uri getUri() {
		ChapterFileManager cfm = new ChapterFileManager(context);
		File file = cfm.getChapterFile(bookId, chapterId);
		if (file != null)
			return Uri.fromFile(file);
		
		// A new database connection is opened on each call and closed in finally, even when the
		// method returns early.
		BookDatabase db = new BookDatabase(context);
		db.open();
		try {
			String urlString = db.getChapterUrl(bookId, chapterId);
			if (urlString != null)
				return Uri.parse(urlString);
			
			return null;
		} finally {
			db.close();
		}
	}

	public Uri getAltUri() {
		loadFromDatabase();
		return altUrl == null ? null : Uri.parse(altUrl);
	}
	/**
	 * A malformed alternate URL is logged as a warning and gives null rather than an exception.
	 */
	public URL getAltUrl() {
		loadFromDatabase();
		URL url = null;
		if (altUrl != null) {
			try {
				url = new URL(altUrl);
			} catch (MalformedURLException e) {
				Log.w("LibriVox", "Malformed URL: " + altUrl, e);
			}	
		}
		return url;
	}
	
	
	public URL getUrl() {
		loadFromDatabase();
		try {
			return url == null ? null : new URL(decodeUrl(url));
		} catch (MalformedURLException e) {
			Log.e("LibriVox", "Unable to parse URL " + url, e);
			return null;
		}
	}
	/**
	 * URL-decodes the string as UTF-8, then puts a slash after every "/MP3AudioStore1", so
	 * "/MP3AudioStore1abc" becomes "/MP3AudioStore1/abc".
	 */
	private String decodeUrl(String url) {
		try {
			url = URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("LibriVox", "Don't know UTF-8");
		}
		
		return url.replaceAll("/MP3AudioStore1", "/MP3AudioStore1/");
	}
	

	public boolean isDownloaded() {
		loadFromDatabase();
		return downloaded;
	}



	public BookBase getBook() {
		return BookBase.forId(bookId, context);
	}
	
	
	

	public String getTitle() {
		loadFromDatabase();
		return title;
	}

	public long getStart() {
		loadFromDatabase();
		return start;
	}
	
	public long getDuration() {
		loadFromDatabase();
		return duration;
	}

	public int getVolume() {
		loadFromDatabase();
		// A null vol column gives -250.
		return volume == null ? -250 : volume.intValue();
	}

	/**
	 * Instructs the Chapter that any cached data is invalid. 
	 * Returns this to facilitate chaining.
	 */
	public Chapter invalidate() {
		loaded = false;
		return this;
	}
	
	
	/**
	 * Returns at once while the cached row is still valid. A missing row throws before the loaded
	 * flag is set.
	 */
	private void loadFromDatabase() {
		if (loaded)
			return;

		final BookDatabase db = new BookDatabase(context);
		db.open();

		Cursor cursor = db.getChapter(bookId, chapterId);
		try {
			if (cursor.getCount() < 1)
				throw new UnsupportedOperationException("Chapter " + chapterId + " of book " + bookId + 
						" not found in database");

			cursor.moveToFirst();
			title = cursor.getString(cursor.getColumnIndex("title"));
			
			int columnIndex = cursor.getColumnIndexOrThrow("author");
			// For these nullable columns a null value leaves the field as it was, so author,
			// start, volume, url and altUrl keep earlier values after invalidate.
			if (!cursor.isNull(columnIndex))
				author = cursor.getString(columnIndex);
			
			columnIndex = cursor.getColumnIndexOrThrow("strt");
			if (!cursor.isNull(columnIndex))
				start = cursor.getLong(columnIndex);
			
			// Counts as downloaded only when the column holds exactly 1.
			downloaded = cursor.getInt(cursor.getColumnIndex("downloaded")) == 1;
			
			String timeStr = cursor.getString(cursor.getColumnIndex("duration"));
			if (timeStr != null) {
				// Parsing in GMT makes the epoch milliseconds equal the elapsed time. For example,
				// "1:02:03" gives 3,723,000 ms. If neither "H:m:s" nor "m:s" matches, duration
				// becomes 0 from Date(0).
				SimpleDateFormat sdf = new SimpleDateFormat("H:m:s", Locale.US);
				sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
				
				Date time = new Date(0);
				try {
					time = sdf.parse(timeStr);
				} catch (ParseException e) {
					sdf = new SimpleDateFormat("m:s", Locale.US);
					sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
					try {
						time = sdf.parse(timeStr);
					} catch (ParseException ee) {
						Log.e("LibriVox", "Couldn't parse time: " + timeStr);
					}
				}
				
				// Becomes 0 when both formats fail, because time keeps Date(0).
				duration = time.getTime();
			}
			
            columnIndex = cursor.getColumnIndexOrThrow("vol");
            if (!cursor.isNull(columnIndex))
            	volume = cursor.getInt(columnIndex);
            
            columnIndex = cursor.getColumnIndex("url");
            if (!cursor.isNull(columnIndex))
            	url = cursor.getString(columnIndex);
            
            columnIndex = cursor.getColumnIndexOrThrow("alt");
            if (!cursor.isNull(columnIndex))
            	altUrl = cursor.getString(columnIndex);		
            
            
		} finally {
			cursor.close();
			db.close();
		}
		
		loaded = true;
	}



	@Override
	public boolean equals(Object obj) {
		boolean isEqual = false;
		if (obj instanceof Chapter) {
			Chapter other = (Chapter) obj;
			// Compares only the IDs, so two instances with different cached data are still equal.
			isEqual = this.bookId == other.getBookId() && this.chapterId == other.getChapterId();
		}
		return isEqual;
	}



	@Override
	public int hashCode() {
        // For example, book 2 and chapter 5 hash to 2 * 31 + 5 = 67.
        return bookId * 31 + chapterId;
	}
	
	@Override
	public String toString() {
		// Shows a null title when no getter has loaded the row yet.
		return "Chapter " + chapterId + " of book " + bookId + " ( " + title + " )";
	}
}
