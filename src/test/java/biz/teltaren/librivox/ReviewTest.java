/*
 * Tests reviews from the book screen against the local server: writing one, voting on others,
 * keeping votes across reloads, the JSON the app sends, draft handling and a refused post.
 * stored() loads a book's details through BookCatalog and builds BookTabsActivity, whose pager
 * page 1 is the description list. That list has its rate row at position 1 and its reviews from
 * position 4. Work sent in the background is awaited with ServerRule.waitFor. The server's own
 * view of a book is read back over HTTP through get().
 */
package biz.teltaren.librivox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import biz.teltaren.librivox.book.BookBase;
import biz.teltaren.librivox.book.Review;
import server.StandInServer;

/**
 * Reviews from the book screen against the stand-in server: writing one, voting on others.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {
    /**
     * Runs the server and resets the app's shared state around each test.
     */
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void aReviewWrittenFromTheDescriptionTabIsSentAndShown() throws Exception {
        // The name set here appears as the reviewer on the posted review, checked below as the row
        // that follows the title.
        new BookCatalog(RuntimeEnvironment.getApplication()).setName("Ida");
        ActivityController<BookTabsActivity> book = stored(101);
        ListFragment description = description(book.get());
        // Tapping the rate row (position 1) starts ReviewActivity; the intent it started is taken
        // from the book screen below.
        description.getListAdapter().getView(1, null, description.getListView()).performClick();
        ReviewActivity review = write(shadowOf(book.get()).getNextStartedActivity(), 4, "Kept me up",
                "The storm chapter is the best.");
        // The book screen is paused while the review screen is in front, so the resume below runs
        // as it does when the user returns.
        book.pause();
        review.findViewById(R.id.ok).performClick();
        // OK opens a confirmation dialog, and the review is sent only once it is confirmed.
        confirm();
        // Waits while the post runs in the background; the review screen finishes only after the
        // server accepts it.
        assertTrue(ServerRule.waitFor(review::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
        // Back on the book screen: the server's copy of the review, the stars in the rate row
        book.resume();
        List<String> rows = BookScreenTest.texts(description(book.get()));
        // The review is located by its title row, because the rows before it depend on the book's
        // other content.
        int at = rows.indexOf("Kept me up");
        // The two rows after the title are the reviewer name and the body, for example "Ida" then
        // the text typed above.
        assertEquals(List.of("Ida", "The storm chapter is the best."), rows.subList(at + 1, at + 3));
        // The rate row now shows the 4 stars that were given, compared exactly (delta 0).
        assertEquals(4f, ((RatingBar) description(book.get()).getListAdapter()
                .getView(1, null, null).findViewById(R.id.ratingbar)).getRating(), 0);
    }

    @Test
    public void aThumbsUpIsPostedAndKeptInTheReviewsTable() throws Exception {
        ListFragment description = description(stored(101).get());
        // Rows 4 on are the reviews, newest first: "Good fun", then "Wonderful" (r1)
        View wonderful = description.getListAdapter().getView(5, null, description.getListView());
        // The thumbs buttons are shown only after the row's rate control is tapped.
        wonderful.findViewById(R.id.ratereview).performClick();
        ToggleButton up = (ToggleButton) wonderful.findViewById(R.id.thumbs_up);
        assertEquals(View.VISIBLE, up.getVisibility());
        up.performClick();
        // The thanks toast appears as soon as the vote is made, before the server has answered.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.feedback_thanks),
                ShadowToast.getTextOfLatestToast());
        // The server counts it: the most helpful review comes first
        assertTrue(ServerRule.waitFor(() -> get("getbookdetails?book=101").indexOf("\"r1\"")
                < get("getbookdetails?book=101").indexOf("\"r2\"")));
        // A book screen opened afterwards shows the vote
        ListFragment again = description(stored(101).get());
        // Position 5 is still "Wonderful", so the reordering seen on the server does not change
        // the order of the stored rows.
        View row = again.getListAdapter().getView(5, null, again.getListView());
        assertEquals("Wonderful", ((TextView) row.findViewById(R.id.review_title)).getText().toString());
        // The vote kept in the reviews table shows as a checked thumbs-up.
        assertTrue(((ToggleButton) row.findViewById(R.id.thumbs_up)).isChecked());
    }

    @Test
    public void votesOutlastAReloadFromTheServerAndAClearedVoteStaysCleared() {
        BookCatalog catalog = new BookCatalog(RuntimeEnvironment.getApplication());
        catalog.loadBookDetails(101);
        // The reviews are a raw list and are cast to Review on use; a vote is stored in the
        // review's sort order (-1, 0 or 1).
        List reviews = BookBase.forId(101, RuntimeEnvironment.getApplication()).getReviews();
        ((Review) reviews.get(0)).setSortOrder(-1).save();
        ((Review) reviews.get(1)).setSortOrder(1).save();
        // Removing the cached getbookdetails reply makes the next load fetch from the server
        // instead of reusing the previous reply.
        new ObjectCache(RuntimeEnvironment.getApplication()).remove("/getbookdetails");
        catalog.loadBookDetails(101);
        // After the reload both local votes survive, the first as -1 and the second as 1.
        assertEquals("-1 1", votes());
        ((Review) reviews.get(1)).setSortOrder(0).save();
        new ObjectCache(RuntimeEnvironment.getApplication()).remove("/getbookdetails");
        catalog.loadBookDetails(101);
        // A vote set back to 0 is not restored from before the reload, so "-1 1" becomes "-1 0".
        assertEquals("-1 0", votes());
    }

    @Test
    public void theJsonSentForAReviewAndAVote() throws Exception {
        // The review object's setters map onto other JSON names: the value given to setReviewer is
        // sent as "title" and the one given to setAuthor as "text".
        Review review = new Review();
        review.setRating(3);
        review.setReviewer("Slow start");
        review.setAuthor("Worth it.");
        review.setBookId(102);
        ServerResponse json = new ServerResponse(RuntimeEnvironment.getApplication());
        // The rating may be written as 3.0, so replacing "3.0" with "3" lets the expected string
        // say "stars":3 either way.
        assertEquals("{\"stars\":3,\"text\":\"Worth it.\",\"title\":\"Slow start\",\"lvid\":102,\"msg\":\"review\"}",
                new JSONObject(json.toJson(review, "review")).toString().replace("3.0", "3"));
        // A paid book is stored under a negative id of its own; the server knows it by its sku
        BookBase paid = new BookCatalog(RuntimeEnvironment.getApplication()).getRetailBook("rb-201");
        // A paid book's negative local id is swapped for its sku when the review is sent, so
        // "lvid" becomes the string "rb-201".
        review.setBookId(paid.getLibrivoxId());
        assertTrue(paid.getLibrivoxId() < 0);
        assertEquals("rb-201", new JSONObject(json.toJson(review, "review")).get("lvid"));

        // For a vote, the review's title is sent as "reviewid", its book as "bookid" and its sort
        // order as "rating", so -1 is sent as "rating":-1.
        Review rated = new Review();
        rated.setTitle("r3");
        rated.setBookId(102);
        assertEquals("{\"msg\":\"reviewrating\",\"bookid\":102,\"reviewid\":\"r3\",\"rating\":-1}",
                json.toJson(rated.setSortOrder(-1).toHolder(), "reviewrating"));
    }

    @Test
    public void noStarsNoReviewAndCancelOrUpDecideWhatIsKept() {
        stored(102);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewActivity.class).putExtra("lvid", 102);
        // Zero stars means no rating was given.
        ReviewActivity review = write(intent, 0, "Draft", "Not sent");
        review.findViewById(R.id.ok).performClick();
        // Without a rating, OK shows a toast and no confirmation dialog opens, so nothing is sent.
        assertEquals(review.getString(R.string.set_rating), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // Up keeps the draft for the next visit
        assertTrue((review.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(review).clickMenuItem(android.R.id.home);
        assertTrue(review.isFinishing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(review);
        // The draft is stored under a key that ends with the book id, so book 102 gives
        // "biz.teltaren.librivox.reviewtitle102".
        assertEquals("Draft", prefs.getString("biz.teltaren.librivox.reviewtitle102", null));
        // Cancel drops what was typed since
        review = Robolectric.buildActivity(ReviewActivity.class, intent).setup().get();
        EditText title = (EditText) review.findViewById(R.id.review_name);
        assertEquals("Draft", title.getText().toString());
        title.setText("Changed");
        review.findViewById(R.id.cancel).performClick();
        assertTrue(review.isFinishing());
        // Cancel finishes without saving, so the stored title is still the one kept by Up.
        assertEquals("Draft", prefs.getString("biz.teltaren.librivox.reviewtitle102", null));
        // The stars draft holds the 0 rating that was given.
        assertEquals(0f, prefs.getFloat("biz.teltaren.librivox.reviewstars102", 0), 0);
    }

    @Test
    public void aReviewTheServerRefusesLeavesTheScreenOpen() {
        stored(102);
        ReviewActivity review = write(new Intent(RuntimeEnvironment.getApplication(), ReviewActivity.class)
                .putExtra("lvid", 102), 5, "Lost", "Never arrives");
        // With the server stopped, the confirmed post cannot reach it.
        StandInServer.stop();
        review.findViewById(R.id.ok).performClick();
        confirm();
        String error = review.getString(R.string.server_error);
        assertTrue(ServerRule.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast())));
        // After the error toast the screen stays open, with what was typed still in place.
        assertFalse(review.isFinishing());
    }

    /** The book screen for a book whose details were loaded from the server. */
    static ActivityController<BookTabsActivity> stored(int lvid) {
        // Details are fetched and stored before the screen is built, so the book screen reads them
        // from storage.
        new BookCatalog(RuntimeEnvironment.getApplication()).loadBookDetails(lvid);
        ActivityController<BookTabsActivity> book = Robolectric.buildActivity(BookTabsActivity.class,
                new Intent().putExtra("lvid", lvid)).setup();
        // Runs the main looper so that the screen's posted work, such as filling its lists, is
        // done before the caller looks.
        ShadowLooper.idleMainLooper();
        return book;
    }

    static ListFragment description(BookTabsActivity screen) {
        // Page 1 of the book screen's pager is the description list fragment.
        return (ListFragment) ((BookTabsPagerAdapter) screen.pager.getAdapter()).getItem(1);
    }

    /** Opens the review screen and fills it in. */
    static ReviewActivity write(Intent intent, float stars, String title, String text) {
        // setup runs the activity's create, start and resume before its fields are filled.
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, intent).setup().get();
        ((RatingBar) review.findViewById(R.id.ratingbar)).setRating(stars);
        ((EditText) review.findViewById(R.id.review_name)).setText(title);
        ((EditText) review.findViewById(R.id.review_body)).setText(text);
        return review;
    }

    static void confirm() {
        // The latest dialog must be a support AlertDialog; its positive button confirms.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The reader's votes on the stored reviews of book 101, in their stored order. */
    static String votes() {
        StringBuilder votes = new StringBuilder();
        for (Object review : BookBase.forId(101, RuntimeEnvironment.getApplication()).getReviews()) {
            // Separates the orders with single spaces, so orders -1 and 1 give "-1 1".
            votes.append(votes.length() > 0 ? " " : "").append(((Review) review).getSortOrder());
        }
        return votes.toString();
    }

    /** A command's reply, straight from the stand-in server. */
    static String get(String command) {
        // 8642 is the port the test server listens on; the reply is read directly, without going
        // through the app.
        try (InputStream in = new URL("http://127.0.0.1:8642/api/" + command).openStream()) {
            // With the \A delimiter the whole stream is one token; an empty reply would make
            // next() throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (java.io.IOException e) {
            // A failed request fails the test.
            throw new AssertionError(e);
        }
    }
}
