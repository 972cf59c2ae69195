/*
 * Posts one review rating through BookCatalog.postReviewRating on an AsyncTask background thread;
 * the status it returns is not used.
 */
package biz.teltaren.librivox;

import android.os.AsyncTask;

import biz.teltaren.librivox.book.ReviewHolder;

/**
 * Async wrapper for posting review ratings.
 */
class ReviewRatingTask extends AsyncTask<Void, Void, Void> {
    final BookCatalog catalog;
    final ReviewHolder rating;

    ReviewRatingTask(BookCatalog c, ReviewHolder r) {
        catalog = c;
        rating = r;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        catalog.postReviewRating(rating);
        return null;
    }
}
