/*
 * Menu item listener that passes the chosen item and its bound target entry to the fragment's
 * handleMenuItem.
 */
package biz.teltaren.catalogbase;

import android.view.MenuItem;

class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {
    final CatalogFragment c;
    private final CatalogEntry target;

    MenuItemClickListener(final CatalogFragment c, CatalogEntry target) {
        this.c = c;
        this.target = target;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        c.handleMenuItem(menuItem, target);
        // True consumes the click.
        return true;
    }
}
