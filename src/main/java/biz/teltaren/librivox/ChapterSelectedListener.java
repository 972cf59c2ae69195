/*
 * Reacts to a chapter chosen in the spinner by stopping the audio service, recording the new
 * chapter and starting playback of it.
 */
package biz.teltaren.librivox;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class ChapterSelectedListener implements AdapterView.OnItemSelectedListener {

	final ListenFragment fragment;

	ChapterSelectedListener(ListenFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The first callback, which the spinner fires on its own after its adapter is set, only
		// arms the listener.
		if (fragment.spinnerReady) {
			// Spinner positions are 0-based and chapters 1-based, so position 2 means chapter 3;
			// reselecting the playing chapter does nothing.
			if (fragment.activity.chapterNumber != position + 1) {
				if (fragment.activity.audioService != null)
					fragment.activity.audioService.stop();

				fragment.activity.chapterNumber = position + 1;
				fragment.activity.startPlayback(fragment.activity.book.getLibrivoxId(),
						fragment.activity.chapterNumber);
				
				fragment.hideCompanionAd();
			}
		} else
			fragment.spinnerReady = true;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		Log.e("LibriVox", "onNothingSelected not implemented.");
	}
}
