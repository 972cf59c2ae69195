/*
 * Implements ItemActions for the catalog. Opening an item shows its details in the catalog's
 * activity, and building a context menu is passed to the catalog's own itemActions.
 */
package biz.teltaren.librivox;

import android.view.ContextMenu;
import biz.teltaren.catalogbase.BookAdapter;
import biz.teltaren.catalogbase.BookItem;
import biz.teltaren.catalogbase.ItemActions;

class CatalogMenuBinder implements ItemActions {
    final CatalogActivity catalog;

    CatalogMenuBinder(CatalogActivity catalog) {
        this.catalog = catalog;
    }

    @Override
    public void openItem(BookAdapter adapter, BookItem item) {
        // Stored before showDetails runs, so the activity already holds the adapter the item came
        // from when its details open.
        catalog.activity.adapter = adapter;
        item.showDetails(catalog.activity);
    }

    @Override
    public void createContextMenu(ContextMenu contextMenu, BookItem item, ContextMenu.ContextMenuInfo menuInfo) {
        catalog.itemActions.createContextMenu(contextMenu, item, menuInfo);
    }

}
