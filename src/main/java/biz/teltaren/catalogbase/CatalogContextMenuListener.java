/*
 * Passes a view's context-menu callback on to the adapter's ItemActions, using the BookItem that
 * was bound when the listener was built.
 */
package biz.teltaren.catalogbase;

import android.view.ContextMenu;
import android.view.View;

/**
 * This wrapper forwards context menu requests to the ItemActions object
 */
class CatalogContextMenuListener implements View.OnCreateContextMenuListener {
    
    final BookAdapter adapter;
    final BookItem item;
    
    CatalogContextMenuListener(final BookAdapter adapter, final BookItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
            final ContextMenu.ContextMenuInfo menuInfo) {
        // adapter.actions is read each time a menu is built, so replacing it later changes the
        // menus.
        adapter.actions.createContextMenu(menu, item, menuInfo);
    }

}
