/*
 * Refreshes the activity's book list when run, choosing between a full adapter reset and a plain
 * redraw according to the type of the activity's current catalog query.
 */
package biz.teltaren.catalogbase;

class AdapterRefreshRunnable implements Runnable {

    CatalogDetailsActivity activity;

    AdapterRefreshRunnable(final CatalogDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int type = activity.catalogQuery.getType();
        // these view types are reloaded from scratch instead of just redrawn
        if (type == 1 || type == 0
                || type == 7
                || type == 11
                || type == 12) {
            activity.catalogAdapter.reset();
        } else {
            activity.catalogAdapter.notifyDataSetChanged();
        }
    }

}
