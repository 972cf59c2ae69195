/*
 * Click handler that opens dialog 0 in create mode.
 */
package biz.teltaren.librivox;

import android.view.View;
import android.view.View.OnClickListener;

class NewBookmarkClickListener implements OnClickListener {

    final BookmarkActivity activity;

    NewBookmarkClickListener(BookmarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // With the edited bookmark cleared, the save handler adds a new bookmark instead of
        // updating one.
        activity.editedBookmark = null;
        activity.showDialog(0);
    }

}
