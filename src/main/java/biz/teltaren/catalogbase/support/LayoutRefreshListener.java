/*
 * One-shot global-layout callback that unregisters itself, then forces the scaling layout to
 * re-measure and redraw after the view tree has laid out.
 */
package biz.teltaren.catalogbase.support;

import android.view.ViewTreeObserver;

class LayoutRefreshListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ScalingLinearLayout layout;

    LayoutRefreshListener(ScalingLinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onGlobalLayout() {
        layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        layout.requestLayout();
        layout.invalidate();
    }
}
