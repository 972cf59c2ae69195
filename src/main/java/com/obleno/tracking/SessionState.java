package com.obleno.tracking;

import android.app.ActivityManager;
import android.app.Application;

/**
 * Tells whether the app is visible to the user, the only time companion banners load.
 */
class SessionState {
    private static SessionState instance;

    static synchronized void init(Application application) {
        if (instance == null) {
            instance = new SessionState();
        }
    }

    static SessionState getInstance() {
        return instance;
    }

    boolean isReady() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }
}
