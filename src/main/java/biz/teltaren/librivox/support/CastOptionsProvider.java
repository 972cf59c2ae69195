/*
 * Supplies the Cast framework's options on request. The receiver application id comes from the
 * cast_app_id string resource, and the media options name BookTabsActivity as the expanded
 * controller activity.
 */
package biz.teltaren.librivox.support;

import android.content.Context;

import biz.teltaren.librivox.BookTabsActivity;
import biz.teltaren.librivox.R;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.List;

/**
 * Provides Cast Options for the Framework
 */
public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {
        // Left null, so no notification options are handed to the framework.
        NotificationOptions notificationOptions = null;

        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(BookTabsActivity.class.getName()).build();

        CastOptions castOptions = new CastOptions.Builder()
                .setReceiverApplicationId(context.getString(R.string.cast_app_id))
                .setCastMediaOptions(mediaOptions)
                .build();

        return castOptions;

    }



    @Override
    public List getAdditionalSessionProviders(Context context) {
        // No additional session providers are offered.
        return null;
    }
}
