/*
 * Sets the given view's width to the animated factor times a fixed base width on each frame, then
 * requests layout. The adapter's collapse animator runs from 2.0 to 1.0, so a base of 100 goes
 * from 200 back to 100.
 */
package biz.teltaren.librivox;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

class WidthUpdateListener implements ValueAnimator.AnimatorUpdateListener {

	final BookDetailsAdapter adapter;
	final View view;
	final int width;
	
	WidthUpdateListener(BookDetailsAdapter adapter, View view, int width) {
		super();
		this.adapter = adapter;
		this.view = view;
		this.width = width;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator valueAnimator) {
		ViewGroup.LayoutParams params;
		params = view.getLayoutParams();
		params.width = (int) ((Float)valueAnimator.getAnimatedValue() * width);
		view.requestLayout();
	}
}
