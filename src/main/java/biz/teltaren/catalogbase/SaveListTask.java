/*
 * Copies the books of the dialog's original list into its catalog off the main thread.
 * onPreExecute disables OK and points cancel at this task. The background step loads the original
 * query's books and, unless cancelled, refreshes the catalog and stores them. On completion the
 * dialog is dismissed and its listener notified.
 */
package biz.teltaren.catalogbase;

import android.os.AsyncTask;
import android.widget.Button;

import java.util.List;

class SaveListTask extends AsyncTask<Void, Void, Void> {
    final ListEditDialogFragment dialog;

    SaveListTask(ListEditDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return saveInBackground(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onSaveComplete(result);
    }

    @Override
    protected void onPreExecute() {
        Button cancelButton = (Button) dialog.view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new CancelSaveClickListener(this));
        Button okButton = (Button) dialog.view.findViewById(R.id.ok);
        okButton.setText(R.string.saving);
        okButton.setEnabled(false);
    }

    protected Void saveInBackground(Void... params) {
        BookSource source = CatalogApplication.getInstance().getCatalogStore();
        List books = source.loadBooks(dialog.originalCatalog.getQuery(), 0);
        // If the task is cancelled during the load, the catalog is left untouched. AsyncTask then
        // calls onCancelled instead of onPostExecute, so onSaveComplete does not run.
        if (!isCancelled()) {
            dialog.catalog.refresh();
            dialog.catalog.setBooks(books);
        }
        return null;
    }

    protected void onSaveComplete(Void result) {
        dialog.dismiss();
        dialog.onSavedListener.onListUpdated();
    }
}
