/*
 * Checks under Robolectric that CompanionView.openInBrowser starts an ACTION_VIEW activity for the
 * given URL.
 */
package com.sdk.settings.companion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CompanionViewTest {

    @Test
    public void tappedLinkOpensInBrowser() {
        Application app = RuntimeEnvironment.getApplication();
        new CompanionView(app).openInBrowser("http://127.0.0.1/landing");

        // Robolectric records started activities instead of running them; this returns the oldest
        // one, or null if none was started.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/landing"), started.getData());
    }
}
