/*
 * The lists browser: a dialog that lists what a genre (4), author (5) or book list (12) request can
 * be about, filtered by the text typed above the list and paged as the list scrolls to its end. A
 * tapped row opens to show its books and an open button; the open button hands the row's request
 * to requestListener, and closing the dialog without a choice hands it null. Book lists also get
 * a button that makes a new list and a context menu to edit, copy or delete one.
 */
package biz.teltaren.catalogbase;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.Callable;

public class CatalogFragment extends DialogFragment implements ListUpdateCallback {
    View rootView;
    ListView listView;
    CatalogRequest request;
    BookSource source;
    List entries;
    ListsAdapter listsAdapter;
    /**
     * True when one load brings every entry (genres), so typing filters the loaded rows instead
     * of asking again.
     */
    boolean filtering;
    SearchController searchController;
    /**
     * The books of the row a book was last opened from.
     */
    BookAdapter bookAdapter;
    /**
     * Run by the add button; null leaves the button out.
     */
    Callable addCallable;
    RequestListener requestListener;

    static void browse(CatalogRequest request, FragmentActivity activity, BookSource source,
                     RequestListener requestListener) {
        CatalogFragment fragment = new CatalogFragment();
        fragment.request = request;
        fragment.source = source;
        fragment.requestListener = requestListener;
        if (request.getType() == 12) {
            fragment.addCallable = new NewListCall(fragment);
        }
        fragment.show(activity.getSupportFragmentManager(), "catalog_fragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.catalog_fragment, container, false);
        int title = request.getType() == 12 ? StringIds.select_list
                : request.getType() == 4 ? StringIds.select_genre : StringIds.select_author;
        ((TextView) rootView.findViewById(ViewIds.title)).setText(title);
        View filterView = CatalogApplication.getInstance().createFilterView(getActivity(),
                (ViewGroup) rootView);
        if (filterView != null) {
            ((ViewGroup) rootView).addView(filterView, 1);
        }
        listView = (ListView) rootView.findViewById(ViewIds.result_list);
        listView.setOnItemClickListener(new LoadMoreItemClickListener(this));
        filtering = request.getType() == 4;

        Button add = (Button) rootView.findViewById(ViewIds.add_button);
        if (addCallable == null) {
            add.setVisibility(View.GONE);
        } else {
            add.setOnClickListener(new AddCallClickListener(this));
        }

        // The filter text of each request type is kept for the next time the browser opens
        EditText filter = (EditText) rootView.findViewById(ViewIds.search_box);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String key = "biz.teltaren.catalogbase.filter" + request.getType();
        filter.setText(prefs.getString(key, ""));
        filter.addTextChangedListener(new PreferenceTextWatcher(this, prefs.edit(), key));
        filter.setOnEditorActionListener(new HideKeyboardEditorListener(this, filter));
        searchController = new SearchController(this);
        searchController.setQuery(filter.getText().toString());
        // Set once the first load runs, as the list calls it at once
        listView.setOnScrollListener(new EndOfListScrollListener(this));
        // The request and listener are fields, so the instance is kept across configuration
        // changes
        setRetainInstance(true);
        return rootView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        requestListener.onRequest(null);
    }

    /**
     * The open button of a row: its request becomes the choice.
     */
    void onObjectClick(Object value) {
        dismiss();
        requestListener.onRequest(SubtypeChooser.requestFor(request, value));
    }

    /**
     * Shows the books of a row's entry and the button that opens it.
     */
    void showItemActions(Object entry, ViewGroup row) {
        RecyclerView books = (RecyclerView) row.findViewById(ViewIds.books);
        Button open = (Button) row.findViewById(ViewIds.open_button);
        books.setAdapter(new BookAdapter(source, SubtypeChooser.requestFor(request, entry),
                getActivity(), row, false, new SelectionCallback(this)));
        open.setOnClickListener(new ObjectClickListener(this, entry));
        books.setVisibility(View.VISIBLE);
        open.setVisibility(View.VISIBLE);
        AnimatorSet grow = new AnimatorSet();
        grow.playTogether(ObjectAnimator.ofFloat(books, "scaleY", 0, 1),
                ObjectAnimator.ofFloat(open, "scaleX", 0, 1));
        grow.start();
    }

    void hideItemActions(ViewGroup row) {
        RecyclerView books = (RecyclerView) row.findViewById(ViewIds.books);
        Button open = (Button) row.findViewById(ViewIds.open_button);
        AnimatorSet shrink = new AnimatorSet();
        shrink.playTogether(ObjectAnimator.ofFloat(books, "scaleY", 1, 0),
                ObjectAnimator.ofFloat(open, "scaleX", 1, 0));
        shrink.addListener(new HideListsAnimatorListener(this, open, books, books));
        shrink.addListener(new ResetScaleAnimatorListener(this, books, open));
        shrink.start();
    }

    /**
     * The user's own lists can be edited and deleted; a list of someone else's can be copied.
     */
    void populateListMenu(ContextMenu menu, CatalogEntry entry) {
        if (!CatalogApplication.getInstance().hasContextMenu()) {
            return;
        }
        menu.setHeaderTitle(entry.getName());
        if (entry.isOffline()) {
            addMenuItem(menu, StringIds.edit, entry);
            addMenuItem(menu, StringIds.delete, entry);
        } else {
            addMenuItem(menu, StringIds.copy, entry);
        }
    }

    private void addMenuItem(ContextMenu menu, int text, CatalogEntry entry) {
        menu.add(Menu.NONE, text, Menu.NONE, text)
                .setOnMenuItemClickListener(new MenuItemClickListener(this, entry));
    }

    void handleMenuItem(MenuItem item, CatalogEntry entry) {
        if (item.getItemId() == StringIds.delete) {
            CatalogApplication.getInstance().confirmDelete(getActivity(),
                    new DeleteRunnable(this, entry));
        } else {
            // Editing a list that isn't the user's own saves a copy of it
            ListEditDialogFragment.createListDialog(getActivity(), this).onItemSelected(entry);
        }
    }

    /**
     * Loads the entries again for the same filter text.
     */
    @Override
    public void onListUpdated() {
        searchController.applyQuery(searchController.query);
    }

    /**
     * The add button's action for book lists: the list dialog for a new list.
     */
    static class NewListCall implements Callable {
        final CatalogFragment c;

        NewListCall(CatalogFragment c) {
            this.c = c;
        }

        @Override
        public Object call() {
            ListEditDialogFragment.createListDialog(c.getActivity(), c).onItemSelected(null);
            return null;
        }
    }

    /**
     * Deletes a list once the user has confirmed it, and shows the lists that are left.
     */
    static class DeleteRunnable implements Runnable {
        final CatalogFragment c;
        final CatalogEntry entry;

        DeleteRunnable(CatalogFragment c, CatalogEntry entry) {
            this.c = c;
            this.entry = entry;
        }

        @Override
        public void run() {
            entry.clear();
            c.onListUpdated();
        }
    }
}
