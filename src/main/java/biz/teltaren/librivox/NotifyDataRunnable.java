/*
 * Wraps the adapter's notifyDataSetChanged call in a Runnable so it can be queued and run later.
 */
package biz.teltaren.librivox;

class NotifyDataRunnable implements Runnable {
    final CatalogActivity catalog;

    NotifyDataRunnable(CatalogActivity catalog) {
        this.catalog = catalog;
    }

    @Override
    public void run() {
        catalog.adapter.notifyDataSetChanged();
    }
}
