/*
 * Redraws the seek bar thumb and position label, then reposts itself every 300 ms; the loop ends
 * only when its callbacks are removed from the handler.
 */
package biz.teltaren.librivox;

import java.text.SimpleDateFormat;
import java.util.Date;

class ProgressUpdater implements Runnable {

	final ListenFragment fragment;

	ProgressUpdater(ListenFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		int position = fragment.activity.getCurrentPosition();
		fragment.seekBar.setProgress(position);
		SimpleDateFormat f;
		// From one hour on H:mm:ss is used, below it m:ss.
		if (position >= 3600000)
			f = fragment.longTimeFormat;
		else
			f = fragment.shortTimeFormat;
		Date d = new Date(position);
		fragment.positionText.setText(f.format(d));

		fragment.activity.handler.postDelayed(this, 300);
	}
}
