/*
 * Callback interface that receives an Android Location through onLocation.
 */
package com.sdk.settings;

import android.location.Location;

public interface LocationListener {
    void onLocation(Location location);
}
