/*
 * Adapts the catalog to RequestListener, passing each CatalogRequest it receives unchanged to the
 * catalog's onRequest.
 */
package biz.teltaren.librivox;

import biz.teltaren.catalogbase.CatalogRequest;
import biz.teltaren.catalogbase.RequestListener;

class ItemUpdateListener implements RequestListener {
    final CatalogActivity catalog;

    ItemUpdateListener(CatalogActivity catalog) {
        this.catalog = catalog;
    }

    @Override
    public void onRequest(CatalogRequest catalogItem) {
        catalog.onRequest(catalogItem);
    }

}
