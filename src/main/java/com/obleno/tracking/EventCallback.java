/*
 * Listener passed to the app's event listener for each started ad, holding the task that delivered
 * it.
 */
package com.obleno.tracking;

import com.sdk.settings.AdEventListener;

class EventCallback implements AdEventListener {

    final EventDispatchTask task;

    EventCallback(EventDispatchTask task) {
        this.task = task;
    }


}
