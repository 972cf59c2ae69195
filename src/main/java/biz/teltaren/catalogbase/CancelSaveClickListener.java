/*
 * Replaces the cancel action while saving: it cancels SaveListTask, interrupting its worker
 * thread, and closes the dialog.
 */
package biz.teltaren.catalogbase;

import android.view.View;

class CancelSaveClickListener implements View.OnClickListener {
    final SaveListTask task;

    CancelSaveClickListener(SaveListTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        task.cancel(true);
        task.dialog.dismiss();
    }
}
