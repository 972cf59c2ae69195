package biz.teltaren.catalogbase;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.List;

/**
 * Super-class for items that represent books.
 * Holds information such as title, author name, cover image metadata and so on
 */
public abstract class BookItem {

    /**
     * Obtain the actual text to show the title.
     *
     * @return Title text
     */
    public abstract String getTitle();

    /**
     * The authors
     * @return the Authors
     */
    public abstract List getAuthors();

    /**
     * A compound text representing all the Authors, e.g. "John and Jane" or "John, James and Jane"
     * @return The author names
     */
    public String getAuthorNames() {
        // A null list gives an empty string and a logged warning; an empty list also gives an
        // empty string.
        List<Author> authors = getAuthors();
        String authorNames = "";
        if (authors == null) {
            Log.w("CatalogBase", "No authors available for book " + getTitle() + " (" + getSourceId() + ")");
        } else {
            // Localized words come from the application context, so this works without an
            // activity.
            Resources r = CatalogApplication.getContext().getResources();
            for (int i = 0;i < authors.size();i++) {
                String n = authors.get(i).getName();
                if (n != null)
                    authorNames += n;
                else
                    authorNames += r.getString(StringIds.unknown);
                // Joins names as "A, B and C": the second to last name gets the localized "and",
                // earlier names get a comma, and the last gets nothing.
                if (i == authors.size() - 2)
                    authorNames += " " + r.getString(StringIds.and) + " ";
                else if (i < authors.size() - 2)
                    authorNames += ", ";
            }
        }
        return authorNames;
    }

    /**
     * The duration
     * @return the Duration
     */
    public abstract int getDuration();

    /**
     * The number of sections of this book
     * @return the Section Count
     */
    public abstract int getSectionCount();

    /**
     * The cover image URL, or null if not available
     * @return the CoverUrl
     */
    public abstract String getCoverUrl();

    /**
     * Only covers whose URL contains ".ggpht.com" get a size suffix; others, and null, are
     * returned unchanged. With 200 the suffix is "=s200".
     */
    public String getScaledCoverUrl(int imageSize) {
        String coverUrl = getCoverUrl();
        if (coverUrl != null && coverUrl.contains(".ggpht.com"))
            coverUrl += "=s" + imageSize;
        return coverUrl;
    }

    /**
     * A URL id of the book
     * @return the UrlName
     */
    public abstract String getUrlName();

    /**
     * An identifier unique to the book source (not necessarily globally unique across sources)
     * @return the Source Id
     */
    public abstract String getSourceId();

    /**
     * The reader of the recording
     * @return the Reader name
     */
    public abstract String getReader();

    /**
     * Does this item have a file on disk?
     *
     * @return the isDownloaded status
     */
    public abstract boolean isDownloaded();

    /**
     * Does this book have a complete recording available
     *
     * @return Flag indicating if a finished recording is available
     */
    public abstract boolean isCompleted();

    /**
     * The listener's progress
     *
     * @return the Listener Progress
     */
    public abstract double getProgress();

    /**
     * The average rating
     *
     * @return the Rating
     */
    public abstract float getRating();

    /**
     * Does this item appear in the favorites list?
     *
     * @return the Favorite status
     */
    public abstract boolean isFavorite();

    /**
     * Show the details for this item
     * @param activity  the activity to show them in
     */
    public abstract void showDetails(FragmentActivity activity);

    /**
     * The title followed by the localized "by" text with the author names
     */
    @Override
    public String toString() {
        // The localized "by" string gets the author names as its format argument.
        String by = CatalogApplication.getContext().getString(StringIds.by, getAuthorNames());
        return getTitle() + " " + by;
    }

    /**
     * Sends a local broadcast only, so only receivers in this app process get it.
     */
    public static void sendStarNotification() {
        Intent intent = new Intent("biz.teltaren.librivox.STAR_NOTIFICATION");
        LocalBroadcastManager.getInstance(CatalogApplication.getContext()).sendBroadcast(intent);
    }
}
