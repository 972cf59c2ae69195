/*
 * Posts a review to the server in the background, then closes the review screen with RESULT_OK, or
 * shows a server-error toast and leaves it open. After a successful post the book's details are
 * reloaded from the server.
 */
package biz.teltaren.librivox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import biz.teltaren.librivox.book.Review;
import biz.teltaren.librivox.resources.StringIds;

class ReviewSubmitTask extends AsyncTask<Review, Void, Integer> {
    final ReviewActivity activity;
    final ProgressDialog progress;

    ReviewSubmitTask(ReviewActivity activity, ProgressDialog progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    protected Integer doInBackground(Review... reviews) {
        return submitReview(reviews);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onReviewSubmitted(result);
    }

    protected Integer submitReview(Review... reviews) {
        Review review = reviews[0];
        BookCatalog manager = new BookCatalog(activity.getApplicationContext());
        int result = manager.postReview(review);
        // Any result of 0 or more counts as success, the same test onReviewSubmitted applies.
        if (result > -1) {
            manager.loadBookDetails(activity.book.getLibrivoxId());
        }
        return result;
    }

    protected void onReviewSubmitted(Integer result) {
        try {
            if (progress != null) {
                progress.cancel();
            }
        } catch (IllegalArgumentException e) {
            // Dialog is no longer attached; nothing to cancel
        }
        if (result >= 0) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            Toast.makeText(activity, activity.getString(StringIds.server_error), Toast.LENGTH_LONG).show();
        }
    }
}
