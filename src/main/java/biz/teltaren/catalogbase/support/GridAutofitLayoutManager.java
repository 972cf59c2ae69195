/*
 * Lays out a RecyclerView grid whose span count comes from the available width (vertical) or
 * height (horizontal) divided by a minimum item size. Changing the item size or the measure specs
 * only marks the count dirty. The recount then happens at the start of the next onLayoutChildren,
 * before the grid layout runs.
 */
package biz.teltaren.catalogbase.support;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;

public class GridAutofitLayoutManager extends GridLayoutManager {
    private int minItemSize;
    private boolean spanCountDirty;
    private int lastHeightSpec = 0;
    private int lastWidthSpec;

    public GridAutofitLayoutManager(Context paramContext, int paramInt) {
        // Starts with one span, because the view has no size yet; the real count is computed on
        // the first layout.
        super(paramContext, 1);
        this.spanCountDirty = true;
        setMinItemSize(resolveMinItemSize(paramContext, paramInt));
    }

    // Falls back to 48dp when no positive size is given.
    private int resolveMinItemSize(Context paramContext, int paramInt) {
        if (paramInt <= 0)
            return (int) TypedValue.applyDimension(1, 48.0F, paramContext.getResources().getDisplayMetrics());
        return paramInt;
    }

    public void setMinItemSize(int paramInt) {
        if ((paramInt > 0) && (paramInt != this.minItemSize)) {
            this.minItemSize = paramInt;
            this.spanCountDirty = true;
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler paramRecycler, RecyclerView.State paramState) {
        if ((this.spanCountDirty) && (this.minItemSize > 0)) {
            if (getOrientation() == 1) {
                // Vertical orientation: e.g. a 1080px width with no padding and a 200px minimum
                // gives 5 spans, and a width below the minimum still yields 1.
                setSpanCount(Math.max(1, (getWidth() - getPaddingRight() - getPaddingLeft()) / this.minItemSize));
            } else {
                setSpanCount(Math.max(1, (getHeight() - getPaddingTop() - getPaddingBottom()) / this.minItemSize));
            }
            this.spanCountDirty = false;
        }
        super.onLayoutChildren(paramRecycler, paramState);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler paramRecycler, RecyclerView.State paramState, int paramInt1, int paramInt2) {
        super.onMeasure(paramRecycler, paramState, paramInt1, paramInt2);
        // A new width or height spec can change the available space, so the span count is
        // recomputed on the next layout.
        if ((this.lastWidthSpec != paramInt1) || (this.lastHeightSpec != paramInt2)) {
            this.spanCountDirty = true;
            this.lastWidthSpec = paramInt1;
            this.lastHeightSpec = paramInt2;
        }
    }
}
