/*
 * Reload button handler: empties the adapter and fetches again from page 0.
 */
package biz.teltaren.catalogbase;

import android.view.View;

class ReloadClickListener implements android.view.View.OnClickListener {
    final BookAdapter adapter;

    ReloadClickListener(BookAdapter bookAdapter) {
        adapter = bookAdapter;
    }

    @Override
    public void onClick(View v) {
        adapter.reset();
    }
}
