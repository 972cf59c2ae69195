// Stand-in for Google Play services' GooglePlayServicesUtil (play-services-basement). The Play
// services the app calls are the stand-ins beside this file, and they are always there.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
