/*
 * Adapts the bookmark activity's bookmark list into rows that show each bookmark's name, chapter
 * and position. It reads the activity's bookmarks field on every call instead of keeping its own
 * reference, so replacing that list and calling notifyDataSetChanged refreshes the rows.
 */
package biz.teltaren.librivox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import biz.teltaren.librivox.book.Bookmark;
import biz.teltaren.librivox.resources.LayoutIds;
import biz.teltaren.librivox.resources.ViewIds;

import java.util.Date;

class BookmarkListAdapter extends BaseAdapter {

    final BookmarkActivity activity;

    BookmarkListAdapter(BookmarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the view shows nothing instead of throwing.
        return (activity.bookmarks != null) ? activity.bookmarks.size() : 0;
    }

    @Override
    public Object getItem(int pos) {
        return activity.bookmarks.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused when one is given; otherwise one is inflated with attachToRoot
        // false, since the list view adds the row itself.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(LayoutIds.bookmark_row, parent, false);
        }
        Bookmark b = (Bookmark) activity.bookmarks.get(pos);

        TextView name = (TextView) v.findViewById(ViewIds.name);
        name.setText(b.getBookmarkName());

        TextView chapter = (TextView) v.findViewById(ViewIds.chapter);
        // For example, chapter 3 is shown as "Ch 3".
        String chapterString = "Ch " + b.getChapter();
        chapter.setText(String.valueOf(chapterString));

        TextView position = (TextView) v.findViewById(ViewIds.position);
        // The position is read as milliseconds and wrapped in a Date only so the activity's time
        // formatter can render it.
        Date testDate = new Date(b.getPosition());
        position.setText(activity.formatTime(testDate));

        return v;
    }

}
