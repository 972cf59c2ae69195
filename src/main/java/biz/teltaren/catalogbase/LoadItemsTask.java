/*
 * Background loader for one page of catalog results, driven by a SearchController. onPreExecute
 * snapshots the controller's query, page and reset flag and shows a progress bar or a loading
 * footer; fetchItems calls the source method picked by request type off the UI thread; showResults
 * replaces or extends the fragment's entries, treats null as failure, and starts a queued task if
 * another query arrived meanwhile.
 */
package biz.teltaren.catalogbase;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

class LoadItemsTask extends AsyncTask<Void, Void, List> {
    final SearchController state;
    private String query;
    private int page;
    private boolean reset;
    private View footer;

    LoadItemsTask(SearchController state) {
        this.state = state;
    }

    @Override
    protected List doInBackground(Void... params) {
        return fetchItems(params);
    }

    @Override
    protected void onPostExecute(List items) {
        showResults(items);
    }

    @Override
    protected void onPreExecute() {
        // Snapshotting here keeps a query change made during the fetch from altering this run;
        // applyQuery marks such a change as pending instead.
        state.loading = true;
        query = state.query;
        page = state.page;
        reset = state.reset;
        if (reset) {
            state.c.rootView.findViewById(ViewIds.progress_bar).setVisibility(View.VISIBLE);
            // A reset always fetches from page 0, whatever page is stored.
            page = 0;
        } else {
            LayoutInflater inflater = (LayoutInflater) state.c.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            footer = inflater.inflate(LayoutIds.tail_row, state.c.listView, false);
            state.c.listView.addFooterView(footer);
        }
        state.c.rootView.findViewById(ViewIds.error_text).setVisibility(View.GONE);
    }

    protected List fetchItems(Void... params) {
        List newItems;
        switch (state.c.request.getType()) {
            case 4:
                newItems = state.c.source.fetchSimilar(query, page);
                break;
            case 5:
                newItems = state.c.source.searchBooks(query, page);
                break;
            case 12:
                newItems = state.c.source.fetchPage(query, page);
                break;
            default:
                throw new UnsupportedOperationException("Unsupported type " + state.c.request);
        }
        return newItems;
    }

    protected void showResults(List items) {
        state.c.rootView.findViewById(ViewIds.progress_bar).setVisibility(View.GONE);
        if (footer != null) {
            state.c.listView.removeFooterView(footer);
            footer = null;
        }

        if (items != null) {
            // An empty page ends paging, and in filtering mode the single load is all there is.
            if (items.isEmpty() || state.c.filtering)
                state.moreToLoad = false;
            if (reset || state.c.entries == null) {
                // Page advances in steps of 40: a reset load leaves 40, the next fetch uses 40 and
                // stores 80.
                state.page = 40;
                state.c.entries = items;
                state.c.listsAdapter = new ListsAdapter(state.c);
                LayoutInflater inflater = (LayoutInflater) CatalogApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A footer added before setAdapter makes the ListView wrap the adapter so later
                // footers can be added; it is removed right after.
                footer = inflater.inflate(LayoutIds.tail_row, state.c.listView, false);
                state.c.listView.addFooterView(footer);
                state.c.listView.setAdapter(state.c.listsAdapter);
                if (state.c.filtering)
                    state.c.listsAdapter.getFilter().filter(state.query);
                state.c.listView.removeFooterView(footer);
                footer = null;
            } else {
                state.page = page + 40;
                state.c.entries.addAll(items);
                state.c.listsAdapter.notifyDataSetChanged();
            }
        }
        // Null means the fetch failed: paging stops, rows are cleared, and failed lets the next
        // setQuery or refresh retry the same query.
        if (items == null) {
            state.moreToLoad = false;
            state.failed = true;
            if (state.c.entries != null)
                state.c.entries.clear();
            if (state.c.listsAdapter != null)
                state.c.listsAdapter.notifyDataSetChanged();
            state.c.rootView.findViewById(ViewIds.error_text).setVisibility(View.VISIBLE);
        }
        state.loading = false;

        if (state.pending) {
            state.pending = false;
            // An AsyncTask runs only once, so the queued query needs a new task.
            LoadItemsTask task = new LoadItemsTask(state);
            task.execute();
        }
    }
}
