/*
 * Runs an AdTask's execute() on whichever thread calls run(), then posts a RefreshCallback so the
 * task's deliver() runs on the Looper of the thread that constructed this object.
 */
package com.renbezo.core.ads.refresh;

import android.os.Handler;

import com.obleno.ads.request.AdTask;

/**
 * Task to execute and deliver a refresh request
 */
public class RefreshTask implements Runnable {

    AdTask tracker;

    public RefreshTask(AdTask task) {

        tracker = task;
    }

	private final Handler handler = new Handler();

	@Override
	public void run() {
		
		tracker.execute();
		
		handler.post(new RefreshCallback(this));
	}

}
