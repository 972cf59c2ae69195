/*
 * Row adapter over the fragment's entries list: each row shows a title and, for request type 12, a
 * description plus a context menu; every row toggles item actions on click.
 */
package biz.teltaren.catalogbase;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

class ListsAdapter extends ArrayAdapter {
    final CatalogFragment c;

    ListsAdapter(CatalogFragment c) {
        // The adapter works on c.entries itself, so appending to that list and calling
        // notifyDataSetChanged shows new rows, while a replaced list needs a new adapter.
        super(CatalogApplication.getContext(), LayoutIds.lists_row, c.entries);
        this.c = c;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(c.getActivity());
            convertView = inflater.inflate(LayoutIds.lists_row, parent, false);
        }
        TextView titleText = (TextView) convertView.findViewById(ViewIds.title);
        TextView creatorText = (TextView) convertView.findViewById(ViewIds.creator);
        View itemsList = convertView.findViewById(ViewIds.books);
        Button openButton = (Button) convertView.findViewById(ViewIds.open_button);

        // Recycled rows may keep an earlier visibility, so both are hidden on every bind.
        itemsList.setVisibility(View.GONE);
        openButton.setVisibility(View.GONE);
        // request type 12 holds CatalogEntry items with name and description
        if (c.request.getType() == 12) {
            CatalogEntry entry = (CatalogEntry) getItem(position);
            titleText.setText(entry.getName());
            creatorText.setText(entry.getDescription());
            c.registerForContextMenu(convertView);
            convertView.setOnCreateContextMenuListener(new ItemContextMenuListener(this, entry));
        } else {
            // Other request types show only the item's toString and hide the second line.
            titleText.setText(getItem(position).toString());
            creatorText.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new ItemClickToggleListener(this, itemsList, position));
        return convertView;
    }
}
