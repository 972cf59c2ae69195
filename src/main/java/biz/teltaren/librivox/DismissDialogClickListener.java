/*
 * View click handler that abandons an open bookmark edit and closes the given dialog.
 */
package biz.teltaren.librivox;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

class DismissDialogClickListener implements OnClickListener {

    final BookmarkActivity activity;
    final Dialog dialog;

    DismissDialogClickListener(BookmarkActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // With the edited bookmark cleared, the next save is treated as a new bookmark.
        activity.editedBookmark = null;
        dialog.cancel();
    }

}
