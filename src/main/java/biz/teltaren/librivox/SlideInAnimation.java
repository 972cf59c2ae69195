/*
 * Moves a view inside a FrameLayout by growing its right margin from zero to rightMarginDelta and
 * its top margin from zero to topMarginDelta over the animation.
 */
package biz.teltaren.librivox;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

class SlideInAnimation extends Animation {
    final CatalogActivity catalog;
	final View v;
	final int rightMarginDelta;
	final int topMarginDelta;
	SlideInAnimation(CatalogActivity catalog, View v, int rightMarginDelta, int topMarginDelta) {
        this.catalog = catalog;
		this.v = v;
		this.rightMarginDelta = rightMarginDelta;
		this.topMarginDelta = topMarginDelta;
	}
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)v.getLayoutParams();
		// Squaring time makes the right margin move slowly at first: with delta 100 at time 0.5 it
		// is 25, not 50.
		layoutParams.rightMargin = (int)(rightMarginDelta * interpolatedTime * interpolatedTime);
		layoutParams.topMargin = (int)(topMarginDelta * interpolatedTime);
		v.requestLayout();
	}

}
