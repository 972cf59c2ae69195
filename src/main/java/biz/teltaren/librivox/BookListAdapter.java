/*
 * Builds the outer catalog list from ctx.requests, where each request gets a row with a category
 * spinner, a details button and an inner RecyclerView of books, and a signed-in account adds
 * header rows between them. getView picks a header or a listing row by position, and getItemId
 * maps a list position back to a request index. Row listeners reach back through ctx to edit the
 * request list and then call notifyDataSetChanged. That call either rebuilds the list or only
 * refreshes the inner lists that are visible.
 */
package biz.teltaren.librivox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import biz.teltaren.catalogbase.BookAdapter;
import biz.teltaren.catalogbase.BookSource;
import biz.teltaren.catalogbase.CatalogRequest;

class BookListAdapter extends BaseAdapter {
    final CatalogActivity ctx;
    /**
     * Shared by the RecyclerView of every row, so book item views can be reused across rows and
     * not only within one.
     */
    private RecyclerView.RecycledViewPool rvPool = new RecyclerView.RecycledViewPool();
    /**
     * Snapshot of ctx.requests taken at the last rebuild, which notifyDataSetChanged compares
     * against.
     */
    private List items;
    private boolean loggedIn;
    /**
     * Set the first time a listing row is bound, so a refresh that arrives before any row was
     * shown does nothing.
     */
    private ListView parentView;

    BookListAdapter(CatalogActivity catalogActivity) {
        ctx = catalogActivity;
        items = new ArrayList(ctx.requests);
        loggedIn = ((LibriVoxApplication) LibriVoxApplication.getInstance()).getAccount() != null;
    }

    @Override
    public int getCount() {
        // One header for every three requests plus a leading one: with 4 requests and a signed-in
        // account that is 1 + 1 + 4 = 6 rows.
        return (loggedIn ? ( 1 + (ctx.requests.size()/3) ) : 0) + ctx.requests.size();
    }

    @Override
    public Object getItem(int position) {
        return ctx.requests.get((int) getItemId(position));
    }

    @Override
    public long getItemId(int position) {
        // Every fourth row is an extra view, so skip those when mapping to a request.
        if(loggedIn) {
            // Example: rows 1, 2 and 3 map to requests 0, 1 and 2, and row 5 maps to 5 - (1 + 1) =
            // 3, while rows 0, 4 and 8 are headers.
            position -= (position / 4) + 1;
        }
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if(loggedIn && position%4 == 0) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return loggedIn ? 2 : 1;
    }

    @Override
    public void notifyDataSetChanged() {
        // List.equals means the list is rebuilt only when a request was added, removed or
        // replaced; otherwise each visible row's book adapter is refreshed in place, with query
        // types 0, 1, 7, 11 and 12 reset and the rest only redrawn.
        if (!ctx.requests.equals(items)) {
            items = new ArrayList(ctx.requests);
            super.notifyDataSetChanged();
        } else {
            if (parentView == null) {
                return;
            }
            for (int index = 0; index < parentView.getChildCount(); index++) {
                View childView = parentView.getChildAt(index);
                RecyclerView rv = ((RecyclerView) childView.findViewById(R.id.listings));
                if (rv == null) {
                    continue;
                }
                BookAdapter bookAdapter = (BookAdapter) rv.getAdapter();
                if (bookAdapter == null) {
                    continue;
                }
                int type = bookAdapter.getQuery().getType();

                if (type == 1 || type == 0
                        || type == 7
                        || type == 11
                        || type == 12) {
                    bookAdapter.reset();
                } else {
                    bookAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 1) {
            return getHeaderView(convertView, parent);
        } else {
            return getListingView((int) getItemId(position), convertView, parent);
        }
    }

    private View getHeaderView(View convertView, ViewGroup parent) {
        // A recycled header is reused until a minute has passed since ctx.headerRefreshTime. That
        // timestamp is shared, so one rebuilt header restarts the minute for all of them.
        if(convertView == null || ctx.headerRefreshTime + 60000 <= System.currentTimeMillis()) {
            ctx.headerRefreshTime = System.currentTimeMillis();
            LibriVoxApplication ma = (LibriVoxApplication)LibriVoxApplication.getInstance();
            return ma.createExtraView(ctx.activity, parent);
        }
        return convertView;
    }

    private View getListingView(int position, View convertView, ViewGroup parent) {
        final int ridx = position;
        final CatalogRequest request = ctx.requests.get(position);

        parentView = (ListView) parent;
        ViewGroup viewGroup;

        final List<CatalogRequest> categories;

        if (convertView != null) {
            viewGroup = (ViewGroup) convertView;
        } else {
            LayoutInflater inflater = (LayoutInflater) ctx.activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewGroup = (ViewGroup) inflater.inflate(R.layout.book_list, parent, false);
        }
        final BookSource listState = ((LibriVoxApplication) ctx.activity.getApplication()).getCatalogStore();
        final RecyclerView listings = (RecyclerView) viewGroup.findViewById(R.id.listings);
        listings.setRecycledViewPool(rvPool);
        ctx.registerForContextMenu(listings);

        // A recycled row keeps its old listeners, so the previous scroll listener is removed
        // before a new one is added each time it is rebound.
        Object oldSaver = listings.getTag(R.id.listings);
        if (oldSaver instanceof ScrollStateSaver) {
            listings.removeOnScrollListener((ScrollStateSaver) oldSaver);
        }
        ScrollStateSaver saver = new ScrollStateSaver(this);
        listings.addOnScrollListener(saver);
        listings.setTag(R.id.listings, saver);


        Button detailsButton = (Button) viewGroup.findViewById(R.id.expand);
        detailsButton.setOnClickListener(new DetailsClickListener(this, position));


        Spinner spinner = (Spinner) viewGroup.findViewById(R.id.category);
        // A request with a subtype is appended, so it becomes the last spinner entry and can be
        // shown as selected.
        categories = CategoryManager.getDefaultCategories();
        if(request.getSubtype() != null) {
            categories.add(request);
        }
        List<String> categoryNames = new ArrayList<>();
        for(CatalogRequest cat: categories) {
            categoryNames.add(cat.toString());
        }
        // The close entry sits after all the categories, at index categories.size(), and
        // SpinnerSelectionListener treats that index as removing this row.
        categoryNames.add(ctx.getString(R.string.close));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(ctx.activity, R.layout.spinner_row_base,
                categoryNames);
        adapter.setDropDownViewResource(R.layout.spinner_row);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, viewGroup,
                categories, ridx, request, spinner, listState, listings));

        // The entry matching the row is the request itself when it has no subtype, and the
        // appended last entry when it has one.
        if(request.getSubtype() == null) {
            spinner.setSelection(categories.indexOf(request), false);
        } else {
            spinner.setSelection(categories.size() - 1, false);
        }
        return viewGroup;
    }



}
