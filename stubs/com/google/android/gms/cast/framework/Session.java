// Stand-in for Google Cast's Session (play-services-cast-framework): a connection to a cast
// device. No cast device is ever found here, so the stand-in creates no session.
package com.google.android.gms.cast.framework;

public abstract class Session {

    public abstract boolean isConnected();
}
