/*
 * Callback notified with the CatalogEntry a user has selected.
 */
package biz.teltaren.catalogbase;

interface ItemCallback {
    void onItemSelected(CatalogEntry entry);
}
