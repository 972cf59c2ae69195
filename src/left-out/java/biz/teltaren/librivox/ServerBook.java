/*
 * Base for books that come from a server and must be written to the local database before they are
 * starred. Subclasses supply save and the setters. Both helpers save through one adapter, star the
 * book, then close the adapter.
 */
package biz.teltaren.librivox;

import android.app.Activity;
import android.content.Context;

import java.io.Serializable;

public abstract class ServerBook extends Book
    implements Serializable {
  private static final long serialVersionUID = 1L;
  
  public abstract void setContext(Context c);
  
  public void saveAsStarred(Activity activity) {
    // Save book
    BooksDbAdapter dbh = new BooksDbAdapter(mContext);
    dbh.open();
    save(dbh);
    // Calls star() rather than the adapter, so any subclass override, such as an in-memory flag,
    // also runs.
    star();
    dbh.close();
  }
  
  public void saveAsStarredSilent() {
    // Save book
    BooksDbAdapter dbh = new BooksDbAdapter(mContext);
    dbh.open();
    save(dbh);
    // Stars through the adapter by local id, bypassing star() and any override of it.
    dbh.starBook(getLvid());
    dbh.close();
  }
  
  @Override
  public abstract void save(BooksDbAdapter dbh);
  
  public abstract void setTitle(String title);
  public abstract void setAuthor(String author);
  public abstract void setReader(String reader);
  public abstract void setRating(float rating);
}
