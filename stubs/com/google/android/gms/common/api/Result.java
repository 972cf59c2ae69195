// Stand-in for Google Play services' Result (play-services-base): the outcome of a call that
// arrives through a ResultCallback.
package com.google.android.gms.common.api;

public interface Result {
}
