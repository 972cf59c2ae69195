/*
 * On each animation frame, sets the owner's thumb container width to the animated factor times the
 * owner's base width; a factor of 1.5 and a base of 100 give 150. It then requests layout so the
 * change is drawn.
 */
package biz.teltaren.librivox;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class ContainerWidthUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	final ThumbsButtonClickListener owner;
	ContainerWidthUpdateListener(ThumbsButtonClickListener owner) {
		super();
		this.owner = owner;
	}
	@Override
	public void onAnimationUpdate(ValueAnimator valueAnimator) {
		ViewGroup.LayoutParams params;
		params = owner.thumbContainer.getLayoutParams();
		params.width = (int) ((Float)valueAnimator.getAnimatedValue() * owner.width);
		owner.thumbContainer.requestLayout();
	}
}
