// Stand-in for Google Cast's CastButtonFactory (play-services-cast-framework). The library hooks
// the menu's media route item up to cast device discovery. No cast device is ever found here, and
// the item's MediaRouteActionProvider keeps it hidden, so there is nothing to hook up.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        return menu.findItem(menuResourceId);
    }
}
