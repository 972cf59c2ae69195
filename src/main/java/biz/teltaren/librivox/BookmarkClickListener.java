/*
 * On a list tap, finishes the bookmark activity with the tapped bookmark's id, cast to int, as its
 * result code. The position indexes activity.bookmarks directly, so that list must match the
 * adapter's order.
 */
package biz.teltaren.librivox;

import android.view.View;
import android.widget.AdapterView;

import biz.teltaren.librivox.book.Bookmark;

class BookmarkClickListener implements AdapterView.OnItemClickListener {

  final BookmarkActivity activity;

  BookmarkClickListener(BookmarkActivity a) {
    activity = a;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    activity.setResult((int) ((Bookmark) activity.bookmarks.get(position)).getId());
    activity.finish();
  }
}
