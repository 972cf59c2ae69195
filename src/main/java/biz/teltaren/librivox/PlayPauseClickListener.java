/*
 * Toggles playback when playing; otherwise starts playback of the current book at the current
 * chapter through the activity instead of toggling.
 */
package biz.teltaren.librivox;

import android.view.View;

class PlayPauseClickListener implements View.OnClickListener {

	final ListenFragment fragment;

	PlayPauseClickListener(ListenFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.activity.isPlaying())
			fragment.activity.togglePlayback();
		else {
			int bookId = fragment.activity.book.getLibrivoxId();
			fragment.activity.startPlayback(bookId, fragment.activity.chapterNumber);
		}
	}

}
