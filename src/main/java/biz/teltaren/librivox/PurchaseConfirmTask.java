/*
 * Confirms a payment on a background thread and then updates the book screen. A zero result from
 * confirmPayment is treated as success: the book download starts, the activity restarts, and the
 * stored confirmation entry is removed. Any other result shows a long failure toast and leaves
 * that entry in place. A purchase analytics event is logged in both cases, built from the book,
 * which must be a RetailBook.
 */
package biz.teltaren.librivox;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import biz.teltaren.librivox.book.RetailBook;
import biz.teltaren.librivox.resources.StringIds;

class PurchaseConfirmTask extends AsyncTask<Void, Void, Integer> {

  final BookTabsActivity activity;
  final String paymentId;
  final String confirmationId;

  PurchaseConfirmTask(BookTabsActivity activity, String paymentId, String confirmationId) {
    this.activity = activity;
    this.paymentId = paymentId;
    this.confirmationId = confirmationId;
  }

  @Override
  protected Integer doInBackground(Void... params) {
    BookCatalog catalog = new BookCatalog(activity.getApplicationContext());
    // Runs off the main thread; its integer result goes straight to onPostExecute.
    return catalog.confirmPayment(paymentId, confirmationId);
  }

  @Override
  protected void onPostExecute(Integer result) {
    if (result != 0) {
      Toast.makeText(activity, activity.getString(StringIds.payment_confirmation_fail), Toast.LENGTH_LONG).show();
    } else {
      activity.book.checkNetworkAndDownload(activity);
      activity.finish();
      // Finishing and then starting the activity with its own intent reopens the screen with the
      // same extras.
      activity.startActivity(activity.getIntent());

      SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
      SharedPreferences.Editor e = sp.edit();
      // The key is built from confirmationId, so only the entry for this confirmation is removed.
      e.remove("PAYPAL_CONFIRM_" + confirmationId);
      e.apply();
    }

    // Reached on failure as well, so a failed confirmation still logs the purchase event; the cast
    // requires activity.book to be a RetailBook.
    RetailBook book = (RetailBook) activity.book;
    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
    Bundle bundle = new Bundle();
    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "retail");
    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, book.getDrmId());
    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, book.getTitle());
    bundle.putString(FirebaseAnalytics.Param.CURRENCY, book.getFormat());
    // The event carries the book's DRM id, title, format and price.
    bundle.putDouble(FirebaseAnalytics.Param.VALUE, book.getPrice());
    analytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);
  }
}
