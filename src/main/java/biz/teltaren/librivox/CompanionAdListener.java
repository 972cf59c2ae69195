package biz.teltaren.librivox;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Handle occasions when the companion ad doesn't display properly
 */
class CompanionAdListener implements com.b.c.c.a_2 {
    final LibriVoxFreeApp app;
    CompanionAdListener(LibriVoxFreeApp app) {
        this.app = app;
    }

    @Override
    public void a(com.b.c.c.b_2 arg0) {

    }

    @Override
    public void b(com.b.c.c.b_2 arg0) {

    }

    /**
     * These two callbacks hide the companion ad. The other two do nothing.
     */
    @Override
    public void a(com.b.c.c.b_2 arg0, String arg1, String arg2) {
        // hide companion ad
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("biz.teltaren.librivox.hide_companion_ad"));
    }

    @Override
    public void c(com.b.c.c.b_2 arg0) {
        // hide companion ad
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("biz.teltaren.librivox.hide_companion_ad"));
    }
}
