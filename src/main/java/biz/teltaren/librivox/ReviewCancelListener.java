package biz.teltaren.librivox;

import android.app.Activity;
import android.view.View;

/**
 * Keeps the draft and closes the review screen as canceled.
 */
class ReviewCancelListener implements View.OnClickListener {
    final ReviewActivity activity;

    ReviewCancelListener(ReviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveReview();
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
