/*
 * Shows a book's details as a list inside the hosting BookTabsActivity, whose book field supplies
 * all the data. onCreateView inflates the layout and keeps its contents container.
 * onActivityCreated runs after it, reads the activity and fills that container only for favorite
 * books. onResume attaches a new BookDetailsAdapter each time and registers the list for context
 * menus.
 */
package biz.teltaren.librivox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import biz.teltaren.catalogbase.CatalogApplication;
import biz.teltaren.librivox.resources.LayoutIds;
import biz.teltaren.librivox.resources.ViewIds;

public class BookContentsFragment extends android.support.v4.app.ListFragment {
	
	BookTabsActivity activity;
	private LinearLayout contentsLayout;

	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
	    // The cast requires the host to be a BookTabsActivity. The adapter reads the book through
	    // this field, so it must be set before onResume builds the adapter.
	    activity = (BookTabsActivity) super.getActivity();
	    if (activity.book.isFavorite()) {
			CatalogApplication.getInstance().showContents(contentsLayout, activity.book.getWebUrl());
	    }
		super.onActivityCreated(savedInstanceState);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(LayoutIds.book_contents, container, false);
		// Kept here so that onActivityCreated, which runs later, can pass it to showContents.
		contentsLayout = (LinearLayout)view.findViewById(ViewIds.book_contents);
		return view;
    }
    
    @Override
    public void onResume() {
    	ListView lv = getListView();
    	lv.setTextFilterEnabled(true);
    	BaseAdapter adapter;

    	// A new adapter is made on every resume, so the rows show the book's current reviews and
    	// stored rating.
    	adapter = new BookDetailsAdapter(this);
    	
    	setListAdapter(adapter);
    	registerForContextMenu(lv);
    	
    	super.onResume();
    }

}
