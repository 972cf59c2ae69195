/*
 * Fetches the full retail book by source id on a background thread, saves it to the database and
 * stores it in activity.book. On failure the activity shows a load error and a message tagged
 * "book-load-error" is reported. On success, if Google Play services are available and the
 * GLOGIN_ASK preference is true (its default), dialog 6 is shown; otherwise payment starts at
 * once.
 */
package biz.teltaren.librivox;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;

import biz.teltaren.librivox.book.RetailBook;
import biz.teltaren.librivox.resources.StringIds;

class RetailBookLoadTask extends AsyncTask<Void, Void, RetailBook> {

  final BookTabsActivity activity;
  final RetailBook book;

  RetailBookLoadTask(BookTabsActivity activity, RetailBook book) {
    this.activity = activity;
    this.book = book;
  }

  @Override
  protected RetailBook doInBackground(Void... params) {
    RetailBook loadedBook;
    BookCatalog catalog = new BookCatalog(activity.getApplicationContext());
    loadedBook = catalog.getRetailBook(book.getSourceId());
    if (loadedBook != null) {
      loadedBook.saveToDb();
      // Assigned here on the background thread only when the fetch succeeds; a failed fetch leaves
      // the earlier book in place.
      activity.book = loadedBook;
    }
    return loadedBook;
  }

  @Override
  protected void onPostExecute(RetailBook loadedBook) {
    boolean askgoogle = false;
    if (loadedBook == null) {
      activity.showError(activity.getString(StringIds.load_error));
      // On failure activity.book is still the earlier book, so its title is the one reported.
      String m = "Retail book load failed on purchase: " + activity.book.getTitle();
      BookCatalog catalog = new BookCatalog(activity.getApplicationContext());
      catalog.reportMessage(m, "book-load-error");
    } else {
      int r = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
      if (r == ConnectionResult.SUCCESS) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        if (sp.getBoolean("biz.teltaren.librivox.GLOGIN_ASK", true)) {
          askgoogle = true;
          activity.book = loadedBook;
          activity.showDialog(6);
        }
      }
      // Payment starts directly when Play services are unavailable or the preference is false.
      if (!askgoogle) {
        activity.startPayment(loadedBook);
      }
    }
  }
}
