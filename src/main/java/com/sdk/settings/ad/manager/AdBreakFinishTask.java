/*
 * AdBreakManager posts this Runnable to run after the break duration; it ends the break with
 * failed set to false.
 */
package com.sdk.settings.ad.manager;

class AdBreakFinishTask implements Runnable {
    
    final AdBreakManager manager;
    
    AdBreakFinishTask(AdBreakManager adBreakManager) {
        super();
        this.manager = adBreakManager;
    }
    
    @Override
    public void run() {
        manager.endAdBreak(false);
    }
}
