/*
 * Click handler that closes the bookmark screen and reports success to the activity that started
 * it.
 */
package biz.teltaren.librivox;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

class BookmarkDoneClickListener implements OnClickListener {

    final BookmarkActivity activity;

    BookmarkDoneClickListener(BookmarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View w) {
        // The result is set before finish so the caller receives RESULT_OK.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

}
