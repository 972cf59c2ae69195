package biz.teltaren.catalogbase;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import java.util.List;

/**
 * Lets the user pick what a genre (4), author (5) or book list (12) request is about. The choices
 * load off the UI thread and are listed in a dialog; book lists are picked in the lists browser,
 * CatalogFragment, instead. The task then gets the filled request, or null when the choice is
 * cancelled, and is called.
 */
public class SubtypeChooser extends AsyncTask<Void, Void, List>
        implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener,
        RequestListener {
    final CatalogRequest request;
    final FragmentActivity activity;
    final BaseLoadTask task;
    final BookSource source;
    private List choices;

    SubtypeChooser(CatalogRequest request, FragmentActivity activity, BaseLoadTask task,
                   BookSource source) {
        this.request = request;
        this.activity = activity;
        this.task = task;
        this.source = source;
    }

    public static void choose(CatalogRequest request, FragmentActivity activity, BaseLoadTask task,
                              BookSource source) {
        SubtypeChooser chooser = new SubtypeChooser(request, activity, task, source);
        if (request.getType() == 12) {
            CatalogFragment.browse(request, activity, source, chooser);
        } else {
            chooser.execute();
        }
    }

    @Override
    protected List doInBackground(Void... params) {
        switch (request.getType()) {
            case 4:
                // The genre list
                return source.fetchSimilar(null, 0);
            case 5:
                // All authors: an author search with no text
                return source.searchBooks("", 0);
            default:
                return source.fetchPage("", 0);
        }
    }

    @Override
    protected void onPostExecute(List result) {
        if (result == null) {
            // Nothing could be loaded: the choice is given up
            onCancel(null);
            return;
        }
        choices = result;
        String[] names = new String[choices.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = choices.get(i).toString();
        }
        new AlertDialog.Builder(activity, StyleIds.LVDialogTheme)
                .setTitle(request.toString())
                .setItems(names, this)
                .setOnCancelListener(this)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        finish(requestFor(request, choices.get(which)));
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
     * The lists browser's choice, or null when it was closed without one.
     */
    @Override
    public void onRequest(CatalogRequest chosen) {
        finish(chosen);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish(null);
    }

    private void finish(CatalogRequest filled) {
        task.setCallback(filled);
        try {
            task.call();
        } catch (Exception e) {
            Log.e("CatalogBase", "Applying the chosen " + request, e);
        }
    }
}
