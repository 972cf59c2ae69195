package biz.teltaren.librivox;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;

/**
 * An object that represents and manages information about a particular chapter.  
 *
 */
public class Chapter {
	// book ID - positive, LibriVox book; otherwise, retail book.
	private int mLvid; 
	// chapter ID
	private int mChid; 
	private Context mContext;
	
	public Chapter(int lvid, int chid, Context context){
		mLvid = lvid;
		mChid = chid;
		mContext = context;
	}

	public int lvid(){
		return mLvid;
	}
	
	public int chid(){
		return mChid;
	}
		
	/**
	 * Find the path of the audio file.  If the file is on the device, return the local path.
	 * Otherwise, returns the URL pointing to the file on the remote server.
	 * 
	 * @return the audio file path
	 */
	public Uri audioFile(){
		FileManager fManager = new FileManager(mContext);
		BooksDbAdapter dbHelper = new BooksDbAdapter(mContext);
		dbHelper.open();
		Cursor chapterCursor = dbHelper.fetchChapter(mLvid, mChid);
		if (chapterCursor.getCount() < 1){
			Log.e("LibriVox", "Could not find the chapter entry for chapter " + mChid + " in book " + mLvid );
			chapterCursor.close();
			dbHelper.close();
			return null;
		}
		// A matching row exists here, so the first row is the only one read; any further rows for
		// the same ids are ignored.
		chapterCursor.moveToFirst();
		// Note: downloaded indicates the download process completed.  It may not be the 
		// most reliable indicator that the download exists.  Therefore, we check for the file
		// if we think it is downloaded.  If the file isn't where it is supposed to be, we
		// reset the download indicator in the database.
		boolean isDownloaded = chapterCursor.getInt(chapterCursor.getColumnIndex("downloaded")) == 1;
		Uri result = null;
		if (isDownloaded){
			File f = fManager.getFile(mLvid, mChid);
			// getFile can return null.
			if (f == null){
				Log.e("LibriVox", "Could not retrieve audio file for chapter " + mChid);
				isDownloaded = false;
			} else if (f.exists()){
				result = Uri.fromFile(f);
			} else {
				Log.e("LibriVox", "Audio file " + f.toString() + "could not be found.  Removing from database.");
				// Reset download status.
				dbHelper.updateDownloadStatus(mLvid, mChid, 0L);
				dbHelper.updateFileName(mLvid, mChid, null);
				isDownloaded = false;
			}
		}
		// Reached both when the database flag was 0 and when the flag was 1 but the local file was
		// missing, so a stale flag falls back to streaming.
		if (!isDownloaded) {
			String urlString = chapterCursor.getString(chapterCursor.getColumnIndex("url"));
			// Neither a local file nor a remote URL is available, so the caller gets null just as
			// it does for a missing row.
			if (urlString == null) {
				chapterCursor.close();
				dbHelper.close();
				return null;
			}
			result = Uri.parse(urlString);
		}
		chapterCursor.close();
		dbHelper.close();
		return result;
	}			

	
	/**
	 * Checks whether the database records the audio of this chapter as downloaded.
	 * 
	 * @return true if the chapter is marked as downloaded in the database
	 */
	public boolean isDownloaded(BooksDbAdapter dbHelper){
		// This uses the caller's adapter and closes only the cursor on success, so the caller must
		// have opened it and keeps ownership of closing it.
		Cursor chapterCursor = dbHelper.fetchChapter(mLvid, mChid);
		if (chapterCursor.getCount() < 1){
			Log.e("LibriVox", "Could not find the chapter entry for chapter " + mChid + " in book " + mLvid );
			chapterCursor.close();
			return false;
		}
		chapterCursor.moveToFirst();
		boolean downloaded = chapterCursor.getInt(chapterCursor.getColumnIndex("downloaded")) == 1;
		chapterCursor.close();
		return downloaded;
	}
	
	/**
	 * Finds the book that this chapter belongs to.
	 *  
	 * @return the book for this chapter.
	 */
	public Book book(){
		// Make a book given the ID.
		Book book;
		// Positive ids are LibriVox books looked up directly; zero and negative ids are retail
		// books resolved through their stored retail id.
		if (mLvid > 0) {
			book = new DbBook(mLvid, mContext);
		} else {
			BooksDbAdapter dbHelper = new BooksDbAdapter(mContext);
			dbHelper.open();
			String retailId = dbHelper.getRetailId(mLvid);
			dbHelper.close();
			book = new RetailBook(retailId, mContext);
		}
		return book;
	}
	
	/** 
	 * Find and return the title of the chapter.
	 * 
	 * @return The title of the chapter, the empty string if it could not be found.
	 */
	public String title(){
		String result;
		BooksDbAdapter dbHelper = new BooksDbAdapter(mContext);
		dbHelper.open();
		Cursor chapterCursor = dbHelper.fetchChapter(mLvid, mChid);
		if (chapterCursor.getCount() < 1) {
			Log.e("LibriVox", "Title requested for chapter not found in database");
			chapterCursor.close();
			dbHelper.close();
			return "";
		}
		chapterCursor.moveToFirst();
		// The title column can itself be null, so callers may get null even though a missing row
		// yields the empty string.
		result = chapterCursor.getString(chapterCursor.getColumnIndex("title"));
		chapterCursor.close();
		dbHelper.close();
		return result;
	}

	/**
	 * Tests for equality.
	 * 
	 * @return true if the chapters have the same book and chapter ids, false otherwise.
	 */
	public boolean equals(Chapter chapter){
		// This overloads rather than overrides Object.equals, so hash-based collections and calls
		// through an Object reference do not use it.
		return chapter != null && mLvid == chapter.lvid() && mChid == chapter.chid();
	}

}
