// Stand-in for Google Play services' Api token (play-services-base): names an API that a
// GoogleApiClient is built with. The stand-in client serves every API alike, so the token holds
// nothing.
package com.google.android.gms.common.api;

public final class Api {
}
