// Stand-in for Google Play services' ConnectionResult (play-services-basement): the status codes
// of Play services checks.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
