/*
 * Item actions that open a book by storing its adapter on the fragment and showing the book's
 * details in the fragment's activity; context menus add nothing.
 */
package biz.teltaren.catalogbase;

import android.view.ContextMenu;

class SelectionCallback implements ItemActions {
    final CatalogFragment c;

    SelectionCallback(CatalogFragment c) {
        this.c = c;
    }

    @Override
    public void openItem(final BookAdapter bookAdapter, BookItem book) {
        c.bookAdapter = bookAdapter;
        book.showDetails(c.getActivity());
    }

    @Override
    public void createContextMenu(ContextMenu menu, BookItem book,
                                  ContextMenu.ContextMenuInfo menuInfo) {
    }
}
