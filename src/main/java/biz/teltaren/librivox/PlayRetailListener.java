/*
 * Click handler for a retail ad's play button: calls openOrDownload with true, unlike the row's
 * listener, and logs the selection to analytics.
 */
package biz.teltaren.librivox;

import android.view.View;

import biz.teltaren.librivox.book.RetailBook;

final class PlayRetailListener implements View.OnClickListener {
    final RetailBook book;
    final android.support.v4.app.FragmentActivity activity;

    PlayRetailListener(RetailBook book, android.support.v4.app.FragmentActivity activity) {
        this.book = book;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        book.openOrDownload(activity, true);
        RetailAds.logContentSelected(book);
    }

}
