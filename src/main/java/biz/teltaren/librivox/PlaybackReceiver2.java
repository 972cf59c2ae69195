/*
 * Routes the player's local broadcasts to the fragment: each action string maps to one update of
 * the chapter, progress, play button, seek bar, sleep timer, video state or companion ad. It is
 * registered in ListenFragment.onResume and unregistered in onPause, so it acts only while the
 * screen is resumed.
 */
package biz.teltaren.librivox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import biz.teltaren.librivox.resources.AnimIds;
import biz.teltaren.librivox.resources.ViewIds;

class PlaybackReceiver2 extends BroadcastReceiver {

	final ListenFragment fragment;

	PlaybackReceiver2(ListenFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Extras are read only for actions that carry them; the others never touch the bundle.
		Bundle extras = intent.getExtras();
		
		switch (action) {
			case "biz.teltaren.librivox.CHAPTER_NOTIFICATION": {
				// Chapter numbers arrive 1-based, as the fragment expects.
				int chapter = extras.getInt("biz.teltaren.librivox.CHAPTER");
				fragment.selectChapter(chapter);
				break;
			}
			case "biz.teltaren.librivox.PREPARED":
				fragment.updateProgressDisplay();
				break;
	
			case "biz.teltaren.librivox.COMPLETED":
				fragment.onPlaybackCompleted();
				break;
	
			case "biz.teltaren.librivox.PAUSE_NOTIFICATION":
				fragment.updatePlayButton();
				// Stops the progress loop so the paused position stays still.
				fragment.activity.handler.removeCallbacks(fragment.progressUpdater);
				break;
	
			case "biz.teltaren.librivox.ERROR":
				fragment.activity.handler.removeCallbacks(fragment.progressUpdater);
				// Clears the buffered part of the seek bar after an error.
				fragment.seekBar.setSecondaryProgress(0);
				break;
	
			case "biz.teltaren.librivox.BUFFER_STATUS_NOTIFICATION": {
				int percentBuffered = extras.getInt("biz.teltaren.librivox.BUFFER_STATUS");
				// Converts percent to seek bar units: 40 percent of a 600000 ms maximum gives
				// 240000.
				fragment.seekBar.setSecondaryProgress(percentBuffered	* fragment.seekBar.getMax() / 100);
				break;
			}
	
			case "biz.teltaren.librivox.BUFFERING_START": {
				View v = fragment.rootLayout.findViewById(ViewIds.playButton);
				if (v != null) {
					// The play button spins with rotate_slow until BUFFERING_STOP clears the
					// animation.
					Animation rotation = AnimationUtils.loadAnimation(fragment.activity,
							AnimIds.rotate_slow);
					v.startAnimation(rotation);
				}
	
				break;
			}
			case "biz.teltaren.librivox.BUFFERING_STOP": {
				View v = fragment.rootLayout.findViewById(ViewIds.playButton);
				if (v != null)
					v.clearAnimation();
				break;
			}
			case "biz.teltaren.librivox.SLEEP_NOTIFICATION":
				boolean isChapterEnd = extras.getBoolean("biz.teltaren.librivox.STOP_AT_CHAPTER_END");
				long time = extras.getLong("biz.teltaren.librivox.TIME");
				fragment.showSleepTimer(time, isChapterEnd);
				break;
	
			case "biz.teltaren.librivox.SERVICE_CONNECTED_NOTIFICATION":
				// reconnect, if necessary
				if (fragment.activity.audioService != null) {
					// refreshUi needs the bound service, hence the check.
					fragment.refreshUi();
				}
				break;
			case "biz.teltaren.librivox.show_companion_ad":
				fragment.showCompanionAd();
				break;
			case "biz.teltaren.librivox.hide_companion_ad":
				fragment.hideCompanionAd();
				break;
		}
	}
}
