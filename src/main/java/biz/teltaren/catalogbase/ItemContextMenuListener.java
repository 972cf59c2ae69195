/*
 * Context-menu listener bound to one CatalogEntry; building the menu is handed to the fragment's
 * populateListMenu with that entry, reached through the adapter's fragment reference.
 */
package biz.teltaren.catalogbase;

import android.view.ContextMenu;
import android.view.View;

class ItemContextMenuListener implements View.OnCreateContextMenuListener {
    private final ListsAdapter adapter;
    private final CatalogEntry item;

    ItemContextMenuListener(ListsAdapter adapter, CatalogEntry entry) {

        this.adapter = adapter;
        this.item = entry;
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        adapter.c.populateListMenu(contextMenu, item);
    }
}
