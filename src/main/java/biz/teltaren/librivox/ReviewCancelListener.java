/*
 * Cancel button handler for the review screen: discards the edits, reports RESULT_CANCELED to the
 * caller and closes the activity.
 */
package biz.teltaren.librivox;

import android.app.Activity;
import android.view.View;

class ReviewCancelListener implements View.OnClickListener {
    final ReviewActivity activity;

    ReviewCancelListener(ReviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.discardChanges();
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
