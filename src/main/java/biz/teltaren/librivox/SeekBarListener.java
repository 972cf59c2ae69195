/*
 * Lets the user drag the seek bar: the progress loop is stopped while dragging and restarted 300
 * ms after seeking.
 */
package biz.teltaren.librivox;

import android.widget.SeekBar;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final ListenFragment fragment;

	SeekBarListener(ListenFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Without this the loop would keep moving the thumb back under the finger.
		fragment.activity.handler.removeCallbacks(fragment.progressUpdater);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Progress is in milliseconds because the maximum is the duration.
		fragment.activity.seekTo(seekBar.getProgress());
		fragment.activity.handler.postDelayed(fragment.progressUpdater, 300);
	}
}
