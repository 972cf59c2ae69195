/*
 * On click, passes the activity as Context to the book's cancelChapterDownloads and then shows a
 * short toast with the deleted_text string. The toast follows that call without checking any
 * result.
 */
package biz.teltaren.librivox;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import biz.teltaren.librivox.resources.StringIds;

class DeleteBookListener implements DialogInterface.OnClickListener {

  final BookTabsActivity activity;

  DeleteBookListener(BookTabsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.book.cancelChapterDownloads((Context) activity);
    Toast.makeText(activity, StringIds.deleted_text, Toast.LENGTH_SHORT).show();
  }
}
