/*
 * Handles a click by appending a new CatalogRequest, built from the number 6, to the catalog's
 * request list.
 */
package biz.teltaren.librivox;

import android.view.View;
import biz.teltaren.catalogbase.CatalogRequest;

class AddItemClickListener implements View.OnClickListener {
    final CatalogActivity catalog;

    AddItemClickListener(CatalogActivity catalog) {
        this.catalog = catalog;
    }

    @Override
    public void onClick(View v) {
        final CatalogRequest cr = new CatalogRequest(6);
        catalog.requests.add(cr);
        // Without this call the list view would not show the appended request.
        catalog.adapter.notifyDataSetChanged();
    }
}
