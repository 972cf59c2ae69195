/*
 * Shared static state and helpers for retail ad rows in lists. inflateRetailAd creates a row and
 * either binds it to an offer at once or, while offers are not loaded, queues it and starts
 * LoadRetailOffersTask, which binds the queued rows when offers arrive. Each bind shows the next
 * offer in a rotation kept in shared preferences and logs an analytics event.
 */
package biz.teltaren.librivox;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import biz.teltaren.librivox.book.RetailBook;

final class RetailAds {
    /**
     * Null until a load yields at least one offer; once set it is never reset here.
     */
    static List retailBooks = null;
    /**
     * Rows waiting for offers; LoadRetailOffersTask sets it to null after binding them.
     */
    static List pendingViews = new ArrayList();
    static boolean loadingOffers = false;
    /**
     * Only the latest activity is kept, so all queued rows are bound with the activity that
     * inflated the last one.
     */
    static android.support.v4.app.FragmentActivity pendingActivity = null;
    /**
     * Assigned only in loadOffers, so binding or logging needs that method to have run in this
     * process first.
     */
    private static FirebaseAnalytics analytics;

    static View inflateRetailAd(android.support.v4.app.FragmentActivity activity, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.retail_ad_row, parent, false);
        if (retailBooks == null) {
            // Called for every queued row, but loadOffers starts a task only if none is running.
            loadOffers();
            pendingViews.add(view);
            pendingActivity = activity;
        } else {
            bindRetailAd(view, activity);
        }
        return view;
    }

    static void bindRetailAd(View view, android.support.v4.app.FragmentActivity activity) {
        // Rotate through the available offers across calls
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        int next = prefs.getInt("next_ret", 0);
        next++;
        // Example: with three offers a stored 1 becomes 2 and is shown, while a stored 2 becomes 3
        // and wraps to 0; with the default 0 the first offer shown is index 1.
        if (next >= retailBooks.size()) {
            next = 0;
        }
        prefs.edit().putInt("next_ret", next).apply();

        // Needs a non-empty list; LoadRetailOffersTask assigns only lists with at least one book.
        RetailBook book = (RetailBook) retailBooks.get(next);

        ImageView cover = (ImageView) view.findViewById(R.id.cover_image);
        TextView title = (TextView) view.findViewById(R.id.book_name);
        TextView author = (TextView) view.findViewById(R.id.author_name);
        TextView price = (TextView) view.findViewById(R.id.price);
        RatingBar rating = (RatingBar) view.findViewById(R.id.ratingbar);
        View playButton = view.findViewById(R.id.play_button);

        title.setText(book.getTitle());
        author.setText(book.getAuthorNames());
        price.setText(book.getUrlName());
        String cover_url = book.getBestCoverUrl();
        if (cover_url != null) {
            com.squareup.picasso.Picasso.with(activity).load(cover_url).placeholder(R.drawable.default_book_image).into(cover);
        } else {
            cover.setImageResource(R.drawable.default_book_image);
        }

        float r = book.getRating();
        if (r > 0) {
            rating.setVisibility(View.VISIBLE);
            rating.setRating(r);
        } else {
            // INVISIBLE rather than GONE keeps the row's layout the same whether or not a rating
            // is shown.
            rating.setVisibility(View.INVISIBLE);
        }
        // Tapping the row opens the book; the play button is a separate target with its own
        // listener.
        view.setOnClickListener(new OpenRetailListener(book, activity));
        playButton.setOnClickListener(new PlayRetailListener(book, activity));
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, book.getDrmId());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, book.getTitle());
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "retail");
        bundle.putDouble(FirebaseAnalytics.Param.PRICE, book.getPrice());
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, book.getFormat());
        analytics.logEvent(FirebaseAnalytics.Event.PRESENT_OFFER, bundle);
    }

    static void logContentSelected(RetailBook book) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "radselect");
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, book.getDrmId());
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    private static synchronized void loadOffers() {
        // The guard and the synchronized method together start at most one load at a time and none
        // once offers are in.
        if (null == retailBooks && !loadingOffers) {
            analytics = FirebaseAnalytics.getInstance(LibriVoxApplication.getAppContext());
            loadingOffers = true;
            new LoadRetailOffersTask().execute();
        }
    }
}
