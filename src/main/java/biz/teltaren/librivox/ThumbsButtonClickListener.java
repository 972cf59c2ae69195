/*
 * Expands a review's vote controls when the rating button is tapped. The button is hidden, both
 * toggles appear and grow from 60% to full size over 400 ms, and the container widens. The width
 * comes from a separate animator whose update listener reads this object's container and base
 * width, so those fields act as shared state. The adapter's animator later runs the opposite
 * collapse.
 */
package biz.teltaren.librivox;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ToggleButton;

class ThumbsButtonClickListener implements View.OnClickListener {

	final BookDetailsAdapter adapter;
	final ToggleButton thumbsUpButton;
	final ToggleButton thumbsDownButton;
	final ImageButton ratingButton;
	final View thumbContainer;
	/**
	 * The base width from the container's layout params, read once when the row was bound.
	 */
	final int width;

	ThumbsButtonClickListener(BookDetailsAdapter adapter,
			ToggleButton thumbsUpButton, ToggleButton thumbsDownButton,
			ImageButton ratingButton, View thumbContainer, int width) {
		super();
		this.adapter = adapter;
		this.thumbsUpButton = thumbsUpButton;
		this.thumbsDownButton = thumbsDownButton;
		this.ratingButton = ratingButton;
		this.thumbContainer = thumbContainer;
		this.width = width;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {
		thumbsUpButton.setVisibility(View.VISIBLE);
		thumbsDownButton.setVisibility(View.VISIBLE);
		ratingButton.setVisibility(View.GONE);

		// Thumbs up pivots at its bottom-left and thumbs down at its top-right. This mirrors the
		// collapse, so each toggle grows out of the corner it later shrinks into.
		Animation scale1 = new ScaleAnimation(0.6f, 1.0f,
				0.6f, 1.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		scale1.setDuration(400);
		thumbsUpButton.startAnimation(scale1);

		Animation scale2 = new ScaleAnimation(0.6f, 1.0f,
				0.6f, 1.0f, 
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		scale2.setDuration(400);
		thumbsUpButton.startAnimation(scale1);
		thumbsDownButton.startAnimation(scale2);
				
		// Grows the container from its base width to 2.25 times that width, so a base of 80 ends
		// at 180.
		ValueAnimator anim2 = ValueAnimator.ofFloat(1.0f, 2.25f);
		anim2.setDuration(400);
		anim2.setInterpolator(new DecelerateInterpolator());
		anim2.addUpdateListener(new ContainerWidthUpdateListener(this));
		anim2.start();
	}
}
