/*
 * Shows the adapter's loading indicator when the list is scrolled to its last item and hides it
 * otherwise.
 */
package biz.teltaren.catalogbase;

import android.widget.AbsListView;

class LoadMoreScrollListener implements AbsListView.OnScrollListener {
    final BookAdapter adapter;

    LoadMoreScrollListener(BookAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int first_vis, int visible, int total) {
        // Uses the adapter's count rather than total: first 20 with 10 visible and 30 items shows
        // the indicator, unless a load is already flagged.
        if (first_vis + visible == adapter.getItemCount()) {
            if (!adapter.loading)
                adapter.showLoading();
        } else {
            adapter.hideLoading();
        }
    }
}
