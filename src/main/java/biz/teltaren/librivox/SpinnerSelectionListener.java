/*
 * Handles a category chosen in a listing row's spinner. The entry after the categories closes the
 * row. Types 5, 4 and 12 without a subtype go to SubtypeChooser with a SelectionUpdateTask. Any
 * other choice replaces the row's request, attaches a new BookAdapter to the inner list, restores
 * its saved scroll state and logs the view as opened.
 */
package biz.teltaren.librivox;

import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.List;

import biz.teltaren.catalogbase.BookAdapter;
import biz.teltaren.catalogbase.BookSource;
import biz.teltaren.catalogbase.CatalogRequest;
import biz.teltaren.catalogbase.SubtypeChooser;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    final BookListAdapter owner;
    final ViewGroup container;
    final List categories;
    final int position;
    final CatalogRequest item;
    final Spinner spinner;
    final BookSource listState;
    final RecyclerView listings;
    /**
     * Lets the first onItemSelected call on this listener go unlogged, so only later choices are
     * recorded.
     */
    private boolean initialSelectionDone;

    SpinnerSelectionListener(BookListAdapter bookListAdapter, ViewGroup children,
                             List<CatalogRequest> categories1, int ridx, CatalogRequest request,
                             Spinner spinner1, BookSource listState1, RecyclerView listings1) {
        owner = bookListAdapter;
        container = children;
        categories = categories1;
        position = ridx;
        item = request;
        spinner = spinner1;
        listState = listState1;
        listings = listings1;
        initialSelectionDone = false;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int catIndex, long id) {
        View emptyMsg = container.findViewById(android.R.id.empty);
        emptyMsg.setVisibility(View.GONE);
        // Index categories.size() is the close entry that BookListAdapter appends after the
        // categories.
        if(catIndex == categories.size()) {
            // Close.
            CategoryManager logger = new CategoryManager(owner.ctx.activity);
            CatalogRequest request = owner.ctx.requests.get(position);
            logger.addHistoryRecord(BrowseAction.CLOSE_VIEW, request);
            // Removing the request makes the list differ from the adapter's snapshot, so
            // notifyDataSetChanged rebuilds the whole list.
            owner.ctx.requests.remove(position);
            owner.ctx.adapter.notifyDataSetChanged();
            return;
        }

        final CatalogRequest cat = (CatalogRequest) categories.get(catIndex);


        SelectionUpdateTask update = new SelectionUpdateTask(this);

        if((cat.getType() == 5 || cat.getType() == 4
            || cat.getType() == 12) && cat.getSubtype() == null) {
            // The request list is left unchanged here. SelectionUpdateTask applies the chosen
            // subtype, or restores the old selection, once the chooser returns.
            SubtypeChooser.choose(cat, owner.ctx.activity, update, listState);
        } else {
            // The request is replaced in place when the row still has one, and appended when the
            // row index is past the end of the list.
            if(owner.ctx.requests.size() > position) {
                owner.ctx.requests.set(position, cat);
            } else {
                owner.ctx.requests.add(cat);
            }
            final BookAdapter listingsAdapter = new BookAdapter(listState, cat,
                    owner.ctx.activity, container, false, owner.ctx.menuBinder);
            listings.setAdapter(listingsAdapter);
            // State saved earlier by ScrollStateSaver for an equal request brings the list back to
            // where it was scrolled.
            Parcelable state = owner.ctx.scrollStates.get(cat);
            if(state != null) {
                listings.getLayoutManager().onRestoreInstanceState(state);
            }
            if(initialSelectionDone) {
                // Don't log this if the spinner gets selected by rebuilding the view
                CategoryManager logger = new CategoryManager(owner.ctx.activity);
                logger.addHistoryRecord(BrowseAction.OPEN_VIEW, cat);
            } else {
                initialSelectionDone = true;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
