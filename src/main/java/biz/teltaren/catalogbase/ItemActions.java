package biz.teltaren.catalogbase;

import android.view.ContextMenu;

/**
 * Allows customized actions on opening a BookItem.
 */
public interface ItemActions {
    /**
     * Set and display an appropriate fragment to display the details for the given BookItem, or
     * start an Activity to do so.
     * 
     * @param adapter
     *            the adapter containing the book list to be displayed
     * @param item
     *            the item to display details for
     */
    void openItem(final BookAdapter adapter, final BookItem item);

    /**
     * Provide an appropriate context menu for the given BookItem
     * 
     * @param menu
     *            the ContextMenu to add to
     * @param item
     *            the item to display details for
     * @param menuInfo
     *            info about the item to display
     */
    void createContextMenu(final ContextMenu menu, final BookItem item,
            final ContextMenu.ContextMenuInfo menuInfo);
}
