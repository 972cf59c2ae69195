/*
 * Builds the JSON body for a review, which ServerResponse.toJson then tags with the review message
 * type.
 */
package biz.teltaren.librivox;

import android.content.Context;
import android.util.Log;

import biz.teltaren.librivox.book.Review;

import org.json.JSONException;
import org.json.JSONObject;

class ReviewJsonWriter {
    final ServerResponse owner;
    private Review review;

    ReviewJsonWriter(ServerResponse owner, Review review) {
        this.owner = owner;
        this.review = review;
    }

    JSONObject toJson(Context context) {
        JSONObject json = new JSONObject();
        try {
            // Keys mirror ServerResponse.parseReviews, which fills author from text and reviewer
            // from title, so a review keeps its fields through a round trip.
            json.put("stars", review.getRating());
            json.put("text", review.getAuthor());
            json.put("title", review.getReviewer());
            // A retail id is sent when the review has one. Otherwise lvid carries the resolved
            // book id.
            String retailId = review.findRetailId(context);
            if (retailId != null)
                json.put("lvid", retailId);
            else
                json.put("lvid", review.resolveBookId(context));
        } catch (JSONException e) {
            Log.e("LibriVox", "Unable to convert review to JSON", e);
            // Callers receive null instead of a partly built object.
            return null;
        }
        return json;
    }
}
