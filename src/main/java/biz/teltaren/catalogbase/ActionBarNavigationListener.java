/*
 * Reacts to drop-down selections in CatalogDetailsActivity by switching the activity's current
 * request and adapter. Requests of type 5, 4 or 12 with no subtype must be loaded first. They go
 * through SubtypeChooser.choose with a SetSelectedCatalogTask that finishes the switch.
 * All other requests are applied at once and saved through the application.
 */
package biz.teltaren.catalogbase;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

class ActionBarNavigationListener implements ActionBar.OnNavigationListener {
    final CatalogDetailsActivity activity;
    final RecyclerView recyclerView;
    final ViewGroup rootView;
    /**
     * The same list the drop-down adapter shows, so itemPosition indexes it directly.
     */
    final List catalogs;

    ActionBarNavigationListener(CatalogDetailsActivity activity, RecyclerView recyclerView,
                                       ViewGroup rootView, List catalogs) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.rootView = rootView;
        this.catalogs = catalogs;
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        SetSelectedCatalogTask setSelectedCatalogTask = new SetSelectedCatalogTask(this);
        View emptyView = rootView.findViewById(android.R.id.empty);
        // The empty-state view is hidden on every selection, before the new content is chosen.
        emptyView.setVisibility(View.GONE);
        CatalogRequest request = (CatalogRequest) catalogs.get(itemPosition);
        if ((request.getType() == 5 ||
                request.getType() == 4 ||
                request.getType() == 12) && request.getSubtype() == null) {
            SubtypeChooser.choose(request, activity, setSelectedCatalogTask, activity.catalogStore);
        } else {
            activity.catalogQuery = request;
            // A fresh adapter is built for each selection and stored on the activity, so onResume
            // and NotificationReceiver act on the adapter that is shown.
            activity.catalogAdapter = new BookAdapter(activity.catalogStore, request, activity, rootView, true, activity.catalogListener);
            activity.catalogAdapter.setFullWidth(false);
            recyclerView.setAdapter(activity.catalogAdapter);
            CatalogApplication.getInstance().saveCatalogQuery(request);
        }
        // Always reports the selection as handled.
        return true;
    }
}
