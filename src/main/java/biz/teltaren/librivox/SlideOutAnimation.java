/*
 * Moves a view inside a FrameLayout back by shrinking its right margin from rightMarginStart and
 * its top margin from topMarginStart, both reaching zero when the animation ends.
 */
package biz.teltaren.librivox;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

class SlideOutAnimation extends Animation {
    final CatalogActivity catalog;
	final View v;
	final int rightMarginStart;
    final int topMarginStart;
	SlideOutAnimation(CatalogActivity catalog, View v, int rightMarginStart, int topMarginStart) {
        this.catalog = catalog;
		this.v = v;
		this.rightMarginStart = rightMarginStart;
        this.topMarginStart = topMarginStart;
	}
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)v.getLayoutParams();
		// The squared remainder makes the right margin fall fast at first: with start 100 at time
		// 0.5 it is already 25.
		layoutParams.rightMargin =  (int)(rightMarginStart * (1.0 - interpolatedTime) * (1.0 - interpolatedTime));
        layoutParams.topMargin = (int)(topMarginStart * (1.0 - interpolatedTime));
		v.requestLayout();
	}

}
