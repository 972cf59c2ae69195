/*
 * Listener passed to the app's event listener when an ad break finishes, holding the task that
 * delivered it.
 */
package com.obleno.tracking;

import com.sdk.settings.AdEventListener;

class StateCallback implements AdEventListener {

    final StateDispatchTask task;

    StateCallback(StateDispatchTask task) {
        this.task = task;
    }

}
