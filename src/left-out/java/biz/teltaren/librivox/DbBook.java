/*
 * Represents a book already stored in the local database. The constructor reads the row for one
 * lvid into fields, then closes the cursor and adapter, so later getters return cached values
 * without querying again. Reviews are the exception: they are fetched on the first getReviews
 * call, using the context kept from the constructor. star and unStar update the cached flag before
 * deferring to Book, and isStale checks the stored update time against a five-day window.
 */
package biz.teltaren.librivox;

import android.content.Context;
import android.database.Cursor;

import java.util.Date;
import java.util.List;

public class DbBook extends Book {

  private String mTitle;
  private String mAuthor;
  private String mReader;
  private int mLvid;
  private String mImage;
  private float mRating = 0f;
  private String mDescription;
  private Date mUpdateDate;
  private List<Review> mReviewList = null;
  private int mDownloadStatus;
  private boolean mStarred;
  /**
   * Time in milliseconds (five days) after which entries are out-of-date.
   */
  private final static long EXPIRATION_TIME = 60 * 60 * 1000 * 24 * 5;

  /**
   * Throws IllegalArgumentException when no row matches lvid; the cursor and adapter are closed
   * before the throw.
   */
  public DbBook(int lvid, Context ctx) throws IllegalArgumentException {
    mLvid = lvid;
    mContext = ctx;
    BooksDbAdapter dbHelper = new BooksDbAdapter(ctx);
    dbHelper.open();
    Cursor bookCursor = dbHelper.fetchBook(mLvid);
    if (bookCursor.moveToFirst()) {
      mTitle = bookCursor.getString(bookCursor.getColumnIndex("title"));
      mAuthor = bookCursor.getString(bookCursor.getColumnIndex("author"));
      mReader = bookCursor.getString(bookCursor.getColumnIndex("reader"));
      mImage = bookCursor.getString(bookCursor.getColumnIndex("albumcoverurl"));
      mRating = bookCursor.getFloat(bookCursor.getColumnIndex("rating"));
      mDescription = bookCursor.getString(bookCursor.getColumnIndex("description"));
      // lastupdate is read as epoch milliseconds, which is the form isStale compares against
      // System.currentTimeMillis.
      mUpdateDate = new Date(bookCursor.getLong(bookCursor.getColumnIndex("lastupdate")));
      mDownloadStatus = bookCursor.getInt(bookCursor.getColumnIndex("downloaded"));
      int starred = bookCursor.getInt(bookCursor.getColumnIndex("starred"));
      // Only the stored value 1 counts as starred; every other integer reads as not starred.
      if (starred == 1)
        mStarred = true;
      else
        mStarred = false;
    } else {
      bookCursor.close();
      dbHelper.close();
      throw (new IllegalArgumentException("Book " + mLvid + " not found."));
    }
    bookCursor.close();
    dbHelper.close();
  }

  @Override
  public void save(BooksDbAdapter dbHelper) {
    // do nothing; book is already in database
  }

  @Override
  public String getTitle() {
    return mTitle;
  }

  @Override
  public String getAuthor() {
    return mAuthor;
  }

  @Override
  public String getReader() {
    return mReader;
  }

  @Override
  public int getLvid() {
    return mLvid;
  }

  @Override
  public String getImage() {
    return mImage;
  }

  @Override
  public String getDescription() {
    return mDescription;
  }

  @Override
  public List<Review> getReviews() {
    // A null list means the reviews are not loaded yet. Once loaded, the list is kept for the life
    // of this object, so reviews written to the database later are not seen here.
    if (mReviewList == null) {
      BooksDbAdapter dbHelper = new BooksDbAdapter(mContext);
      dbHelper.open();
      mReviewList = dbHelper.getReviewsForBook(mLvid);
      dbHelper.close();
    }
    return mReviewList;
  }

  @Override
  public float getRating() {
    return mRating;
  }

  @Override
  public int downloadStatus() {
    return mDownloadStatus;
  }

  @Override
  public int purchaseStatus()
  {
    return 1; // nothing to do here
  }

  @Override
  public boolean opened() {
    return true;
  }

  @Override
  public boolean starred() {
    return mStarred;
  }
  
  @Override
  public int star() {
    // The cached flag is set first so starred() reflects the change at once; the return value
    // comes from Book.star.
    mStarred = true;
    return super.star();
  }
  
  @Override
  public int unStar() {
    mStarred = false;
    return super.unStar();
  }
  
  /**
   * Negative lvids never expire. Any other book is stale once more than five days have passed
   * since lastupdate: for example, six days is 518,400,000 ms, which is greater than 432,000,000,
   * so the result is true.
   */
  public boolean isStale() {
    if (mLvid >= 0)
      return ((System.currentTimeMillis() - mUpdateDate.getTime()) > EXPIRATION_TIME);
    else
      return false;
  }
}
