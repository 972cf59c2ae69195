/*
 * Holds one book review and resolves which local book it belongs to. A review is tied either
 * directly to a local book id or to a retail id. getBookId turns a retail id into the local id
 * through the database on first use and caches it.
 */
package biz.teltaren.librivox;

import android.content.Context;

import java.util.Date;

public class Review {
  private float mRating;
  private String mReviewerName;
  private Date mDate;
  private String mText;
  private String mTitle;
  /**
   * 0 means the local id is not yet known; see getBookId.
   */
  private long mBookId = 0;
  private String mRetailId = null;
  
  public float getRating() {
    return mRating;
  }
  
  public void setRating(float f) {
    mRating = f;
  }
  
  public String getReviewerName() {
    return mReviewerName;
  }
  
  public void setReviewerName(String s) {
    mReviewerName = s;
  }
  
  public Date getDate() {
    return mDate;
  }
  
  public void setDate(Date d) {
    mDate = d;
  }
  
  public String getText() {
    return mText;
  }
  
  public void setText(String s) {
    mText = s;
  }
  
  public String getTitle() {
    return mTitle;
  }
  
  public void setTitle(String s) {
    mTitle = s;
  }
  
  public void setRetailId(String id) {
    mRetailId = id;
  }
  
  public String getRetailId(Context c) {
    if(mBookId > 0) {
      return null;
    }
    BooksDbAdapter dbh = new BooksDbAdapter(c);
    dbh.open();
    String id = dbh.getRetailId((int) mBookId);
    dbh.close();
    return id;
  }
  
  public void setBookId(long lvid) {
    mBookId = lvid;
  }
  
  public long getBookId(Context c) {
    // Returns the cached id when set; otherwise a retail id is required. If the lookup gives 0 it
    // throws, and if it gives 12, then 12 is cached and returned.
    if(mBookId != 0) {
      return mBookId;
    }
    if(mRetailId == null) {
      throw new UnsupportedOperationException("No ID set for review");
    }
    BooksDbAdapter dbh = new BooksDbAdapter(c);
    dbh.open();
    mBookId = dbh.getRetailLvid(mRetailId);
    dbh.close();
    if(mBookId == 0) {
      throw new UnsupportedOperationException("No book ID for review: " +
        mRetailId);
    }
    return mBookId;
  }
}
