/*
 * Click handler for a whole retail ad row: calls openOrDownload with false, where the play
 * button's listener passes true, and logs the selection to analytics.
 */
package biz.teltaren.librivox;

import android.view.View;

import biz.teltaren.librivox.book.RetailBook;

final class OpenRetailListener implements View.OnClickListener {
    final RetailBook book;
    final android.support.v4.app.FragmentActivity activity;

    OpenRetailListener(RetailBook book, android.support.v4.app.FragmentActivity activity) {
        this.book = book;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        book.openOrDownload(activity, false);
        RetailAds.logContentSelected(book);
    }
}
