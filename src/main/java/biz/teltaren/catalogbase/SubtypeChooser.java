package biz.teltaren.catalogbase;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

/**
 * Lets the user pick what a genre (4), author (5) or book list (12) request is about, in the
 * browser CatalogFragment. The task then gets the filled request, or null when the choice is
 * cancelled, and is called.
 */
public class SubtypeChooser implements RequestListener {
    final CatalogRequest request;
    final BaseLoadTask task;

    SubtypeChooser(CatalogRequest request, BaseLoadTask task) {
        this.request = request;
        this.task = task;
    }

    public static void choose(CatalogRequest request, FragmentActivity activity, BaseLoadTask task,
                              BookSource source) {
        CatalogFragment.browse(request, activity, source, new SubtypeChooser(request, task));
    }

    /**
     * The request for one choice: a genre or author fills the request's subtype, a book list has
     * its own request.
     */
    static CatalogRequest requestFor(CatalogRequest request, Object choice) {
        if (choice instanceof NamedEntry) {
            NamedEntry entry = (NamedEntry) choice;
            CatalogRequest filled = new CatalogRequest(request.getType()).setSubtype(entry.getName());
            // Genre books are asked for by the server's name; author books by the shown name
            if (request.getType() == 4) {
                filled.setMachineType(entry.getSystemName());
            }
            return filled;
        }
        return ((CatalogEntry) choice).getQuery();
    }

    /**
     * The browser's choice, or null when it was closed without one.
     */
    @Override
    public void onRequest(CatalogRequest chosen) {
        task.setCallback(chosen);
        try {
            task.call();
        } catch (Exception e) {
            Log.e("CatalogBase", "Applying the chosen " + request, e);
        }
    }
}
