package com.obleno.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;

import java.util.UUID;

/**
 * Device facts sent with ad requests: a listener id made once per install, and whether location is
 * switched on.
 */
class DeviceInfo {

    static String getListenerId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("OblenoListenerId", 0);
        String id = preferences.getString("listenerId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("listenerId", id).apply();
        }
        return id;
    }

    static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
