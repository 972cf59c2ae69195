package com.renbezo.core.ads.refresh;

/**
 * Task to deliver the refresh request
 */
class RefreshCallback implements Runnable {
	final RefreshTask outer;

    RefreshCallback(RefreshTask runnable) {
        outer = runnable;
    }
	
	@Override
	public void run() {
		
		// Runs on the looper thread that built the outer RefreshTask, after its execute call
		// finished.
		outer.tracker.deliver();
	}

}
