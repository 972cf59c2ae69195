// Stand-in for Firebase Performance Monitoring's app start trace (firebase-perf). There is no
// performance service here, so the activity times are recorded nowhere.
package com.google.firebase.perf.metrics;

public final class AppStartTrace {

    private AppStartTrace() {
    }

    public static void setLauncherActivityOnCreateTime(String activity) {
    }

    public static void setLauncherActivityOnStartTime(String activity) {
    }

    public static void setLauncherActivityOnResumeTime(String activity) {
    }
}
