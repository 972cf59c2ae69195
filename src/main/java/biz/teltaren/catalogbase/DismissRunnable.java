/*
 * The deferred save step that the application's runWhenReady runs for public lists.
 */
package biz.teltaren.catalogbase;

class DismissRunnable implements Runnable {
    final OkClickListener parent;

    DismissRunnable(OkClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.dialog.saveChanges();
    }
}
