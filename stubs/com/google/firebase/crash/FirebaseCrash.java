// Stand-in for Firebase Crash Reporting (firebase-crash). There is no crash service here: log
// lines and reports are recorded nowhere. The app sends its reports to its own server as well.
package com.google.firebase.crash;

public final class FirebaseCrash {

    private FirebaseCrash() {
    }

    public static void log(String message) {
    }

    public static void report(Throwable throwable) {
    }
}
