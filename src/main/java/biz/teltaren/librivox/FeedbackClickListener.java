/*
 * Reacts to a click by reading the thumbs-down toggle's checked state after the click. When it is
 * checked, the stored review gets sort order -1, the thumbs-down icon is shown, the rating is
 * posted through BookCatalog and a thank-you toast appears. When it is unchecked, the review is
 * reset to 0 with the neutral icon and nothing is posted. In both cases the thumbs-up toggle is
 * cleared and the shared animator is started.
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

class FeedbackClickListener implements View.OnClickListener {
    final BookDetailsAdapter host;
    final ToggleButton thumbsDownToggle;
    final Review ratings;
    final ImageButton thumbImage;
    final ToggleButton thumbsUpToggle;
    final ValueAnimator animator;

    FeedbackClickListener(BookDetailsAdapter host, ToggleButton thumbsDownToggle,
                          Review ratings, ImageButton thumbImage,
                          ToggleButton thumbsUpToggle, ValueAnimator animator) {
        this.host = host;
        this.thumbsDownToggle = thumbsDownToggle;
        this.ratings = ratings;
        this.thumbImage = thumbImage;
        this.thumbsUpToggle = thumbsUpToggle;
        this.animator = animator;
    }

    @Override
    public void onClick(View v) {
        if (thumbsDownToggle.isChecked()) {
            // A sort order of -1 marks the book as disliked; it is saved before the rating is
            // posted so the posted holder carries the new value.
            ratings.setSortOrder(-1).save();
            thumbImage.setImageResource(DrawableIds.thumbs_down);
            // host.fragment.activity is the Context for both the catalog and the toast, and the
            // posted holder is built from the review after its save.
            new BookCatalog(host.fragment.activity).postReviewRatingInBackground(ratings.toHolder());
            Toast.makeText(host.fragment.activity,
                    StringIds.feedback_thanks, Toast.LENGTH_SHORT).show();
        } else {
            // Unchecking resets the sort order to 0 and restores the neutral icon; this branch
            // posts nothing and shows no toast.
            ratings.setSortOrder(0).save();
            thumbImage.setImageResource(DrawableIds.thumbs);
        }
        // The thumbs-up toggle is cleared in both branches, so this click never leaves the two
        // toggles checked together.
        thumbsUpToggle.setChecked(false);

        // The animator runs on every click, whichever branch was taken, after the icon and toggles
        // have been updated.
        animator.start();
    }

}
