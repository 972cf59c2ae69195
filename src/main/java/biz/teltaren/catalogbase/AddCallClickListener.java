/*
 * Click handler that runs the fragment's addCallable; any exception it throws is logged under the
 * catalog tag instead of leaving onClick.
 */
package biz.teltaren.catalogbase;

import android.util.Log;
import android.view.View;

class AddCallClickListener implements View.OnClickListener {
    final CatalogFragment c;

    AddCallClickListener(final CatalogFragment c) {
        this.c = c;
    }

    @Override
    public void onClick(View v) {
        try {
            c.addCallable.call();
        } catch (Exception e) {
            Log.e("Examplesoft Catalog", "Error calling add callback", e);
        }
    }
}
