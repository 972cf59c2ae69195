/*
 * Runs the collapse of a review's vote controls alongside the width animation. At the start, each
 * toggle that is not checked shrinks to 60% over 300 ms. At the end, both toggles are hidden and
 * the rating button is shown again. Cancel and repeat do nothing.
 */
package biz.teltaren.librivox;

import android.animation.Animator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ToggleButton;

class ThumbsAnimatorListener implements Animator.AnimatorListener {

	final BookDetailsAdapter adapter;
	final ToggleButton thumbsUpButton;
	final ToggleButton thumbsDownButton;
	final ImageButton thumbsContainerButton;
	
	ThumbsAnimatorListener(BookDetailsAdapter adapter, ToggleButton thumbsUpButton,
			ToggleButton thumbsDownButton, ImageButton thumbsContainerButton) {
		super();
		this.adapter = adapter;
		this.thumbsUpButton = thumbsUpButton;
		this.thumbsDownButton = thumbsDownButton;
		this.thumbsContainerButton = thumbsContainerButton;
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		
	}
	@Override
	public void onAnimationEnd(Animator animation) {
		thumbsUpButton.setVisibility(View.GONE);
		thumbsDownButton.setVisibility(View.GONE);
		thumbsContainerButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		
	}

	@Override
	public void onAnimationStart(Animator animation) {
		// The pivot is at the left edge and the bottom, so the thumbs-up toggle shrinks toward its
		// bottom-left corner. The second scale pivots at the top-right.
		Animation scale1 = new ScaleAnimation(1.0f, 0.6f,
				1.0f, 0.6f, 
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		scale1.setDuration(300);
		Animation scale2 = new ScaleAnimation(1.0f, 0.6f,
				1.0f, 0.6f, 
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		scale2.setDuration(300);

		// A checked toggle keeps its full size, so the chosen vote stays visible until the
		// animation ends.
		if (!thumbsUpButton.isChecked()) {
			thumbsUpButton.startAnimation(scale1);
		}
		if (!thumbsDownButton.isChecked()) {
			thumbsDownButton.startAnimation(scale2);
		}
	}
}
