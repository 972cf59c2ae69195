/*
 * Submit button handler for the review screen: a rating of zero means none was chosen and only
 * shows a prompt, while any other rating asks for confirmation and submits through
 * ReviewSubmitAction.
 */
package biz.teltaren.librivox;

import android.view.View;
import android.widget.RatingBar;
import android.widget.Toast;

import biz.teltaren.librivox.resources.StringIds;
import biz.teltaren.librivox.resources.ViewIds;

class ReviewSubmitListener implements View.OnClickListener {
    final ReviewActivity activity;

    ReviewSubmitListener(ReviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        RatingBar ratingBar = (RatingBar) activity.findViewById(ViewIds.ratingbar);
        if (ratingBar.getRating() == 0.0f) {
            Toast.makeText(activity, activity.getString(StringIds.set_rating), Toast.LENGTH_LONG).show();
        } else {
            ConfirmDialogs.showConfirm(activity, new ReviewSubmitAction(this));
        }
    }
}
