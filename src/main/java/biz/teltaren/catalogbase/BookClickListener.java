/*
 * Handles a tap on a book card: for a signed-in user it expands the card and records it as the
 * adapter's pendingHolder so release can collapse it later, then opens the book through actions,
 * or through showDetails when there are none.
 */
package biz.teltaren.catalogbase;

import android.view.View;

class BookClickListener implements View.OnClickListener {
    final BookAdapter adapter;
    final CoverViewHolder holder;
    final BookItem book;

    BookClickListener(BookAdapter bookAdapter, CoverViewHolder holder, BookItem book) {
        this.adapter = bookAdapter;
        this.holder = holder;
        this.book = book;
    }

    @Override
    public void onClick(final View view) {
        CatalogApplication capp = ((CatalogApplication)(adapter.activity.getApplicationContext()));
        if (capp.isSignedIn()) {
            adapter.pendingHolder = holder;
            holder.expand(adapter.activity);
        }
        if (adapter.actions == null)
            book.showDetails(adapter.activity);
        else
            adapter.actions.openItem(adapter, book);
    }
}
