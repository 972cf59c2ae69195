/*
 * Holds a book received from the server, filled in through setters and copied into the local
 * database by save. opened, downloadStatus and starred run checkDb once, and the results are
 * cached from then on. save writes the book row and replaces its reviews. It inserts the chapter
 * list into a per-book contents table only when that table does not yet exist, working on the
 * static BooksDbAdapter.mDb inside one transaction.
 */
package biz.teltaren.librivox;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.io.Serializable;
import java.util.List;

public class JBook extends ServerBook implements Serializable{

  private static final long serialVersionUID = 1L;
  private String mTitle;
  private String mAuthor;
  /**
   * Public and defaults to 0 until setLvid is called.
   */
  public int mLvid = 0;
  private String mImage;
  private String mChapterTitle = null;
  private float mRating = 0f;
  private String mDescription;
  private String mReader;
  private List<JChapter> mChapters;
  /**
   * Stays -1 until setChapterNumber is called.
   */
  private int mChapterNumber = -1;
  private List<Review> mReviews;
  /**
   * Guards checkDb so the database is read at most once per instance; star and unStar change
   * mStarred without clearing it.
   */
  private boolean mDbChecked = false;
  private boolean mOpened = false;
  private int mDownloadStatus = 0;
  private boolean mStarred = false;

  public JBook(Context ctx) {
    mContext = ctx;
  }
  
  @Override
  public void setContext(Context ctx) {
    mContext = ctx;
  }

  @Override
  public String getTitle() {
    return mTitle;
  }

  @Override
  public void setTitle(String mTitle) {
    this.mTitle = mTitle;
  }

  @Override
  public String getAuthor() {
    return mAuthor;
  }

  @Override
  public void setAuthor(String mAuthor) {
    this.mAuthor = mAuthor;
  }

  @Override
  public String getImage() {
    return mImage;
  }

  public void setImage(String mImage) {
    this.mImage = mImage;
  }

  @Override
  public int getLvid() {
    return mLvid;
  }

  public void setLvid(int mLvid) {
    this.mLvid = mLvid;
  }

  public String getChapterTitle() {
    return mChapterTitle;
  }

  public void setChapterTitle(String chapterTitle) {
    this.mChapterTitle = chapterTitle;
  }


  @Override
  public float getRating() {
    return mRating;
  }

  @Override
  public void setRating(float rating) {
    this.mRating = rating;
  }

  @Override
  public String getDescription() {
    return mDescription;
  }

  public void setDescription(String mDescription) {
    this.mDescription = mDescription;
  }

  @Override
  public String getReader() {
    return mReader;
  }

  @Override
  public void setReader(String reader) {
    this.mReader = reader;
  }

  public int getChapterNumber() {
    return mChapterNumber;
  }

  public void setChapterNumber(int chapterNumber) {
    mChapterNumber = chapterNumber;
  }

  public List<JChapter> getChapters() {
    return mChapters;
  }

  public void setChapters(List<JChapter> chapters) {
    mChapters = chapters;
  }

  @Override
  public List<Review> getReviews() {
    return mReviews;
  }

  public void setReviews(List<Review> reviews) {
    mReviews = reviews;
  }
  
  @Override
  public void save(BooksDbAdapter dbHelper) {

    // create book entry
    dbHelper.newBook(mTitle, mAuthor, mReader, null, null, mLvid, null, mRating, mDescription);
    // Rating and image are written after every newBook call. The description is written only when
    // non-empty, so an empty server description leaves the stored one unchanged.
    dbHelper.updateRating(mLvid, mRating);
    if (mDescription != null && !"".equals(mDescription)) dbHelper.updateDescription(mLvid, mDescription);
    
    dbHelper.updateImage(mLvid, mImage);
    // update reviews by deleting and re-adding them
    if (mReviews != null) {
      // Reviews are replaced as a whole: all rows for mLvid are deleted, then each review is
      // added. When mReviews is null, the stored reviews stay untouched.
      dbHelper.removeReviewsForBook(mLvid);
      for (Review review : mReviews) {
        dbHelper.addReview(review.getBookId(mContext), review.getRating(), review.getTitle(), review.getReviewerName(), review.getDate(), review.getText());
      }
    }
    
    // create contents entry
    if (mChapters != null && ! dbHelper.chapterTableExists(mLvid)) {
      // Chapters are inserted only when the table is new, so a later save with a changed chapter
      // list does not alter stored chapters. The table is created outside the transaction below.
      dbHelper.createChapterTable(mLvid);
      // chid values follow list order starting at 1; for example, three chapters get 1, 2 and 3.
      int cid=1;
    
      // All inserts share one transaction. setTransactionSuccessful is reached only if every
      // insert completes; otherwise endTransaction in the finally block rolls them back.
      BooksDbAdapter.mDb.beginTransaction();
      try {
      
        String table = "contents_" + mLvid;
        DatabaseUtils.InsertHelper ihelper = new DatabaseUtils.InsertHelper(BooksDbAdapter.mDb, table);
        final int chidColumn = ihelper.getColumnIndex("chid");
        final int titleColumn = ihelper.getColumnIndex("title");
        final int urlColumn = ihelper.getColumnIndex("url");
        final int mimetypeColumn = ihelper.getColumnIndex("mimetype");
        final int durationColumn = ihelper.getColumnIndex("duration");
        for (JChapter chapter : mChapters) {
          ihelper.prepareForInsert();
          ihelper.bind(chidColumn, cid);
          ihelper.bind(titleColumn, chapter.getTitle());
          ihelper.bind(urlColumn, chapter.getLink());
          ihelper.bind(durationColumn, chapter.getDuration());
          ihelper.bind(mimetypeColumn, chapter.getReader());
          ihelper.execute();
          cid++;
        }
        ihelper.close();
      
        BooksDbAdapter.mDb.setTransactionSuccessful();
      } finally {
        BooksDbAdapter.mDb.endTransaction();
      }
    }

  }

  @Override
  public int purchaseStatus()
  {
    return 1; // nothing to do here
  }
  
  /**
   * Loads the opened, download and starred state of this book from the
   * database; done once, on first use.
   */
  private void checkDb() {
    // Finding a row marks the book as opened and loads its download status. With no row, every
    // value keeps its field default.
    BooksDbAdapter dbHelper = new BooksDbAdapter(mContext);
    dbHelper.open();
    Cursor bookCursor = dbHelper.fetchBook(mLvid);
    if (bookCursor.getCount() > 0) {
      mOpened = true;
      bookCursor.moveToFirst();
      mDownloadStatus = bookCursor.getInt(bookCursor.getColumnIndex("downloaded"));
      int starred = bookCursor.getInt(bookCursor.getColumnIndex("starred"));
      // This only ever sets the flag to true; a stored value other than 1 leaves the current value
      // in place.
      if (starred == 1) mStarred = true;
    }
    bookCursor.close();
    dbHelper.close();
    mDbChecked = true;
  }
  
  @Override
  public int downloadStatus() {
    // Whichever of the three status getters runs first triggers the single database read.
    if (! mDbChecked) checkDb();
    return mDownloadStatus;
  }

  @Override
  public boolean starred() {
    if (! mDbChecked) checkDb();
    return mStarred;
  }
  
  @Override
  public int star() {
    // Setting the flag here keeps starred() correct without another database read; the return
    // value comes from the superclass.
    mStarred = true;
    return super.star();
  }
  
  @Override
  public int unStar() {
    mStarred = false;
    return super.unStar();
  }

  @Override
  public boolean opened() {
    if (! mDbChecked) checkDb();
    return mOpened;
  }
}
