/*
 * Scroll listener that asks the search controller for the next page whenever the last row comes
 * into view.
 */
package biz.teltaren.catalogbase;

import android.widget.AbsListView;

class EndOfListScrollListener implements AbsListView.OnScrollListener {
    final CatalogFragment c;

    EndOfListScrollListener(final CatalogFragment c) {
        this.c = c;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // E.g. first 30 plus 10 visible against 40 in total counts as the end; loadNextPage
        // ignores repeat calls while loading.
        boolean endOfList = firstVisibleItem + visibleItemCount >= totalItemCount;
        if (endOfList)
            c.searchController.loadNextPage();
    }
}
