/*
 * Click handler that sends a null request to the fragment's requestListener, logging rather than
 * propagating any exception the listener throws.
 */
package biz.teltaren.catalogbase;

import android.util.Log;
import android.view.View;

class AddCallbackClickListener implements View.OnClickListener {
    final CatalogFragment c;

    AddCallbackClickListener(final CatalogFragment c) {
        this.c = c;
    }

    @Override
    public void onClick(View v) {
        try {
            c.requestListener.onRequest(null);
        } catch (Exception e) {
            Log.e("Examplesoft Catalog", "Error calling add callback", e);
        }
    }
}
