package biz.teltaren.catalogbase;

import android.view.ContextMenu;

/**
 * An ItemActions object customized for use with a CatalogDetailsActivity.
 */
class DetailsItemActions implements ItemActions {

    final CatalogDetailsActivity activity;

    DetailsItemActions(final CatalogDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void openItem(final BookAdapter adapter, final BookItem item) {
        // Details are shown by the item itself rather than through the adapter.
        item.showDetails(activity);
    }

    @Override
    public void createContextMenu(final ContextMenu menu, final BookItem item,
            final ContextMenu.ContextMenuInfo menuInfo) {
        // Menus come from the activity's item selection handler, which onCreate sets.
        activity.itemSelectionHandler.createContextMenu(menu, item, menuInfo);
    }

}
