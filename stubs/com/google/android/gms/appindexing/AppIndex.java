// Stand-in for Google Play services App Indexing (play-services-appindexing): the API token and the
// entry point for recording what the user views. Nothing here indexes, so nothing is recorded.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {

    public static final Api API = new Api();

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }
}
