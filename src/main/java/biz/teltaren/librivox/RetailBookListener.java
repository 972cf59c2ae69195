package biz.teltaren.librivox;

import android.content.DialogInterface;

import biz.teltaren.librivox.book.RetailBook;

/**
 * The dialog button starts payment. It assumes the activity's book is a RetailBook, and the cast
 * throws otherwise.
 */
class RetailBookListener implements DialogInterface.OnClickListener {

  final BookTabsActivity activity;

  RetailBookListener(BookTabsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.startPayment((RetailBook) activity.book);
  }
}
