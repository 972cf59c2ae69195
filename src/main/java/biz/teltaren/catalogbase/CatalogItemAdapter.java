/*
 * Supplies the rows of the catalog drop-down. Each CatalogRequest is shown by its toString text,
 * in a view 500 pixels wide and as tall as the theme's action bar.
 */
package biz.teltaren.catalogbase;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class CatalogItemAdapter extends ArrayAdapter  {
    final CatalogDetailsActivity activity;
    /**
     * The layout inflated for new rows; its root must be a TextView, since getView casts it.
     */
    private int layoutResId;

    CatalogItemAdapter(CatalogDetailsActivity activity, Context context,
                              int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        this.activity = activity;
        layoutResId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // Recycled views are reused, and a row is inflated without a parent only when none is
        // passed in.
        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            view = vi.inflate(layoutResId, null);
        } else {
            view = convertView;
        }

        CatalogRequest item = (CatalogRequest) getItem(position);
        TextView text = (TextView) view;
        text.setText(item.toString());
        // The width is in raw pixels, not scaled by screen density.
        final int minWidth = 500;
        TypedValue typedValue = new TypedValue();
        int height = 50;       // only used if the action bar size can't be resolved
        // The theme's actionBarSize is a dimension that is converted to pixels for this display;
        // for example, 56dp at density 2.0 gives 112 pixels.
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            height = TypedValue.complexToDimensionPixelSize(typedValue.data,
                    activity.getResources().getDisplayMetrics());
        }
        AbsoluteLayout.LayoutParams desiredSize =
                new AbsoluteLayout.LayoutParams(minWidth, height, 0, 0);
        view.setLayoutParams(desiredSize);

        return view;
    }
}
