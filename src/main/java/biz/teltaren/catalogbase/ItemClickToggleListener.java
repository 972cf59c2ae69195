/*
 * Row click handler that toggles the fragment's item actions for the row at a fixed position.
 */
package biz.teltaren.catalogbase;

import android.view.View;
import android.view.ViewGroup;

class ItemClickToggleListener implements View.OnClickListener {
    final ListsAdapter adapter;
    private final View view;
    private final int position;

    ItemClickToggleListener(ListsAdapter listsAdapter, View view, int position) {
        this.adapter = listsAdapter;
        this.view = view;
        this.position = position;
    }

    @Override
    public void onClick(View clicked) {
        // The row's item list being GONE means the actions are closed; the clicked view must be a
        // ViewGroup for the casts below.
        if (view.getVisibility() == View.GONE)
            adapter.c.showItemActions(adapter.getItem(position), (ViewGroup) clicked);
        else
            adapter.c.hideItemActions((ViewGroup) clicked);
    }
}
