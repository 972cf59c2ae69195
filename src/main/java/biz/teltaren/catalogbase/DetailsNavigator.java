package biz.teltaren.catalogbase;

import android.content.Intent;

/**
 * Receive a request for navigation and pass it on to a newly activated CatalogDetailsActivity.
 */
class DetailsNavigator implements RequestListener {

    CatalogDetailsActivity activity;

    DetailsNavigator(final CatalogDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequest(final CatalogRequest request) {
        // Every request opens a new details activity instead of reusing the current one.
        final Intent detailsIntent = new Intent(activity.getApplicationContext(),
                CatalogDetailsActivity.class);
        request.writeToIntent(detailsIntent);
        // Request code 0 lets the activity pick up the result when the new screen returns.
        activity.startActivityForResult(detailsIntent, 0);
    }

}
