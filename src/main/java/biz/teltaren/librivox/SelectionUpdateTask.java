/*
 * Callback given to SubtypeChooser. When no request comes back it restores the spinner to the
 * row's current request; otherwise it selects or installs the chosen request and opens it.
 */
package biz.teltaren.librivox;

import biz.teltaren.catalogbase.BaseLoadTask;

class SelectionUpdateTask extends BaseLoadTask {
    final SpinnerSelectionListener listener;

    SelectionUpdateTask(SpinnerSelectionListener spinnerSelectionListener) {
        listener = spinnerSelectionListener;
    }

    @Override
    public Object call() {
        return applySelection();
    }

    public Void applySelection() {
        if(callback == null) {
            // Nothing was chosen; restore the previous spinner selection.
            if(listener.item.getSubtype() == null) {
                listener.spinner.setSelection(listener.categories.indexOf(listener.item),
                        false);
            } else {
                listener.spinner.setSelection(listener.categories.size() - 1, false);
            }
        } else {

            if(listener.categories.contains(callback)) {
                listener.spinner.setSelection(listener.categories.indexOf(callback), false);
            } else {
                // A request with a subtype that is not among the spinner's categories replaces
                // this row's request, and the rebuilt row then lists it as its last spinner entry.
                listener.owner.ctx.requests.set(listener.position, callback);
                listener.owner.ctx.adapter.notifyDataSetChanged();
            }
            listener.owner.ctx.openRequest(callback);
        }
        return null;
    }
}
