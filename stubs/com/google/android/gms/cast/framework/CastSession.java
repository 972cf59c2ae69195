// Stand-in for Google Cast's CastSession (play-services-cast-framework): a session with a cast
// device and its remote player. No cast device is ever found here, so the stand-in creates none.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public abstract class CastSession extends Session {

    public abstract RemoteMediaClient getRemoteMediaClient();
}
