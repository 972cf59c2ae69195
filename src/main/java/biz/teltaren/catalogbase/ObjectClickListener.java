/*
 * Click listener that hands its fixed value object to the fragment's onObjectClick, ignoring which
 * view was clicked.
 */
package biz.teltaren.catalogbase;

import android.view.View;

class ObjectClickListener implements View.OnClickListener {
    final CatalogFragment c;
    private final Object value;

    ObjectClickListener(final CatalogFragment c, Object value) {
        this.c = c;
        this.value = value;
    }

    @Override
    public void onClick(View v) {
        c.onObjectClick(value);
    }
}
