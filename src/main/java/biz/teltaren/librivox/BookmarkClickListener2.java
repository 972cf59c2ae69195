/*
 * Saves the current playback position as a bookmark for the current chapter, then opens the
 * bookmark screen for this book, with its result delivered back to the fragment.
 */
package biz.teltaren.librivox;

import android.content.Intent;
import android.view.View;

class BookmarkClickListener2 implements View.OnClickListener {

	final ListenFragment fragment;

	BookmarkClickListener2(ListenFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		int bookmarkPosition = fragment.activity.getCurrentPosition();
		// Position 0 is skipped, so nothing is saved before playback has moved.
		if (bookmarkPosition > 0)
			fragment.activity.book.saveBookmarkPosition(fragment.activity.chapterNumber,
					bookmarkPosition);

		Intent intent = new Intent(fragment.activity.getApplicationContext(), BookmarkActivity.class);
		intent.putExtra("lvid", fragment.activity.book.getLibrivoxId());
		fragment.startActivityForResult(intent, 32771);
	}

}
