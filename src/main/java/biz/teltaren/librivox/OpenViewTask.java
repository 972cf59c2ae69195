/*
 * Works off the main thread to record an OPEN_VIEW history entry for a catalog request. For
 * requests of type 12 it also calls likeBookList with the request's machine type.
 */
package biz.teltaren.librivox;

import android.os.AsyncTask;
import biz.teltaren.catalogbase.CatalogRequest;

class OpenViewTask extends AsyncTask<Void, Void, Void> {
    final CatalogActivity catalog;
    final CatalogRequest catalogItem;

    OpenViewTask(CatalogActivity catalog, CatalogRequest catalogItem) {
        this.catalog = catalog;
        this.catalogItem = catalogItem;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        CategoryManager logger = new CategoryManager(catalog.activity);
        logger.addHistoryRecord(BrowseAction.OPEN_VIEW, catalogItem);
        if (12 == catalogItem.getType())
            new BookCatalog(catalog.activity).likeBookList(catalogItem.getMachineType());
        return null;
    }
}
