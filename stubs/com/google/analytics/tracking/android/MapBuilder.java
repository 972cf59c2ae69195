// Stand-in for the Google Analytics v3 SDK's MapBuilder (libGoogleAnalyticsServices): builds the
// fields of one hit as a map.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> fields = new HashMap<>();

    private MapBuilder() {
    }

    public static MapBuilder createException(String description, Boolean fatal) {
        MapBuilder builder = new MapBuilder();
        builder.fields.put("hit_type", "exception");
        builder.fields.put("description", description);
        builder.fields.put("fatal", String.valueOf(fatal));
        return builder;
    }

    public Map<String, String> build() {
        return new HashMap<>(fields);
    }
}
