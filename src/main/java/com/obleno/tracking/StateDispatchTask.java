/*
 * Main-thread runnable that notifies the tracker's event listener that an ad break finished,
 * wrapping itself in a StateCallback.
 */
package com.obleno.tracking;

class StateDispatchTask implements Runnable {

    final EventForwarder bridge;

    StateDispatchTask(EventForwarder bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        this.bridge.tracker.adListener.onEvent(new StateCallback(this));
    }
}
