/*
 * Shows the time left on the sleep timer, reposting itself every second until sleepEndTime passes,
 * then hides the label.
 */
package biz.teltaren.librivox;

import android.view.View;

import java.text.SimpleDateFormat;

class SleepCountdown implements Runnable {

	final ListenFragment fragment;

	SleepCountdown(ListenFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		Long currentTime = System.currentTimeMillis();
		
		if (fragment.sleepEndTime > currentTime) {
			long timeLeft = fragment.sleepEndTime - currentTime;
	        SimpleDateFormat f;
			// Over one hour H:mm:ss is used, so 5400000 ms left prints 1:30:00.
			if (timeLeft > 3600000)
				f = fragment.longTimeFormat;
			else
				f = fragment.shortTimeFormat;
			

			// The millisecond count is formatted directly; the GMT zone of the formats makes it
			// read as elapsed time.
			fragment.sleepTimeText.setText(f.format(timeLeft));
	
			fragment.activity.handler.postDelayed(this, 1000);
		} else
			fragment.sleepTimeText.setVisibility(View.INVISIBLE);
	}
}
