/*
 * Opens a new ListEditDialogFragment whenever an entry is chosen, handing it the entry to edit and
 * the listener to call after saving. Both are set as fields before show, so they are in place when
 * onCreateView runs. A null entry makes the dialog start from a new entry that the application
 * creates.
 */
package biz.teltaren.catalogbase;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

final class ListDialogFactory implements ItemCallback {
    final FragmentActivity activity;
    final ListUpdateCallback callback;

    ListDialogFactory(FragmentActivity activity, ListUpdateCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onItemSelected(CatalogEntry item) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        ListEditDialogFragment dialog = new ListEditDialogFragment();
        dialog.catalog = item;
        dialog.onSavedListener = callback;
        dialog.show(fragmentManager, "list_dialog");
    }
}
