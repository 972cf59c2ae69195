/*
 * Saves the bookmark dialog's fields either as a new bookmark or onto the bookmark being edited,
 * then reloads the activity's list and closes the dialog. A null editedBookmark selects create
 * mode, and only that mode makes the name unique.
 */
package biz.teltaren.librivox;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import biz.teltaren.librivox.book.Bookmark;

class SaveBookmarkClickListener implements OnClickListener {

    final BookmarkActivity activity;
    final EditText nameText;
    final Spinner spinner;
    final SeekBar seekBar;
    final Dialog dialog;

    SaveBookmarkClickListener(BookmarkActivity activity, EditText nameText,
            Spinner spinner, SeekBar seekBar, Dialog dialog) {
        this.activity = activity;
        this.nameText = nameText;
        this.spinner = spinner;
        this.seekBar = seekBar;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String name = nameText.getText().toString();
        // Spinner positions start at 0 and chapters at 1, so position 2 is saved as chapter 3.
        int chapter = spinner.getSelectedItemPosition() + 1;
        // The offset is the seek bar's progress, in the same milliseconds used for its maximum.
        Long timeOffset = (long) seekBar.getProgress();
        // handle default name
        if ("Current Position".equals(name) || "".equals(name)) {
            name = activity.getDefaultBookmarkName();
        }
        // handle duplicate
        if (activity.editedBookmark == null) {
            String newName = name;
            int count = 2;
            Boolean ok = false;
            // Loops until a full pass finds no clash. For example, with "Intro" then "Intro (2)"
            // in the list, the first pass renames to "Intro (2)", clashes again, and renames to
            // "Intro (3)"; the second pass confirms it.
            while (!ok) {
                ok = true;
                for (Bookmark check : activity.bookmarks) {
                    if (check.getBookmarkName().equals(newName)) {
                        ok = false;
                        newName = name + " (" + count + ")";
                        count++;
                    }
                }
            }
            name = newName;
        }
        // An edited bookmark keeps its name as typed, even if another bookmark already uses it.
        if (activity.editedBookmark == null) {
            Bookmark newBookmark = new Bookmark(name, chapter, timeOffset);
            activity.book.addBookmark(newBookmark);
        } else {
            activity.editedBookmark.setBookmarkName(name);
            activity.editedBookmark.setChapter(chapter);
            activity.editedBookmark.setPosition(timeOffset);
            activity.book.updateBookmark(activity.editedBookmark);
        }
        activity.editedBookmark = null;
        // The list is re-read from the book before the adapter is told to redraw, because the
        // adapter reads this field.
        activity.bookmarks = activity.book.getBookmarks();
        activity.bookmarkAdapter.notifyDataSetChanged();
        dialog.cancel();
    }

}
