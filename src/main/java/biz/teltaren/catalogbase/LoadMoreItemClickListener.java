/*
 * Item click listener that calls refresh, retrying a failed search, only when the tapped position
 * equals the adapter's count, one past its last entry.
 */
package biz.teltaren.catalogbase;

import android.view.View;
import android.widget.AdapterView;

class LoadMoreItemClickListener implements AdapterView.OnItemClickListener {
    final CatalogFragment c;

    LoadMoreItemClickListener(final CatalogFragment c) {
        this.c = c;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (position == c.listsAdapter.getCount())
            c.searchController.refresh();
    }
}
