/*
 * Skips playback 30 seconds ahead when the forward button is pressed, spinning the button one full
 * turn clockwise over 200 ms.
 */
package biz.teltaren.librivox;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;

class ForwardClickListener implements View.OnClickListener {

	final ListenFragment fragment;
	final ImageButton button;
	
	ForwardClickListener(ListenFragment fragment, ImageButton button) {
		this.fragment = fragment;
		this.button = button;
	}

	@Override
	public void onClick(View v) {
		// Resetting to 0 first makes every press animate a full turn, since the target rotation is
		// always 360.
		ViewCompat.setRotation(button, 0.0F);
		AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
		ViewCompat.animate(button)
			.rotation(360.0F)
			.withLayer()
			.setDuration(200L)
			.setInterpolator(interpolator)
			.start();

		fragment.activity.seekTo(fragment.activity.getCurrentPosition() + 30000);
		
		// Restarts the progress loop at once so the new position shows without waiting.
		fragment.scheduleProgressUpdate();
	}

}
