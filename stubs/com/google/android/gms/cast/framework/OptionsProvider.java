// Stand-in for Google Cast's OptionsProvider (play-services-cast-framework): the app class, named
// in the manifest, that gives CastContext its options.
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

public interface OptionsProvider {

    CastOptions getCastOptions(Context context);

    List<?> getAdditionalSessionProviders(Context context);
}
