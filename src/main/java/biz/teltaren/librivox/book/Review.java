/*
 * Holds one review of a book: its title, rating, text, date, author, reviewer and a sort order.
 * The review is linked to its book either by numeric id or by a retail sku that resolveBookId maps
 * to an id through the database. keepVote carries a stored sort order onto a freshly received
 * review with the same title, and toHolder wraps the review with that order as its position. save
 * writes the review through a database opened on the application context.
 */
package biz.teltaren.librivox.book;

import android.content.Context;

import biz.teltaren.librivox.LibriVoxApplication;

import java.util.Date;
import java.util.List;

public class Review {
	private String title;
	private float rating;
	private String text;
	private Date date;
	private String author;
	private String reviewer;
	/**
	 * Zero means no id is set yet, and resolveBookId then falls back to the sku.
	 */
	private long bookId = 0;
	private String bookRetailId = null;
	private int sortOrder = 0;

	public Review() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public float getRating() {
		return rating;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getReviewer() {
		return reviewer;
	}

	public void setReviewer(String source) {
		this.reviewer = source;
	}

	public void setBookRetailId(String sku) {
		bookRetailId = sku;
	}

	/**
	 * Returns this review so the call can be chained.
	 */
	public Review setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
		return this;
	}

	public int getSortOrder() {
		return this.sortOrder;
	}

	public String findRetailId(Context context) {
		// retail books are stored under non-positive ids
		if (bookId > 0)
			return null;
		// The long id is narrowed to int for the lookup.
		BookDatabase db = new BookDatabase(context);
		db.open();
		try {
			return db.getSkuByLvid((int) this.bookId);
		}
		finally {
			db.close();
		}
	}

	public void setBookId(long bookId) {
		this.bookId = bookId;
	}

	/**
	 * Caches the looked-up id so later calls skip the database. Throws
	 * UnsupportedOperationException when neither an id nor a sku is set, or when the sku has no
	 * stored book.
	 */
	public long resolveBookId(Context context) {
		if (bookId != 0)
			return bookId;

		BookDatabase db;
		if (bookRetailId != null) {
			db = new BookDatabase(context);
			db.open();
			try {
				Integer id = db.getLvidBySku(bookRetailId);
				if (id == null) {
					throw new UnsupportedOperationException("No book ID for mReview: " + bookRetailId);
				}
				bookId = id;
			}
			finally {
				db.close();
			}
			return bookId;
		}

		throw new UnsupportedOperationException("No ID set for mReview");
	}

	/**
	 * The server sends no votes, so a review without one takes the vote stored for the same review.
	 */
	public Review keepVote(List stored) {
		// The loop keeps going after a match, but once sortOrder is non-zero any later match is
		// ignored. A stored order of 0 leaves the review open to the next match.
		for (Object old : stored)
			if (sortOrder == 0 && title != null && title.equals(((Review) old).getTitle()))
				sortOrder = ((Review) old).getSortOrder();
		return this;
	}

	public ReviewHolder toHolder() {
		ReviewHolder result = new ReviewHolder();
		result.setReview(this);
		result.setPosition(sortOrder);
		return result;
	}

	public void save() {
		BookDatabase db = new BookDatabase(LibriVoxApplication.getAppContext());
		db.open();
		try {
			db.insertReview(this);
		}
		finally {
			db.close();
		}
	}
}
