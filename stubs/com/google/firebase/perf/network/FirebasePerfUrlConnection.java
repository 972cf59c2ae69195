// Stand-in for Firebase Performance Monitoring's URL connection wrapper (firebase-perf). There is
// no performance service here, so the connection is given back as it is and nothing is measured.
package com.google.firebase.perf.network;

import java.net.URLConnection;

public final class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static URLConnection instrument(URLConnection connection) {
        return connection;
    }
}
