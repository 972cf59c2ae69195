/*
 * Binds chapter cursor columns to row views for a SimpleCursorAdapter, choosing by view id.
 * Returning true tells the adapter the view is done, and false lets the adapter apply its default
 * binding. The downloaded flag selects an icon, the author and reader columns get formatted
 * labels, and durations are shortened.
 */
package biz.teltaren.librivox;

import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import biz.teltaren.librivox.resources.DrawableIds;
import biz.teltaren.librivox.resources.StringIds;
import biz.teltaren.librivox.resources.ViewIds;

class CursorViewBinder implements SimpleCursorAdapter.ViewBinder {

	final ChapterListFragment owner;
	
	CursorViewBinder(ChapterListFragment owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		boolean result = false;
		if (view != null) {
			if (view.getId() == ViewIds.downloaded_icon) {
				Resources res = owner.activity.getApplicationContext().getResources();
				ImageView imageView = (ImageView)view;
				// A flag of 1 shows the stored-on-card icon and 0 hides the icon. Any other value
				// shows the downloading icon.
				if(cursor.getInt(columnIndex) == 1) {
					imageView.setImageDrawable(res.getDrawable(DrawableIds.ic_sd));
					imageView.setVisibility(View.VISIBLE);
				} else if(cursor.getInt(columnIndex) == 0) {
					// Rows that are not downloaded hide the icon
					imageView.setVisibility(View.INVISIBLE);
				} else {
					imageView.setImageDrawable(res.getDrawable(DrawableIds.ic_sd_dl));
					imageView.setVisibility(View.VISIBLE);
				}
				result = true;
			} else if(view.getId() == ViewIds.row_chapter_name) {
				((TextView)view).setText(cursor.getString(columnIndex));
				result = true;
			} else if(view.getId() == ViewIds.author_name) {
				TextView textView = (TextView)view;
				String author = owner.activity.book.getAuthorNames();
				String chapterAuthor = cursor.getString(columnIndex);
				// The chapter author is shown only when it differs from the book's author; a null
				// or matching author clears the text.
				if (chapterAuthor != null && !chapterAuthor.equals(author)) {
					textView.setText(owner.getString(StringIds.by, chapterAuthor));
				} else {
					textView.setText(null);
				}
				result = true;
			} else if(view.getId() == ViewIds.reader_name) {
				TextView textView = (TextView)view;
				String reader = cursor.getString(columnIndex);
				// A null or empty reader clears the field.
				if (reader == null || reader.equals("")) {
					textView.setText(null);
				} else {
					textView.setText(owner.getString(StringIds.read_by, reader));
				}
				result = true;
			} else if(view.getId() == ViewIds.duration) {
				TextView textView = (TextView)view;
				String timeString = cursor.getString(columnIndex);
				if (timeString != null) {
					// Drop zero hours and a leading zero, pad single-digit seconds
					timeString = timeString.replaceAll("^00:", "").replaceAll("^0(\\d)", "$1").replaceAll(":(\\d$)", ":0$1");
					textView.setText(timeString);
				}
				result = true;
			}
		}
		return result;
	}
}
