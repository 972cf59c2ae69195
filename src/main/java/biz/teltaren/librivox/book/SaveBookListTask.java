/*
 * Runs BookCatalog.postBookList for one BookList off the main thread; BookList starts a new
 * instance whenever its change time moves or it is deleted.
 */
package biz.teltaren.librivox.book;

import android.content.Context;
import android.os.AsyncTask;

import biz.teltaren.librivox.BookCatalog;

class SaveBookListTask extends AsyncTask<Void, Void, Void> {

  final BookList booklist;
  final Context context;
  
  SaveBookListTask(BookList booklist, Context context) {
    this.booklist = booklist;
    this.context = context;
  }

  @Override
  protected Void doInBackground(Void... params) {

    BookCatalog dm = new BookCatalog(context);
    dm.postBookList(booklist);
    
    return null;
  }

}
