/*
 * Handles a tap on a review row's thumbs-up toggle, whose new checked state decides the vote. When
 * checked, it stores sort order 1, posts the rating in the background and thanks the user. When
 * unchecked, it resets the order to 0 and shows the neutral icon. In both cases the thumbs-down
 * toggle is cleared and the shared animator collapses the controls.
 */
package biz.teltaren.librivox;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import biz.teltaren.librivox.book.Review;
import biz.teltaren.librivox.resources.DrawableIds;
import biz.teltaren.librivox.resources.StringIds;

class ThumbVoteClickListener implements View.OnClickListener {

	final BookDetailsAdapter adapter;
	final ToggleButton thumbsUpButton;
	final Review review;
	final ImageButton ratingButton;
	final ToggleButton thumbsDownButton;
	final ValueAnimator animator;
	

	ThumbVoteClickListener(BookDetailsAdapter adapter,
			ToggleButton thumbsUpButton, Review review,
			ImageButton ratingButton, ToggleButton thumbsDownButton,
			ValueAnimator animator) {
		super();
		this.adapter = adapter;
		this.thumbsUpButton = thumbsUpButton;
		this.review = review;
		this.ratingButton = ratingButton;
		this.thumbsDownButton = thumbsDownButton;
		this.animator = animator;
	}

	@Override
	public void onClick(View view) {
		if (thumbsUpButton.isChecked()) {
			// setSortOrder returns the review, which lets save be chained onto it.
			review.setSortOrder(1).save();
			ratingButton.setImageResource(DrawableIds.thumbs_up);
			BookCatalog dm = new BookCatalog(adapter.fragment.activity);
			dm.postReviewRatingInBackground(review.toHolder());
			Toast.makeText(adapter.fragment.activity, StringIds.feedback_thanks, Toast.LENGTH_SHORT).show();
		} else {
			review.setSortOrder(0).save();
			ratingButton.setImageResource(DrawableIds.thumbs);
		}
		// Keeps the two votes exclusive before the collapse animation starts.
		thumbsDownButton.setChecked(false);
		animator.start();
	}
}
