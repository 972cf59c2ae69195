/*
 * Lets the user write, rate and send a review of one book, chosen by the "lvid" intent extra.
 * Drafts live in the default shared preferences under a fixed prefix plus the book's id: onCreate
 * reads them back into the fields, and saveReview writes the fields out. Both the home action and
 * submitReview go through saveReview. submitReview then builds a Review from the same fields and
 * passes it to ReviewSubmitTask along with a progress dialog. book must have been set by onCreate
 * before either method runs, because both use its id.
 */
package biz.teltaren.librivox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.Date;

import biz.teltaren.librivox.book.BookBase;
import biz.teltaren.librivox.book.Review;
import biz.teltaren.librivox.resources.LayoutIds;
import biz.teltaren.librivox.resources.StringIds;
import biz.teltaren.librivox.resources.ViewIds;

public class ReviewActivity extends AppCompatActivity {

    /**
     * Set once in onCreate. saveReview and submitReview read its id to build preference keys.
     */
    BookBase book;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("biz.teltaren.librivox.ReviewActivity");
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.write_review);

        Bundle b = getIntent().getExtras();
        // Without the extra the activity finishes with result 0 and returns before any view is
        // filled or any listener attached.
        if (b.containsKey("lvid")) {
            int lvid = b.getInt("lvid");
            book = BookBase.forId(lvid, getApplicationContext());
        } else {
            Log.e("LibriVox", "Bookmark activity called without a book being specified");
            setResult(0);
            finish();
            return;
        }

        setTitle(getString(StringIds.rate) + ": " + book.getTitle());

        TextView title = (TextView) findViewById(ViewIds.book_title);
        title.setText(book.getTitle());

        // Each key is the prefix joined to the id, so id 47 gives
        // "biz.teltaren.librivox.reviewtitle47" and each book keeps its own draft. saveReview
        // must build exactly the same strings.
        String titleKey = "biz.teltaren.librivox.reviewtitle" + book.getLibrivoxId();
        String bodyKey = "biz.teltaren.librivox.reviewbody" + book.getLibrivoxId();
        String starsKey = "biz.teltaren.librivox.reviewstars" + book.getLibrivoxId();

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String rvTitle = sharedPrefs.getString(titleKey, null);
        String rvBody = sharedPrefs.getString(bodyKey, null);
        // The default of 0 stands for no saved rating, so the check below leaves the bar at its
        // layout value in that case.
        float stars = sharedPrefs.getFloat(starsKey, 0);

        // Null means this key was never saved. A saved empty string still counts and is put into
        // the field.
        if (rvTitle != null) {
            EditText rvTitleView = (EditText) findViewById(ViewIds.review_name);
            rvTitleView.setText(rvTitle);
        }

        if (rvBody != null) {
            EditText rvBodyView = (EditText) findViewById(ViewIds.review_body);
            rvBodyView.setText(rvBody);
        }

        if (stars > 0) {
            RatingBar ratingBarView = (RatingBar) findViewById(ViewIds.ratingbar);
            ratingBarView.setRating(stars);
        }

        // ok button
        Button okButton = (Button) findViewById(ViewIds.ok);
        Button cancelButton = (Button) findViewById(ViewIds.cancel);

        // Both listeners are given this activity, so saveReview and submitReview are
        // package-visible rather than private.
        okButton.setOnClickListener(new ReviewSubmitListener(this));
        cancelButton.setOnClickListener(new ReviewCancelListener(this));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {

            // The up button keeps the draft and returns RESULT_CANCELED, so leaving this way never
            // sends the review but never loses the text.
            case android.R.id.home:
                saveReview();
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    final void saveReview() {
        EditText name = (EditText) findViewById(ViewIds.review_name);
        EditText body = (EditText) findViewById(ViewIds.review_body);
        RatingBar ratingBar = (RatingBar) findViewById(ViewIds.ratingbar);
        String titleKey = "biz.teltaren.librivox.reviewtitle" + book.getLibrivoxId();
        String bodyKey = "biz.teltaren.librivox.reviewbody" + book.getLibrivoxId();
        String starsKey = "biz.teltaren.librivox.reviewstars" + book.getLibrivoxId();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        // A field is written only when its text is non-null, so a null text leaves the earlier
        // stored value in place.
        if (name.getText() != null) {
            editor.putString(titleKey, name.getText().toString());
        }

        if (body.getText() != null) {
            editor.putString(bodyKey, body.getText().toString());
        }

        // The rating is always stored, including 0, which onCreate then treats as unset.
        editor.putFloat(starsKey, ratingBar.getRating());

        // apply updates the in-memory preferences at once and writes them to disk in the
        // background, so this does not block the UI thread.
        editor.apply();
    }

    /**
     * Cancel keeps nothing of this visit: unlike saveReview it writes no draft, so the one saved
     * before, and the stars that the book screen shows from it, stay as they were.
     */
    final void discardChanges() {
    }

    final void submitReview() {
        // Saving first keeps the draft in preferences whatever the submit task does afterwards.
        saveReview();

        Review review = new Review();

        EditText name = (EditText) findViewById(ViewIds.review_name);
        EditText body = (EditText) findViewById(ViewIds.review_body);
        RatingBar ratingBar = (RatingBar) findViewById(ViewIds.ratingbar);

        if (name.getText() != null) {
            review.setReviewer(name.getText().toString());
        }

        if (body.getText() != null) {
            review.setAuthor(body.getText().toString());
        }

        review.setRating(ratingBar.getRating());

        review.setBookId(book.getLibrivoxId());

        review.setDate(new Date());

        ProgressDialog progressIndicator = null;
        // The dialog is only shown while the activity is not finishing. Otherwise the task
        // receives null as its indicator.
        if (!isFinishing()) {
            progressIndicator = ProgressDialog.show(this, null, getString(StringIds.sending_review));
        }

        new ReviewSubmitTask(this, progressIndicator).execute(review);
    }

	/*
     * Activity lifecycle
	 */

    @Override
    protected void onResume() {
        // The Firebase Performance app start trace records this activity's resume time before the
        // superclass runs.
        AppStartTrace.setLauncherActivityOnResumeTime("biz.teltaren.librivox.ReviewActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        // This records the start time the same way, before the superclass call.
        AppStartTrace.setLauncherActivityOnStartTime("biz.teltaren.librivox.ReviewActivity");
        super.onStart();
    }
}
