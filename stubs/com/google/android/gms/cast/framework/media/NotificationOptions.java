// Stand-in for Google Cast's NotificationOptions (play-services-cast-framework): the options of
// the cast media notification. The app gives none, so the type has no members.
package com.google.android.gms.cast.framework.media;

public final class NotificationOptions {

    private NotificationOptions() {
    }
}
