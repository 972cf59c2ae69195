/*
 * Finishes a drop-down selection that needed loading first. When the inherited callback field
 * holds the loaded request, it becomes the activity's current request with a new adapter, the
 * drop-down is rebuilt and the choice is saved. When callback is null, only the drop-down is
 * rebuilt, which selects the unchanged catalogQuery again.
 */
package biz.teltaren.catalogbase;

class SetSelectedCatalogTask extends BaseLoadTask {
    final ActionBarNavigationListener navigationListener;

    SetSelectedCatalogTask(ActionBarNavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    @Override
    public Object call() {
        return runSelection();
    }

    public Void runSelection() {
        if(callback == null) {
            navigationListener.activity.setupListNavigation(navigationListener.recyclerView);
        }
        else {
            navigationListener.activity.catalogQuery = callback;
            navigationListener.activity.catalogAdapter = new BookAdapter(navigationListener.activity.catalogStore, navigationListener.activity.catalogQuery, navigationListener.activity, navigationListener.rootView, true, navigationListener.activity.catalogListener);
            navigationListener.recyclerView.setAdapter(navigationListener.activity.catalogAdapter);
            // Rebuilding after catalogQuery changes lets setupListNavigation add the loaded
            // request if it has a subtype, and select it.
            navigationListener.activity.setupListNavigation(navigationListener.recyclerView);
            CatalogApplication.getInstance().saveCatalogQuery(callback);
        }
        return null;
    }
}
