/*
 * Holds a book's data given through setters and writes it to BookDatabase in saveToDatabase. That
 * writes the book row, rating, description, cover URL, reviews and, for a book that has none yet,
 * its chapters. The author field is returned by getCoverUrl and saved as the album cover URL. The
 * download state comes from the book's row, read either once on first use or again through
 * resetCachedStatus.
 */
package biz.teltaren.librivox.book;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.io.Serializable;
import java.util.List;

/** Implementation of Book that can save itself to the local database.
 * 
 *
 */
public class MutableBook extends AbstractBook implements Serializable {
	private static final long serialVersionUID = 1L;
	private int bookId = 0;
	private String title;
	private String author; // used as the cover url.
	private String url = null;
	private int volume = -1;
	private float rating = 0f;
	private String description;
	private String reader;
	private List chapters3;
	private List reviews;
	private List genres;
	
	private boolean loadedState = false;
	/**
	 * Set to true once a row for bookId has been found. A later lookup that finds none leaves it
	 * unchanged.
	 */
	private boolean rowExists = false;
	private int downloaded = 0;
	
	
	public MutableBook(Context context) {
		this.context = context;
	}
	
	@Override
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	@Override 
	public String getCoverUrl() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	
	@Override
	public int getLibrivoxId() {
		return bookId;
	}
	public void setId(int id) {
		this.bookId = id;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setVolume(int volume) {
		this.volume = volume;
	}
	
	@Override
	public float getRating() {
		return rating;
	}
	
	@Override
	public boolean isFavorite() {
		return true;
	}
	
	public void setRating(float rating) {
		this.rating = rating;
	}
	
	@Override
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	@Override
	public String getReader() {
		return reader;
	}

	@Override
	public String getSourceId() {
		return String.valueOf(bookId);
	}

	public void setReader(String reader) {
		this.reader = reader;
	}

	
	@Override
	public int getChapterCount() {
		// setChapters must have been called first, because the list is dereferenced directly.
		return chapters3.size();
	}
	public void setChapters(List chapters) {
		this.chapters3 = chapters;
	}
	
	@Override
	public List getReviews() {
		return reviews;
	}
	public void setReviews(List reviews) {
		this.reviews = reviews;
	}

	@Override
	public List getRelatedBooks() {
		return genres;
	}
	public void setGenres(List genres) {
		this.genres = genres;
	}

	@Override
	public void saveToDatabase(BookDatabase db) {
		// The row is inserted first and the update calls follow. An empty or null description is
		// skipped, so it never overwrites a stored one.
		db.insertBookWithGenres(title, getAuthorNames(), reader, bookId, rating, description, genres);
		db.updateBookRating(bookId, rating);
		if (description != null && !"".equals(description))
			db.updateBookDescription(bookId, description);
		db.updateBookAlbumCoverUrl(bookId, author);
		// A non-null reviews list replaces every stored review for the book, keeping the reader's
		// votes. A null list leaves the stored reviews untouched.
		if (reviews != null) {
			// Stored reviews are read before the delete so that keepVote can copy each existing
			// vote onto the new review.
			List stored = db.getReviewsForBook(bookId);
			db.deleteReviewsForBook(bookId);
			for (Object obj : reviews)
				db.insertReview(((Review) obj).keepVote(stored));
			
		}
		
		// Chapters are only inserted when none exist yet for this book
		if (chapters3 != null && !chapters3.isEmpty()) {
			// Skipped when the book already has chapters, so saving twice never duplicates rows.
			long existingCount = db.countChapters(bookId);
			if (existingCount == 0) {
				// Uses the shared static database. The transaction is marked successful only after
				// every row is inserted, and it is ended in finally either way.
				BookDatabase.db.beginTransaction();
				try {
					DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(BookDatabase.db, "chapter");
					int lvidIndex = helper.getColumnIndex("lvid");
					int chidIndex = helper.getColumnIndex("chid");
					int titleIndex = helper.getColumnIndex("title");
					int authorIndex = helper.getColumnIndex("author");
					int urlIndex = helper.getColumnIndex("url");
					int readerIndex = helper.getColumnIndex("reader");
					int durationIndex = helper.getColumnIndex("duration");
					int strtIndex = helper.getColumnIndex("strt");
					int volIndex = helper.getColumnIndex("vol");
					int altIndex = helper.getColumnIndex("alt");
					
					// Chapter IDs are numbered from 1 in list order, so a three-chapter list gets
					// 1, 2 and 3 whatever each Chapter2 holds.
					int i = 1;
					for (Object obj : chapters3) {
						Chapter2 chapter = (Chapter2) obj;
						helper.prepareForInsert();
						// vol is bound only when the volume is non-null. Otherwise no value is
						// bound for it.
						Integer volume = chapter.getVolume();
						if (volume != null)
							helper.bind(volIndex, volume.intValue());
						helper.bind(lvidIndex, bookId);
						helper.bind(chidIndex, i++);
						helper.bind(titleIndex, chapter.getTitle());
						helper.bind(authorIndex, chapter.getAuthor());
						helper.bind(urlIndex, chapter.getUrl());
						helper.bind(durationIndex, chapter.getDuration());
						helper.bind(readerIndex, chapter.getReader());
						helper.bind(strtIndex, chapter.getStart());
						helper.bind(altIndex, chapter.getAlt());
						helper.execute();
					}
					helper.close();
					BookDatabase.db.setTransactionSuccessful();
				} finally {
					BookDatabase.db.endTransaction();
				}
			}		
		}

	}
	
	@Override
	public int getSectionCount() {
		return 1;
	}

	@Override
	public void resetCachedStatus() {
		// Rereads the download state before the base-class reset.
		loadDownloadState();
		super.resetCachedStatus();
	}
	
	/**
	 * Opens its own connection. With no row, downloaded and rowExists keep their values, but
	 * loadedState still becomes true, so later getters do not query again.
	 */
	private void loadDownloadState() {
		final BookDatabase db = new BookDatabase(context);
		db.open();
		Cursor cursor = db.getBookByLvid(bookId);
		try {
			if (cursor.getCount() > 0) {
				rowExists = true;
				cursor.moveToFirst();
				downloaded = cursor.getInt(cursor.getColumnIndex("downloaded"));
			}
		} finally {
			cursor.close();
			db.close();
		}
		
		loadedState = true;
	}

	private void ensureDownloadState() {
		if (!loadedState)
			loadDownloadState();
	}

	@Override
	public int getDuration() {
		ensureDownloadState();
		return downloaded;
	}
	
	@Override
	public boolean isCompleted() {
		ensureDownloadState();
		// True when a row for this book was found in the database.
		return rowExists;
	}

	@Override
	boolean needsRefresh() {
		// Never requests a refresh.
		return false;
	}

	@Override
	public String getUrlName() {
		return "";
	}

	@Override
	public String toString() {
		return bookId + ": " + title + " by " + chapters;
	}
	
	
}
