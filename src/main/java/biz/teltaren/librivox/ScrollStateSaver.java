/*
 * Records the scroll position of an inner book list on every scroll, storing the layout manager's
 * saved state in ctx.scrollStates keyed by that list's catalog request.
 */
package biz.teltaren.librivox;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import biz.teltaren.catalogbase.BookAdapter;
import biz.teltaren.catalogbase.CatalogRequest;

class ScrollStateSaver extends RecyclerView.OnScrollListener {
    final BookListAdapter adapter;

    ScrollStateSaver(BookListAdapter bookListAdapter) {

        adapter = bookListAdapter;
    }

    @Override
    public void onScrolled(RecyclerView rv, int dx, int dy) {
        LinearLayoutManager llm = (LinearLayoutManager) rv.getLayoutManager();
        BookAdapter bookAdapter = (BookAdapter) rv.getAdapter();
        // A list without an adapter has no request to key the state by, so nothing is saved.
        if(bookAdapter == null) return;
        CatalogRequest request = bookAdapter.getQuery();
        adapter.ctx.scrollStates.put(request, llm.onSaveInstanceState());
    }
}
