package com.sdk.settings.ads.util;

import java.util.ArrayList;
import java.util.Random;

/**
 * String and list helpers for the ad data.
 */
public class DataUtils {

    public static boolean hasText(String text) {
        return text != null && !text.trim().isEmpty();
    }

    /**
     * Returns a new list with the items of first and then of second; a null list counts as empty.
     */
    public static ArrayList mergeLists(ArrayList first, ArrayList second) {
        ArrayList result = new ArrayList();
        if (first != null) {
            result.addAll(first);
        }
        if (second != null) {
            result.addAll(second);
        }
        return result;
    }

    /**
     * Parses a VAST time "HH:MM:SS" or "HH:MM:SS.mmm" into whole seconds, rounded; 0 when the text
     * is null or not such a time.
     */
    public static int parseTimeToSeconds(String time) {
        String[] parts = time == null ? new String[0] : time.trim().split(":");
        if (parts.length != 3) {
            return 0;
        }
        try {
            return (int) Math.round(Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Double.parseDouble(parts[2]));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Fills the VAST URL macros [CACHEBUSTING] (a random 8-digit number) and [TIMESTAMP] (epoch
     * milliseconds), in either [ ] or { } brackets and any case.
     */
    public static String replacePlaceholders(String url) {
        String cacheBuster = String.valueOf(10000000 + new Random().nextInt(90000000));
        return url.replaceAll("(?i:\\[cachebusting\\]|\\{cachebusting\\})", cacheBuster)
                .replaceAll("(?i:\\[timestamp\\]|\\{timestamp\\})", String.valueOf(System.currentTimeMillis()));
    }
}
