/*
 * Mirror of ExpandHeightAnimation for a view in a FrameLayout. The height drops from startHeight
 * by heightDelta and the top margin falls from marginDelta to zero, with a layout pass on each
 * frame.
 */
package biz.teltaren.librivox;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

class ShrinkHeightAnimation extends Animation {
    final CatalogActivity catalog;
	final View v;
	final int marginDelta;
	final int startHeight;
	final int heightDelta;
	ShrinkHeightAnimation(CatalogActivity catalog, View v, int startHeight, int heightDelta,
			int marginDelta) {
        this.catalog = catalog;
		this.v = v;
		this.startHeight = startHeight;
		this.heightDelta = heightDelta;
		this.marginDelta = marginDelta;
	}
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		v.getLayoutParams().height = (int)(startHeight - (heightDelta * interpolatedTime));
		((FrameLayout.LayoutParams)v.getLayoutParams()).topMargin = (int)(marginDelta * (1.0f - interpolatedTime));
		v.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
